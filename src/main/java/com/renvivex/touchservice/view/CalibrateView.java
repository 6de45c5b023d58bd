/*
 * Shows a calibration marker at one of four points inset an eighth from each edge, one point at a
 * time. Point positions are recomputed on every size change, and onDraw draws only the current
 * point. Each call to advance reports the finished point and moves on, then reports completion at
 * the last point; reset returns to the first point.
 */
package com.renvivex.touchservice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.touchservice.R;

public class CalibrateView extends View {

    private Bitmap icon;

    private int iconWidth;

    private int iconHeight;

    /**
     * Index of the marker now shown; advance only raises it while it is below 3, so it stays
     * within 0 to 3 and always indexes points.
     */
    private int pointIndex;

    private Point[] points = new Point[4];

    private CalibrateListener listener;

    public CalibrateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon();
    }

    private void loadIcon() {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_calibrate);
        iconWidth = icon.getWidth();
        iconHeight = icon.getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Points run clockwise from top-left; an 800x480 view gives (100,60), (700,60), (700,420)
        // and (100,420).
        points[0] = new Point(w / 8, h / 8);
        points[1] = new Point(7 * w / 8, h / 8);
        points[2] = new Point(7 * w / 8, 7 * h / 8);
        points[3] = new Point(w / 8, 7 * h / 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPoint(canvas, pointIndex);
    }

    public boolean advance() {
        if (listener != null) {
            if (pointIndex >= 0 && pointIndex < (points.length - 1)) {
                // Reports the finished index before incrementing, so the listener sees 0, 1 and 2;
                // at index 3 onComplete is called instead, and again on each later call until
                // reset.
                listener.onPointDone(pointIndex++);
                // 重绘校准点
                invalidate();
            } else {
                listener.onComplete();
            }
        }
        return true;
    }

    private void drawPoint(Canvas canvas, int index) {
        canvas.save();
        // Shifting by half the icon size centres the bitmap on the point instead of placing its
        // top-left corner there.
        canvas.translate(points[index].x - iconWidth / 2, points[index].y - iconHeight / 2);
        canvas.drawBitmap(icon, 0, 0, null);
        canvas.restore();
    }

    public void setCalibrateListener(CalibrateListener listener) {
        this.listener = listener;
    }

    public void reset() {
        pointIndex = 0;
        invalidate();
    }

    public interface CalibrateListener {
        void onPointDone(int index);

        void onComplete();
    }

}
