/*
 * Manual upgrade screen. The layout is bound to an UpgradeViewModel, whose observable fields show
 * the device, path, progress and state. The buttons close the screen, pick a firmware file, or
 * start the upgrade through that model.
 */
package com.renvivex.touchservice.upgrade;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.UpgradeBinding;
import com.renvivex.touchservice.filechoose.FileChooserActivity;

public class UpgradeActivity extends AppCompatActivity implements View.OnClickListener {
    private UpgradeViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpgradeBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_upgrade);
        viewModel = new UpgradeViewModel(this);
        binding.setUpgradeInfo(viewModel);
        bindViews(binding);
    }

    private void bindViews(UpgradeBinding binding) {
        binding.upgradeButton.setOnClickListener(this);
        binding.chooseFileButton.setOnClickListener(this);
        binding.closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.choose_file_button:
                openFileChooser();
                break;
            case R.id.start_upgrade_button:
                // Without a chosen file the path is null, so the task's loadFile fails and the
                // model reports a failed upgrade.
                viewModel.startUpgrade();
                break;
        }
    }

    private void openFileChooser() {
        Intent intent = new Intent(this, FileChooserActivity.class);
        intent.setType("*/*");
        // onActivityResult checks request code 1 to recognise the chooser's answer.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request with an OK result updates the path; cancelling the chooser keeps the
        // earlier path.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri result = data.getData();
            viewModel.setFirmwarePath(result.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the model's bootloader connection. No listener was set here, so none needs
        // clearing.
        viewModel.release();
    }
}
