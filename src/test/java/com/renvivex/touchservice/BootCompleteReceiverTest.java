/*
 * Checks the boot-completed path of the automatic touch firmware upgrade. With a firmware file
 * present and no upgrade record, a boot broadcast must start AutoUpgradeActivity. A recorded
 * upgrade, or a missing file, each stop it on its own. setUp creates the firmware file before
 * every test and tearDown removes it and its folders afterwards.
 */
package com.renvivex.touchservice;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.renvivex.touchservice.upgrade.AutoUpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// DeviceInfo reads the flavor once per class loader: instrumenting its package gives this class a
// sandbox of its own, where the flavor set below is the one it reads.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renvivex.vcommons.device")
public class BootCompleteReceiverTest {

    /**
     * The path is relative, so it resolves against the working directory of the test run.
     */
    private final File firmware = new File("system/etc/upgrade_touch.bin");
    private Application application;

    @Before
    public void setUp() throws Exception {
        // The flavor is overridden in setUp, before the broadcast makes any app code read it.
        ShadowSystemProperties.override("ro.cvte.flavor.name", "i3");
        application = RuntimeEnvironment.getApplication();
        firmware.getParentFile().mkdirs();
        firmware.createNewFile();
    }

    @After
    public void tearDown() {
        // File.delete removes only empty directories, so the file goes first, then etc, then
        // system.
        firmware.delete();
        firmware.getParentFile().delete();
        firmware.getParentFile().getParentFile().delete();
    }

    private Intent bootAndGetStarted() {
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the receiver and runs what it posts.
        // getNextStartedActivity then returns the started intent, or null when nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void bootStartsAutoUpgrade() {
        Intent started = bootAndGetStarted();
        assertEquals(AutoUpgradeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootWithoutFirmwareOrAfterUpgradeStartsNothing() {
        // A value of 1 blocks the start even though the firmware file exists.
        Settings.Global.putInt(application.getContentResolver(), "touch_upgraded", 1);
        assertNull(bootAndGetStarted());

        // With the record cleared, the missing file alone must block the start.
        Settings.Global.putInt(application.getContentResolver(), "touch_upgraded", 0);
        firmware.delete();
        assertNull(bootAndGetStarted());
    }
}
