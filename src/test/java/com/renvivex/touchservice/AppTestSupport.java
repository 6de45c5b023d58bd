/*
 * Static helpers shared by the app tests. settle and await alternate real sleeps with main-looper
 * idling, so work done on the app's background threads and posted back to the main thread runs
 * before assertions. resetSingletons tears down the app's singletons so that no test inherits
 * another test's instances.
 */
package com.renvivex.touchservice;

import android.os.Looper;

import com.renvivex.touchservice.filechoose.media.MediaMonitor;
import com.renvivex.touchservice.helper.UsbHelper;
import com.renvivex.touchservice.operator.DeviceManager;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.vcommons.storage.VolumeManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting for the app's threads, and a fresh start for its singletons. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Lets the app's io threads answer and runs what they posted to the main thread. */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                // Each round sleeps 20 ms so background threads can answer, so settle(10) waits
                // about 200 ms plus the idling.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until done holds, at most about a minute (the full HX signal test takes 20 s). */
    public static void await(BooleanSupplier done) {
        // The condition is checked before each round. 3000 rounds of at least 20 ms each bound the
        // wait near 60 s.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue(done.getAsBoolean());
        // Five more rounds let anything posted after the condition became true finish before the
        // caller asserts.
        settle(5);
    }

    /** Robolectric keeps static fields between tests of one sandbox: each test starts anew. */
    public static void resetSingletons() {
        if (TouchOperator.isInstantiated()) {
            // The connection is stopped before the field is cleared, so the old instance's
            // connection is closed rather than simply dropped.
            TouchOperator.getInstance().stopConnection();
        }
        for (Class<?> type : new Class<?>[]{TouchOperator.class, UsbHelper.class, DeviceManager.class,
                VolumeManager.class, MediaMonitor.class}) {
            // Each class must have a static field named instance; ReflectionHelpers throws if one
            // does not.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
    }
}
