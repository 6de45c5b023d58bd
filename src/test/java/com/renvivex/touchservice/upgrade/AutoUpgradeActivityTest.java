/*
 * Tests AutoUpgradeActivity under Robolectric, started as at boot, with a simulated HX panel whose
 * bootloader takes the firmware image. Each test writes a 200-byte image to a relative path before
 * the run and removes it afterwards. It then waits for the activity to finish. The tests check the
 * panel's resulting checksum, the progress bar, the upgrade_finish broadcast's result, the
 * activity's result code, and whether the file was deleted.
 */
package com.renvivex.touchservice.upgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.stubs.ShadowPanelConnection;
import com.renvivex.touchservice.stubs.ShadowPanelRequest;
import com.renvivex.touchservice.stubs.ShadowRootDaemonSocket;
import com.renvivex.touchservice.stubs.TouchPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPanelConnection.class, ShadowPanelRequest.class, ShadowRootDaemonSocket.class})
public class AutoUpgradeActivityTest {

    // The path is relative, so it resolves against the test run's working directory; tearDown
    // removes the file and then its two parent directories, which delete only if empty.
    private final File firmware = new File("system/etc/upgrade_touch.bin");
    private Application application;
    private TouchPanel panel;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        application = RuntimeEnvironment.getApplication();
        firmware.getParentFile().mkdirs();
        byte[] image = new byte[200];
        for (int i = 0; i < image.length; i++) {
            // Each byte is i * 7 cut to 8 bits. For example, i = 40 gives 280, stored as 24, so
            // the image is not a constant run.
            image[i] = (byte) (i * 7);
        }
        Files.write(firmware.toPath(), image);
        panel = TouchPanel.hx().attach(application);
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
        firmware.delete();
        firmware.getParentFile().delete();
        firmware.getParentFile().getParentFile().delete();
    }

    /** Starts the activity as BootCompleteReceiver does and waits until it closes. */
    private Activity upgrade() {
        // The intent is built with the new-task flag, as a start from outside an activity would
        // have.
        Intent intent = new Intent(application, AutoUpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(AutoUpgradeActivity.class, intent).setup().get();
        AppTestSupport.await(activity::isFinishing);
        return activity;
    }

    // Uses the last upgrade_finish broadcast. If there is none, finish stays null and the call
    // throws.
    private boolean finishBroadcast() {
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        Intent finish = null;
        for (Intent intent : sent) {
            if ("com.renvivex.touchservice.upgrade_finish".equals(intent.getAction())) {
                finish = intent;
            }
        }
        return finish.getBooleanExtra("result", false);
    }

    @Test
    public void bootUpgradeSendsImageBroadcastsSuccessAndDeletesFile() throws Exception {
        byte[] image = Files.readAllBytes(firmware.toPath());
        // Telling the bootloader the exact length makes it accept the whole image.
        panel.imageSize = image.length;
        Activity activity = upgrade();

        // the bootloader took the whole image: its sum of little-endian words is the new checksum
        int sum = 0;
        for (int i = 0; i < image.length; i++) {
            // Each byte is shifted by 0, 8, 16 or 24 bits by its place in a 4-byte word. For
            // example, bytes 0, 7, 14, 21 add 7 << 8 + 14 << 16 + 21 << 24, and int overflow wraps
            // like a 32-bit sum.
            sum += (image[i] & 0xFF) << (8 * (i % 4));
        }
        assertEquals(sum, panel.checkSum);

        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.auto_upgrade_progressbar)).getProgress());
        assertTrue(finishBroadcast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(firmware.exists());
    }

    @Test
    public void failedUpgradeBroadcastsFalseAndKeepsFile() {
        // the bootloader expects no image: it refuses the first report
        panel.imageSize = 0;
        Activity activity = upgrade();

        // A failed upgrade broadcasts false, cancels the result, and leaves the file for a later
        // try.
        assertFalse(finishBroadcast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(firmware.exists());
    }
}
