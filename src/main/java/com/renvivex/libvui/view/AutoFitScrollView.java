/*
 * Caps its measured height at 620/1080 of the screen height and, below Android N only, its width
 * at 760/1920 of the screen width, both as AT_MOST specs that replace the parent's.
 */
package com.renvivex.libvui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

/**
 * ScrollView whose size is capped based on screen dimensions
 */
public class AutoFitScrollView extends ScrollView {
    public AutoFitScrollView(Context context) {
        super(context);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int defaultWidth = 760;
        int defaultHeight = 620;
        int defaultScreenWidth = 1920;
        int defaultScreenHeight = 1080;
        // For a 1280x720 screen: width 1280/1920*760 = 506.67, rounded to 507; height 720/1080*620
        // = 413.33, rounded to 413.
        int widthByRatio = Math.round(screenWidth / (float) defaultScreenWidth * (float) defaultWidth);
        int heightByRatio = Math.round(screenHeight / (float) defaultScreenHeight * (float) defaultHeight);

        int newWidthMeasureSpec = widthMeasureSpec;
        // On N and later the parent's width spec passes through unchanged.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthByRatio, MeasureSpec.AT_MOST);
        }
        // The parent's height spec is discarded, so the view may ask for up to the cap even when
        // the parent offered less or an exact size.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightByRatio, MeasureSpec.AT_MOST);
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}
