/*
 * Holds one pointer's stroke as a single smoothed segment. Each call replaces the path with a
 * quadratic curve that starts at the previous midpoint, bends through the last touch point and
 * ends at the midpoint between that point and the new one. The owning view draws each segment into
 * its bitmap as soon as it is built, so the picture builds up while the path stays short.
 */
package com.renvivex.touchservice.test.draw;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class Stroke {
    private static final int[] COLORS = {
            Color.BLUE,
            Color.GREEN,
            Color.MAGENTA,
            Color.BLACK,
            Color.CYAN,
            Color.GRAY,
            Color.RED,
            Color.DKGRAY,
            Color.LTGRAY,
            Color.YELLOW};
    private Paint paint;
    private final Path path;
    private float lastX;
    private float lastY;
    private float midX;
    private float midY;
    /**
     * Reused on every call and returned directly, so callers must copy its bounds before the next
     * extend or finish.
     */
    private Rect dirtyRect;

    public Stroke(int pointerId, float strokeWidth) {
        dirtyRect = new Rect();
        path = new Path();
        initPaint(pointerId, strokeWidth);
    }

    private void initPaint(int pointerId, float strokeWidth) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // The colour cycles by pointer id modulo ten: pointer 12 takes index 2, magenta.
        paint.setColor(COLORS[pointerId % COLORS.length]);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setMaskFilter(new BlurMaskFilter(0.1f, BlurMaskFilter.Blur.NORMAL)); // 模糊
    }

    /**
     * The path holds only a move, so drawing right after this call leaves no mark.
     */
    public void startStroke(float x, float y) {
        path.reset();
        lastX = x;
        lastY = y;
        midX = x;
        midY = y;
        path.moveTo(snapToHalf(x), snapToHalf(y));
    }

    /**
     * Starting at (10,10) and moving to (20,30), the new midpoint is (15,20), the curve runs from
     * (10,10) through (10,10) to (15,20), and the box (10,10,15,20) is inflated to (5,5,20,25).
     */
    Rect extendStroke(float x, float y) {
        float currMidX = (lastX + x) / 2;
        float currMidY = (lastY + y) / 2;
        RectUtils.expandRectFromPoints(dirtyRect, lastX, lastY, currMidX, currMidY, midX, midY);
        RectUtils.inflateRect(dirtyRect, 5);

        path.reset();
        path.moveTo(midX, midY);
        path.quadTo(snapToHalf(lastX), snapToHalf(lastY), snapToHalf(currMidX), snapToHalf(currMidY));

        lastX = x;
        lastY = y;
        midX = currMidX;
        midY = currMidY;
        return dirtyRect;
    }

    /**
     * Rounds the fraction to 0, 0.5 or 1: 3.2 gives 3.0, 3.5 gives 3.5 and 3.8 gives 4.0.
     */
    private float snapToHalf(float x) {
        int truncated = (int) x;
        float offset = x - truncated;
        return (offset <= 0.3 ? 0.0f : (offset < 0.7 ? 0.5f : 1.0f)) + truncated;
    }

    /**
     * Builds the final curve up to the midpoint toward the lift point; midX and midY keep their
     * old values.
     */
    Rect finishStroke(float x, float y) {
        float currMidX = (lastX + x) / 2;
        float currMidY = (lastY + y) / 2;
        RectUtils.expandRectFromPoints(dirtyRect, lastX, lastY, currMidX, currMidY, midX, midY);
        RectUtils.inflateRect(dirtyRect, 5);
        path.reset();
        path.moveTo(snapToHalf(midX), snapToHalf(midY));
        path.quadTo(snapToHalf(lastX), snapToHalf(lastY), snapToHalf(currMidX), snapToHalf(currMidY));
        lastX = x;
        lastY = y;
        return dirtyRect;
    }

    public void draw(Canvas bitmapCanvas) {
        bitmapCanvas.drawPath(path, paint);
    }
}
