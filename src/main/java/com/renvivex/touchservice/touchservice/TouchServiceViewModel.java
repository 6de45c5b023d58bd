/*
 * Holds the bindable state of the main screen and passes commands to the shared TouchOperator. The
 * constructor attaches the touch device that UsbHelper finds when the operator is not already
 * connected. refresh reloads the bootloader and touch connection flags on an io thread and
 * subscribes to the touch mode again. A USB attach event looks for the device again, with retries,
 * before attaching it. A detach clears touchConnected and stops the connection.
 */
package com.renvivex.touchservice.touchservice;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.TouchServiceApplication;
import com.renvivex.touchservice.helper.DeviceNotFoundException;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.touchservice.touchservice.info.VersionInfo;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TouchServiceViewModel {

    public final ObservableBoolean singleTouch = new ObservableBoolean();
    public final ObservableField<String> appVersion = new ObservableField<>();
    public final ObservableBoolean touchConnected = new ObservableBoolean();
    public final ObservableBoolean bootloaderConnected = new ObservableBoolean();
    public final ObservableBoolean hxMode = new ObservableBoolean();
    private VersionInfo versionInfo; //驱动信息
    private TouchOperator touchController; //接口controller

    public TouchServiceViewModel() {
        touchController = TouchOperator.getInstance();
        if (!touchController.isConnected()) {
            touchController.attachDevice(UsbHelper.getInstance().findTouchDevice());
        }
    }

    /**
     * 页面刷新
     */
    public void refresh() {
        // just(1) only provides a single emission, so the lambda runs once on the io scheduler,
        // and the flags are set from that background thread.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .subscribe(integer -> {
                    bootloaderConnected.set(UsbHelper.getInstance().findBootloaderDevice() != null);
                    touchConnected.set(touchController.isConnected());
                    // hxMode can be true only while the touch device is connected.
                    hxMode.set(touchConnected.get() && TouchOperator.DeviceType.HX == touchController.getDeviceType());
                }, throwable -> Log.e("TouchServiceViewModel", "loadStatus ", throwable));

        // Each refresh adds a new status subscription; reset does the same after resetting the
        // panel.
        observeTouchMode();
        appVersion.set(getAppVersion());
    }

    /**
     * usb设备插拔接口
     */
    public void onUsbChanged(boolean isAttached) {
        if (isAttached) {
            // create runs this lookup again on every resubscription that retryWhen triggers, so
            // each retry enumerates the USB devices afresh.
            Observable.create((Observable.OnSubscribe<UsbDevice>) subscriber -> {
                UsbDevice touchDevice = UsbHelper.getInstance().findTouchDevice();
                Log.e("TouchServiceViewModel", "enumerate touch device:" + touchDevice);
                if (touchDevice == null) {
                    subscriber.onError(new DeviceNotFoundException());
                } else {
                    subscriber.onNext(touchDevice);
                    subscriber.onCompleted();
                }
            }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                // 重试次数
                private int retryCount;

                @Override
                public Observable<?> call(Observable<? extends Throwable> observable) {
                    return retryAfterDelay(observable);
                }

                public Observable<?> retryAfterDelay(Observable<? extends Throwable> notification) {
                    // 未找到设备时每隔200ms重新枚举，最多50次；其他错误不再重试
                    return notification.flatMap(throwable -> {
                        // retryCount++ < 50 allows 50 retries, so 51 lookups at most, with about
                        // 50 × 200ms = 10s of waiting. When that runs out, only a log entry is
                        // written and touchConnected is left unchanged.
                        if (throwable instanceof DeviceNotFoundException && retryCount++ < 50) {
                            return Observable.timer(200, TimeUnit.MILLISECONDS);
                        }
                        // Other errors, or a not-found error once the budget is spent, end the
                        // retries and reach the error logger below.
                        return Observable.error(throwable);
                    });
                }
            }).subscribe(usbDevice -> {
                // After a retry, this runs on the thread of the timer's scheduler; if the first
                // lookup succeeds, it runs on the caller's thread.
                touchConnected.set(true);
                touchController.attachDevice(usbDevice);
            }, throwable -> Log.e("TouchServiceViewModel", "enumerate touch device fail.", throwable));
        } else {
            touchConnected.set(false);
            touchController.stopConnection();
        }
    }

    /**
     * 获取设备状态
     */
    public void observeTouchMode() {
        touchController.observeStatus().subscribe(touchStatus -> {
            // Status 2 is single touch, matching the mode value 2 that the activity sends through
            // setTouchMode.
            singleTouch.set(touchStatus == 2);
        }, throwable -> {
            Log.e("TouchServiceViewModel", "getCoordinate error.", throwable);
        });
    }

    public void setTouchMode(int mode) {
        touchController.setMode(mode);
        // singleTouch is updated at once from the requested mode, without waiting for the device
        // to report its status.
        singleTouch.set(mode == 2);
    }

    public void reset() {
        touchController.resetTouch();
        observeTouchMode();
    }

    /**
     * 获取驱动信息
     */
    public VersionInfo getVersionInfo() {
        // One VersionInfo is created and kept; each call reloads values into it, so views bound to
        // its fields see the new values.
        if (versionInfo == null) {
            versionInfo = new VersionInfo();
        }
        versionInfo.loadVersions(touchController);
        return versionInfo;
    }

    /**
     * 获取程序版本
     */
    private String getAppVersion() {
        return TouchServiceApplication.getInstance().getString(R.string.app_version);
    }

    /**
     * 释放相关连接
     */
    public void release() {
        touchController.stopConnection();
    }
}
