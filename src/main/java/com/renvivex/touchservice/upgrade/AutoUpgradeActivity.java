/*
 * Runs a firmware upgrade with no user input. onCreate hands a firmware path to an
 * UpgradeViewModel and starts it, and the listener callbacks drive the progress bar. On completion
 * it broadcasts the result, sets the activity result and closes.
 */
package com.renvivex.touchservice.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.renvivex.touchservice.R;
import com.renvivex.vcommons.util.ShellCommandUtils;

public class AutoUpgradeActivity extends AppCompatActivity implements BaseUpgradeTask.UpgradeListener {

    private UpgradeViewModel upgradeModel;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_upgrade);
        progressBar = findViewById(R.id.auto_upgrade_progressbar);
        progressBar.setProgress(0);
        upgradeModel = new UpgradeViewModel(this);
        upgradeModel.setListener(this);
        String path = getIntent().getStringExtra("path");
        // A missing or empty "path" extra falls back to the built-in firmware file.
        if (TextUtils.isEmpty(path)) {
            path = "system/etc/upgrade_touch.bin";
        }
        upgradeModel.setFirmwarePath(path);
        upgradeModel.startUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before release, so callbacks from a task that is still running
        // no longer reach this destroyed activity.
        upgradeModel.clearListener();
        upgradeModel.release();
    }

    @Override
    public void onUpgradeStart() {
        progressBar.setProgress(0);
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onFinished(boolean isSuccess) {
        progressBar.setProgress(100);
        if (isSuccess) {
            // The firmware file is removed only after success, so a failed attempt leaves it in
            // place.
            deleteFirmware();
        }
        Intent finishIntent = new Intent("com.renvivex.touchservice.upgrade_finish");
        finishIntent.putExtra("result", isSuccess);
        sendBroadcast(finishIntent);
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private void deleteFirmware() {
        ShellCommandUtils.execShell("rm system/etc/upgrade_touch.bin", true);
    }
}
