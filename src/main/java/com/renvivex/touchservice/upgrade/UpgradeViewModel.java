/*
 * Coordinates a touch firmware upgrade. The constructor connects the normal touch device if needed
 * and fills the device name. startUpgrade either starts a task at once when the bootloader is
 * connected, or first calls calibrate and polls for the bootloader. Task callbacks update the
 * observable fields, show a toast and are passed on to an optional external listener. Tasks run on
 * their own thread, so UI work is posted through mainHandler.
 */
package com.renvivex.touchservice.upgrade;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.libvui.dialog.MessageDialog;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.helper.DeviceNotFoundException;
import com.renvivex.touchservice.helper.TouchInfoStore;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.operator.DeviceManager;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.touchservice.upgrade.BaseUpgradeTask.UpgradeListener;
import com.renvivex.touchservice.view.CustomToast;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class UpgradeViewModel {
    public final ObservableField<String> deviceNameData = new ObservableField<>();
    public final ObservableField<String> firmwarePathData = new ObservableField<>();
    public final ObservableBoolean hasFirmwarePath = new ObservableBoolean();
    public final ObservableBoolean enumerating = new ObservableBoolean();
    public final ObservableBoolean upgrading = new ObservableBoolean();
    public final ObservableInt progress = new ObservableInt();

    private TouchOperator deviceRepo;
    private DeviceManager bootloader;

    private BaseUpgradeTask upgradeTask;
    private UpgradeListener externalListener;

    private Context context;
    /**
     * Task callbacks and RxJava timer retries arrive off the main thread, so toasts and dialogs
     * are posted through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Attached to every task. It runs on the task thread, updates the bound fields, then forwards
     * to externalListener if one is set.
     */
    private UpgradeListener upgradeListener = new UpgradeListener() {
        @Override
        public void onUpgradeStart() {
            upgrading.set(true);
            if (externalListener != null) {
                externalListener.onUpgradeStart();
            }
        }

        @Override
        public void onProgress(int progress) {
            UpgradeViewModel.this.progress.set(progress);
            if (externalListener != null) {
                externalListener.onProgress(progress);
            }
        }

        @Override
        public void onFinished(boolean isSuccess) {
            upgrading.set(false);
            if (isSuccess) {
                // The bootloader is released only after success; after a failure it stays open
                // until release.
                bootloader.release();
                mainHandler.post(() -> CustomToast.makeText(context, R.string.upgrade_success).show());
            } else {
                mainHandler.post(() -> CustomToast.makeText(context, R.string.upgrade_fail).show());
            }
            if (externalListener != null) {
                externalListener.onFinished(isSuccess);
            }
        }
    };

    public UpgradeViewModel(Context context) {
        this.context = context;
        deviceRepo = TouchOperator.getInstance();
        if (!deviceRepo.isConnected()) {
            deviceRepo.attachDevice(UsbHelper.getInstance().findTouchDevice());
        }
        bootloader = DeviceManager.getInstance();
        observeDevices();
    }

    public void setListener(UpgradeListener listener) {
        externalListener = listener;
    }

    public void clearListener() {
        externalListener = null;
    }

    private void observeDevices() {
        // When the normal device is connected, its info string is stored as well as shown. When
        // the bootloader is connected, the name comes from that store instead.
        if (deviceRepo.isConnected()) {
            deviceRepo.observeInfo()
                    .subscribe(touchDevice -> {
                        if (touchDevice != null) {
                            TouchInfoStore.saveTouchInfo(context, touchDevice.toString());
                            deviceNameData.set(touchDevice.toString());
                        }
                    });
        }
        if (bootloader.isConnected()) {
            deviceNameData.set(TouchInfoStore.loadTouchInfo(context));
        }
    }

    public void setFirmwarePath(String path) {
        firmwarePathData.set(path);
        hasFirmwarePath.set(!TextUtils.isEmpty(path));
    }

    public void startUpgrade() {
        // Ignored while a task runs or a poll is in progress, so a second tap cannot start two
        // tasks. If neither device is connected, nothing happens.
        if (upgrading.get() || enumerating.get()) {
            return;
        }
        if (bootloader.isConnected()) {
            runUpgradeTask();
        } else if (deviceRepo.isConnected()){
            enumerateBootloader();
        }
    }

    private void enumerateBootloader() {
        deviceRepo.calibrate();
        enumerating.set(true);
        Observable.create((Subscriber<? super UsbDevice> subscriber) -> {
            UsbDevice device = UsbHelper.getInstance().findBootloaderDevice();
            Log.e("TouchUpgradeViewModel", "enumerate bootloader device:" + device);
            if (device == null) {
                subscriber.onError(new DeviceNotFoundException());
                return;
            }
            subscriber.onNext(device);
            subscriber.onCompleted();
        }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
            // A fresh counter exists for each enumerateBootloader call. Each call therefore gets
            // one first try plus up to 20 retries 500 ms apart, about 10 seconds.
            private int retryCount;
            @Override
            public Observable<?> call(Observable<? extends Throwable> observable) {
                return observable
                        .flatMap((Func1<Throwable, Observable<?>>) throwable -> {
                            // retryCount++ < 20 passes for counts 0 to 19. Only a missing device
                            // is retried; any other error ends the poll at once.
                            if (throwable instanceof DeviceNotFoundException && retryCount++ < 20) {
                                return Observable.timer(500, TimeUnit.MILLISECONDS);
                            }
                            return Observable.error(throwable);
                        });
            }
        }).subscribe(device -> {
            enumerating.set(false);
            // The touch connection is stopped before the bootloader switches to the found device.
            deviceRepo.stopConnection();
            bootloader.switchDevice(device);
            runUpgradeTask();
        }, error -> {
            Log.e("TouchUpgradeViewModel", "enumerate bootloader fail.", error);
            enumerating.set(false);
            // Errors after a timer retry arrive off the main thread, hence the post. The dialog's
            // confirm button restarts the poll.
            mainHandler.post(this::showNoBootloaderDialog);
        });
    }

    private void runUpgradeTask() {
        UsbHelper usbHelper = UsbHelper.getInstance();
        // The device found now decides the protocol: one that passes isBootloaderDevice gets
        // HxUpgradeTask, and anything else gets PacketUpgradeTask.
        if (usbHelper.isBootloaderDevice(usbHelper.findBootloaderDevice())) {
            upgradeTask = new HxUpgradeTask(bootloader, firmwarePathData.get());
        } else {
            upgradeTask = new PacketUpgradeTask(bootloader, firmwarePathData.get());
        }
        // The listener is set before start so onUpgradeStart is not missed. The firmware path is
        // read when the task is built, so later changes do not affect a running task.
        upgradeTask.setListener(upgradeListener);
        upgradeTask.start();
    }

    private void showNoBootloaderDialog() {
        new MessageDialog.MessageBuilder(context)
                .setMessage(R.string.upgrade_no_bl_text)
                .setTitle(R.string.upgrade_no_bl_title)
                .setNegativeButton(R.string.upgrade_no_bl_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.upgrade_no_bl_confirm, (dialog, which) -> {
                    dialog.dismiss();
                    enumerateBootloader();
                })
                .create()
                .show();
    }

    public void release() {
        // Only the bootloader is released; the touch connection and any running task are left as
        // they are.
        bootloader.release();
    }
}
