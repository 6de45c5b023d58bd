/*
 * Shows a drawing board that records multi-touch strokes. Each state value from the touch operator
 * posts a pass or fail mark to be drawn on the board. The clear button wipes the board and the
 * close button finishes the activity. On destruction the subscription ends and scanning is started
 * again on the operator.
 */
package com.renvivex.touchservice.test.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.operator.TouchOperator;

import rx.Subscription;

/**
 * 画板
 */
public class DrawingBoardActivity extends Activity implements View.OnClickListener {

    private MultiDrawingView drawingView;
    private TouchOperator operator;
    private Subscription subscription;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_board);
        findViewById(R.id.clear_button).setOnClickListener(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        drawingView = findViewById(R.id.draw_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        operator = TouchOperator.getInstance();
        // Each value is true or false and selects a tick or a cross on the board; errors are only
        // logged, so the board then shows no mark.
        subscription = operator.observeState()
                .subscribe(
                        // the view draws it once attached and laid out, when its surface exists
                        result -> drawingView.post(() -> drawingView.drawResult(result)),
                        error -> Log.e("DrawingBoardActivity", "draw test error.", error)
                );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_button:
                drawingView.clear();
                break;
            case R.id.close_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before it was ever resumed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (operator != null) {
            // beginScan runs whether or not any state value was received.
            operator.beginScan();
        }
    }
}
