/*
 * Hosts the touch test screen, and also runs the test when another component requests it. onCreate
 * binds the layout to a TouchTestViewModel and notes whether TouchOperator was already connected.
 * Each onPostResume checks the current intent action. When it is START_TOUCH_TEST, the screen
 * attaches the touch device if needed, registers a listener that broadcasts TOUCH_TEST_COMPLETED
 * with a boolean "result" extra and closes the screen, then starts the test. onDestroy stops the
 * test, and drops the connection only when it was not connected at creation.
 */
package com.renvivex.touchservice.test;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.TouchTestBinding;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.vcommons.util.LogUtils;

public class TouchTestActivity extends Activity implements View.OnClickListener{

    private boolean deviceConnected = false;
    private TouchTestViewModel testController;
    private TouchTestBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.layout_touchtest);

        // Captured once at creation. onDestroy uses it to release a connection that was not in
        // place when the screen was created.
        deviceConnected = TouchOperator.isInstantiated() && TouchOperator.getInstance().isConnected();
        LogUtils.logInfo("TouchTestActivity", "TouchOperator isConnected = " + deviceConnected);
        testController = new TouchTestViewModel();
        binding.setTestItem(testController);
        bindListeners();
    }

    private void bindListeners() {
        binding.startTestButton.setOnClickListener(this);
        binding.showResultButton.setOnClickListener(this);
        binding.closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_test_button:
                testController.start();
                break;
            case R.id.show_result_button:
                Button btn = (Button) v;
                // The label decides the new state. While it reads "show", a click switches it to
                // "hide" and reveals the result area; otherwise it does the reverse.
                boolean showed = btn.getText().equals(getString(R.string.touchtest_result_button_show));
                btn.setText(showed ? R.string.touchtest_result_button_hide : R.string.touchtest_result_button_show);
                binding.resultScrollView.setVisibility(showed ? View.VISIBLE : View.GONE);
                break;
            case R.id.close_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        testController.stop();
        if(!deviceConnected) {
            LogUtils.logInfo("TouchTestActivity", "releaseDevice");
            TouchOperator.getInstance().stopConnection();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        startTestIfRequested();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the action is copied onto the current intent, so the onPostResume that follows a
        // new request sees it. The action is not cleared afterwards, so later resumes start the
        // test again.
        getIntent().setAction(intent.getAction());
    }

    private void startTestIfRequested() {
        if ("com.renvivex.intent.action.START_TOUCH_TEST".equals(getIntent().getAction())) {
            if (!TouchOperator.getInstance().isConnected()) {
                LogUtils.logInfo("TouchTestActivity", "connectDevice");
                TouchOperator.getInstance().attachDevice(UsbHelper.getInstance().findTouchDevice());
            }
            testController.setResultListener((success) -> {
                LogUtils.logInfo("TouchTestActivity", "Touch test completed, result = " + success);
                Intent intent = new Intent("com.renvivex.intent.action.TOUCH_TEST_COMPLETED");
                intent.putExtra("result", success);
                sendBroadcast(intent);
                finish();
            });
            // Posted so that the start runs after the resume callback returns, rather than inside
            // it.
            new Handler().post(() -> testController.start());
        }
    }
}
