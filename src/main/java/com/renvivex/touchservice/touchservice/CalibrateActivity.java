/*
 * Runs one full-screen calibration pass of the touch panel. Each pass subscribes to the panel's
 * touch counts, resets the calibration view and starts a countdown. The counts move the view from
 * target to target and are forwarded to the operator's setLevel. If the countdown runs out, a
 * timeout dialog offers to exit or to start a new pass. At count 5 the activity subscribes to the
 * operator's enabled state and shows a result dialog whose buttons enable or disable the operator
 * and close the activity.
 */
package com.renvivex.touchservice.touchservice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.renvivex.libvui.dialog.MessageDialog;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.touchservice.view.CalibrateView;
import com.renvivex.touchservice.view.CountDownView;

import rx.subscriptions.CompositeSubscription;

public class CalibrateActivity extends Activity {

    private TouchOperator touchManager;
    private CalibrateView calibrateView;
    private CountDownView countDownView;
    /**
     * Holds every subscription made by startCalibration and observeResult, so that onDestroy can
     * drop all of them with one clear call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 校准点击回调
     */
    private CalibrateView.CalibrateListener calibrateListener = new CalibrateView.CalibrateListener() {
        @Override
        public void onPointDone(int currentIndex) {
            Log.d("CalibrateActivity", "onTargetClick:" + currentIndex);
            // The countdown is started on every finished point, so a timeout can fire between any
            // two targets and not only before the first one.
            countDownView.start();
        }

        @Override
        public void onComplete() {
            Log.d("CalibrateActivity", "onFinishCalibrate");
            // Cancelling here keeps the timeout dialog from opening while the pass waits for its
            // result.
            countDownView.cancel();
        }
    };

    /**
     * Expiry of the countdown is the only path into the timeout dialog.
     */
    private CountDownView.CountDownListener countDownListener = () -> showTimeoutDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);
        // The operator is the shared instance that TouchServiceViewModel also uses, so setLevel,
        // enable and disable here act on the same connection as the main screen.
        touchManager = TouchOperator.getInstance();
        bindViews();
    }

    private void bindViews() {
        calibrateView = findViewById(R.id.calibrate_view);
        countDownView = findViewById(R.id.countdown_time);
        calibrateView.setCalibrateListener(calibrateListener);
        countDownView.setCountDownListener(countDownListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting in onResume means a new pass begins each time the activity returns to the
        // foreground, not only on first creation.
        startCalibration();
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and the panel's counts and results, so none of them reaches a
        // destroyed activity.
        countDownView.cancel();
        subscriptions.clear();
    }

    /**
     * 显示校准结果
     */
    private void showResultDialog(boolean success) {
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
        if (success) {
            messageBuilder.
                    setMessage(R.string.calibrate_finish_content_normal).
                    setTitle(R.string.calibrate_finish_title).
                    setNegativeButton(R.string.calibrate_finish_reset, (dialog, which) -> {
                        dialog.dismiss();
                        // The reset button turns the operator back on with enable, while the save
                        // button below calls disable; both then close the activity.
                        touchManager.enable();
                        finish();
                    }).
                    setPositiveButton(R.string.calibrate_finish_save, (dialog, which) -> {
                        dialog.dismiss();
                        touchManager.disable();
                        finish();
                    });
        } else {
            messageBuilder.
                    setMessage(R.string.calibrate_finish_content_error).
                    setTitle(R.string.calibrate_finish_title).
                    setNeutralButton(R.string.calibrate_finish_exit, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    });
        }
        MessageDialog mDialog = messageBuilder.build();
        // The dialog is not cancelable and the back key is ignored, so one of its buttons must be
        // chosen to leave it.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * 显示超时对话框
     */
    private void showTimeoutDialog() {
        // enable runs before the dialog is built, so the operator is already enabled whichever
        // button the user then picks.
        touchManager.enable();
        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
        messageBuilder.
                setMessage(R.string.calibrate_timeover_content).
                setTitle(R.string.calibrate_timeover_title).
                setNegativeButton(R.string.calibrate_timeover_exit, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).
                setPositiveButton(R.string.calibrate_timeover_recalibrate, (dialog, which) -> {
                    // Recalibrate starts a fresh pass in place: it adds another touch-count
                    // subscription to the composite, resets the view and starts the countdown
                    // again.
                    startCalibration();
                    dialog.dismiss();
                });
        MessageDialog mDialog = messageBuilder.build();
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * 启动校准
     */
    private void startCalibration() {
        // Count 5 ends the pass: the view at its last target reports completion, which stops the
        // countdown, and the app waits for the result. Count 1 is the first
        // point, so the view is not advanced for it. Every other count advances the view by one
        // target. Counts other than 5 are passed on to setLevel unchanged.
        subscriptions.add(touchManager.observeTouchCount().subscribe(value -> {
            if (value == 5) {
                calibrateView.advance();
                observeResult();
            } else {
                if (value != 1) {
                    calibrateView.advance();
                }
                // For the counts 1, 2, 3, 4 and 5, setLevel receives 1 to 4, and the view advances
                // four times, on 2, 3, 4 and 5.
                touchManager.setLevel(value);
            }
        }));
        // The view is reset after subscribing, so the pass restarts from its first target even
        // after a timeout.
        calibrateView.reset();
        countDownView.start();
    }

    private void observeResult() {
        // Each boolean the enabled stream emits opens a result dialog: true gives the save or
        // reset choice, and false gives the error dialog with only an exit button.
        subscriptions.add(touchManager.observeEnabled()
        .subscribe(success -> showResultDialog(success)));
    }
}
