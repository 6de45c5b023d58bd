package com.renvivex.touchservice;

import android.os.Looper;

import com.renvivex.touchservice.filechoose.media.MediaMonitor;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.operator.DeviceManager;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.vcommons.storage.VolumeManager;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting for the app's threads, and a fresh start for its singletons. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Lets the app's io threads answer and runs what they posted to the main thread. */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Robolectric keeps static fields between tests of one sandbox: each test starts anew. */
    public static void resetSingletons() {
        if (TouchOperator.isInstantiated()) {
            TouchOperator.getInstance().stopConnection();
        }
        for (Class<?> type : new Class<?>[]{TouchOperator.class, UsbHelper.class, DeviceManager.class,
                VolumeManager.class, MediaMonitor.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }
}
