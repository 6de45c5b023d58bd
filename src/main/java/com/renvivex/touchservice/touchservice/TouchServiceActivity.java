/*
 * Main screen of the touch service. A TouchServiceViewModel is bound to the layout through data
 * binding. Clicks lead to calibration, reset, the panel info popup, upgrade and the test screens.
 * Screens that need the panel open only while the view model reports it connected; otherwise a
 * shared no-touch dialog appears. A receiver registered in onCreate and unregistered in onDestroy
 * feeds USB attach and detach events of touch devices to the view model, and onDestroy also
 * releases the view model's connection.
 */
package com.renvivex.touchservice.touchservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.renvivex.libvui.dialog.MessageDialog;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.databinding.TouchServiceBinding;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.test.TouchTestActivity;
import com.renvivex.touchservice.test.draw.DrawingBoardActivity;
import com.renvivex.touchservice.touchservice.popup.ToolsPopup;
import com.renvivex.touchservice.touchservice.popup.TouchPanelInfoPopup;
import com.renvivex.touchservice.upgrade.UpgradeActivity;
import com.renvivex.touchservice.view.CustomToast;

public class TouchServiceActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    private TouchServiceViewModel viewModel;
    private BroadcastReceiver usbReceiver;
    private MessageDialog noTouchDialog;
    /**
     * Time of the latest click, from SystemClock.elapsedRealtime in milliseconds; it is read by
     * the one-second guard in onClick.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TouchServiceBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_touchservice);
        viewModel = new TouchServiceViewModel();
        binding.setState(viewModel);
        bindListeners(binding);

        // Registration lasts from onCreate to onDestroy, so attach and detach events still update
        // the view model while the activity is in the background.
        registerUsbReceiver();
    }

    private void bindListeners(TouchServiceBinding binding) {
        binding.calibrateButton.setOnClickListener(this);
        // 设置单击、长按事件
        binding.versionTextview.setOnClickListener(this);
        binding.versionTextview.setOnLongClickListener(this);

        binding.exitButton.setOnClickListener(this);
        binding.resetButton.setFocusable(false);
        binding.resetButton.setOnClickListener(this);
        // The radio buttons map to mode 2 for single touch and 3 for multi touch; setTouchMode
        // sets singleTouch true only for 2.
        binding.touchModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // 2：单点触摸，3：多点触摸
            if (checkedId == R.id.touch_single_button) {
                viewModel.setTouchMode(2);
            } else if (checkedId == R.id.touch_multi_button) {
                viewModel.setTouchMode(3);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh runs on every resume, so connection flags and touch mode are reloaded after
        // coming back from calibration or a test screen.
        viewModel.refresh();
    }

    @Override
    public void onClick(View v) {
        // 点击间隔时间小于1s，屏蔽单击事件
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            // A rejected click also moves lastClickTime, so the window slides. With clicks at 0 s,
            // 0.8 s and 1.6 s, only the first one runs, because each gap is measured from the
            // previous click and not from the last accepted one.
            lastClickTime = SystemClock.elapsedRealtime();
            return;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }

        // The upgrade and test view ids are not registered in bindListeners; the ToolsPopup
        // created in onLongClick receives this activity as its listener.
        switch (v.getId()) {
            case R.id.calibrate_button:
                startActivityIfTouchConnected(CalibrateActivity.class);
                break;
            case R.id.exit_button:
                finish();
                break;
            case R.id.reset_button:
                viewModel.reset();
                CustomToast.makeText(this, R.string.service_reset_success).show();
                break;
            case R.id.version_textview:
                TouchPanelInfoPopup popup = new TouchPanelInfoPopup(this, viewModel);
                popup.showAt(v);
                break;
            case R.id.other_upgrade_view:
                // Upgrade is also allowed when only the bootloader device is present, unlike
                // calibration and the tests, which need the touch device itself.
                startActivityIfReady(UpgradeActivity.class);
                break;
            case R.id.other_signal_test_view:
                startActivityIfTouchConnected(TouchTestActivity.class);
                break;
            case R.id.other_draw_test_view:
                startActivityIfTouchConnected(DrawingBoardActivity.class);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // id为version_textview的控件，才允许长按
        if (v.getId() == R.id.version_textview) {
            ToolsPopup popup = new ToolsPopup(this);
            popup.setListener(this);
            popup.showAt(v);
        }
        // Returning true consumes every long press, also for other views, so no click event
        // follows a long press.
        return true;
    }

    /**
     * touchConnected is set from touchController.isConnected() in refresh, and from attach or detach
     * in onUsbChanged.
     */
    private void startActivityIfTouchConnected(Class clazz) {
        if (viewModel.touchConnected.get()) {
            startActivity(new Intent(this, clazz));
        } else {
            showNoTouchDialog();
        }
    }

    private void startActivityIfReady(Class clazz) {
        if (viewModel.touchConnected.get() || viewModel.bootloaderConnected.get()) {
            startActivity(new Intent(this, clazz));
        } else {
            showNoTouchDialog();
        }
    }

    private void showNoTouchDialog() {
        // The dialog is built once and reused, so the USB receiver can check and dismiss the same
        // instance when a touch device is plugged in.
        if (noTouchDialog == null) {
            MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(this);
            messageBuilder.setMessage(R.string.service_dialog_notouch_content)
                    .setTitle(R.string.service_dialog_notouch_title)
                    .setNeutralButton(R.string.service_dialog_notouch_confirm, (dialog, which) -> dialog.dismiss());
            noTouchDialog = messageBuilder.build();
        }
        noTouchDialog.show();
    }

    private void registerUsbReceiver() {
        usbReceiver = new UsbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
    }

    private void unregisterUsbReceiver() {
        unregisterReceiver(usbReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUsbReceiver();
        viewModel.release();
    }

    private class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("TouchService", "插入设备，更新UI");
            // Any action other than attach is treated as detach; the filter lets only these two
            // actions through.
            boolean attached = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction());

            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only devices that UsbHelper recognises by range or by pid reach the view model;
            // other USB devices are ignored.
            if (UsbHelper.getInstance().isTouchDeviceRange(usbDevice) ||
                    UsbHelper.getInstance().isTouchDevicePid(usbDevice)) {
                CustomToast.makeText(TouchServiceActivity.this,
                        R.string.service_device_insert).show();
                // Plugging in a touch device dismisses a no-touch dialog that is still on screen,
                // since its message no longer applies.
                if (attached && noTouchDialog != null && noTouchDialog.isShowing()) {
                    noTouchDialog.dismiss();
                }

                viewModel.onUsbChanged(attached);
            }
        }
    }
}
