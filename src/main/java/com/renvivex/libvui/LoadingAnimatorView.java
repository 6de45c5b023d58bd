package com.renvivex.libvui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws barCount dots that bounce in a staggered wave. Only setFrame changes the frame, so the
 * view never animates on its own. All sizes are raw pixels, not scaled for screen density.
 */
public class LoadingAnimatorView extends View {
    private Paint paint;
    private float[] positions;
    private int barCount = 5;
    private int barSpacing = 14;
    private int barRadius = 8;
    private int verticalOffset = 48;
    private int viewHeight = 69;

    private int frame = 0;

    /**
     * One 60-step cycle of vertical offsets in pixels, where a negative value lifts the dot. The
     * peak of -40 against verticalOffset 48 puts the top edge of a radius-8 dot at exactly 0, and
     * the low of 12.9 its bottom edge at 68.9, inside viewHeight. A change to any of these values
     * means checking the others.
     */
    private float[] waveOffsets = {
            0f, 0f, 0f, 0f, 0f, 0f,
            -0.4f, -1.8f, -4.0f, -7.0f, -10.8f,
            -15.2f, -20.1f, -25.3f, -30.5f, -35.2f, -38.7f, -40.0f,
            -38.6f, -34.7f, -28.7f, -21.5f, -14.1f, -7.2f, -1.2f, 3.7f, 7.5f, 10.0f,
            11.5f, 12.0f, 12.9f, 12.5f, 10.5f, 8.4f, 6.5f, 4.8f, 3.4f, 2.2f, 1.2f,
            0.5f, 0.1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
    };

    public LoadingAnimatorView(Context context) {
        super(context);
        init();
    }

    public LoadingAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Centres sit 30 px apart, made of a 14 px gap plus a 16 px diameter, giving 8, 38, 68, 98
        // and 128.
        positions = new float[barCount];
        int bodyWidth = barRadius * 2;
        for (int i = 0; i < barCount; i++) {
            positions[i] = (float) (barSpacing * i + (i + 0.5) * bodyWidth);
        }
    }

    public int getFrame() {
        return frame;
    }

    /**
     * getBarOffset wraps any frame into the cycle, but a frame below -40 still gives a negative
     * array index.
     */
    public void setFrame(int frame) {
        this.frame = frame;
        invalidate();
    }

    /**
     * The new colour shows on the next draw, because this method does not call invalidate.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < barCount; i++) {
            canvas.drawCircle(positions[i], verticalOffset + getBarOffset(i), barRadius, paint);
        }
    }

    // Each bar follows the same wave, delayed by 5 frames per bar.
    private float getBarOffset(int barIndex) {
        int frames = waveOffsets.length;
        // Adding one full cycle keeps the index non-negative while frame is at least 0 and 5 *
        // barIndex is at most 60. For frame 20, bar 0 gets index 20 (-28.7) and bar 2 gets index
        // 10 (-10.8).
        int idx = (frame + frames - 5 * barIndex) % frames;
        return waveOffsets[idx];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is 128 + 8 = 136, which ends at the last dot's right edge. Both measure specs are
        // ignored, so layout parameters cannot resize this view.
        setMeasuredDimension((int) positions[barCount - 1] + barRadius, viewHeight);
    }
}
