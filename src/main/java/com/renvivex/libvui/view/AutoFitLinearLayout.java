package com.renvivex.libvui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * LinearLayout with auto-scaled height based on screen dimensions
 */
public class AutoFitLinearLayout extends LinearLayout {

    public AutoFitLinearLayout(Context context) {
        super(context);
    }

    public AutoFitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Override onMeasure to cap the height at 620/1080 of the screen height
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by an AT_MOST cap of 620/1080 of the screen height,
        // whatever the parent allowed. Example: a 720 px tall screen gives round(720 / 1080 * 620)
        // = 413 px.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        height = Math.round(height / 1080f * 620);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
