/*
 * Shows the remaining seconds of a countdown in a time label next to a unit label, both inflated
 * from a layout. The attribute-set constructor reads the start value and the two text sizes from
 * XML, binds the labels, then builds a CountDownTimer that ticks once a second. start restarts the
 * timer from the full duration, and the listener is told once when the timer finishes.
 */
package com.renvivex.touchservice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.touchservice.R;

@SuppressLint("AppCompatCustomView")
public class CountDownView extends LinearLayout {

    /**
     * 倒计时秒数
     */
    private int seconds;

    /**
     * 倒计时时间字体大小
     */
    private int timeSize;

    /**
     * 倒计时单位字体大小
     */
    private int unitSize;

    private TextView timeView;

    private TextView unitView;

    private CountDownTimer timer;

    private CountDownListener listener;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating first matters, because bindViews looks up the time and unit labels among the
        // children added here.
        LayoutInflater.from(context).inflate(R.layout.layout_countdown, this);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.CountDownView);
        // seconds defaults to 30; both sizes default to 16sp converted to pixels.
        seconds = attributes.getInt(R.styleable.CountDownView_seconds, 30);
        timeSize = attributes.getDimensionPixelSize(R.styleable.CountDownView_timeTextSize, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        unitSize = attributes.getDimensionPixelSize(R.styleable.CountDownView_unitTextSize, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        attributes.recycle();
        bindViews();
        createTimer();
    }

    private void createTimer() {
        // The total length is seconds times 1000 ms with a 1000 ms tick, so the default of 30
        // gives a 30000 ms countdown.
        timer = new CountDownTimer(1000 * seconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 29950 ms remaining shows as 29.
                timeView.setText(Long.toString(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // With no listener set, the countdown ends without any callback.
                if (listener != null) {
                    listener.onCountDownFinished();
                }
            }
        };
    }

    private void bindViews() {
        timeView = findViewById(R.id.time);
        // The sizes were already converted to pixels, so they are applied as pixel units to avoid
        // scaling them a second time.
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
        // Shows the full start value until the first tick replaces it.
        timeView.setText(Integer.toString(seconds));

        unitView = findViewById(R.id.unit);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize);
    }

    public void start() {
        // Cancelling first stops any countdown that is still running, so each start begins again
        // from the full duration.
        cancel();
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onCountDownFinished();
    }

}
