/*
 * Tests ActivityUtils against Robolectric's shadows. Task lists set on the ActivityManager decide
 * the top activity, and packages installed in the package manager decide the enabled state.
 * Started activities, services and broadcasts are read back from the application's shadow. The
 * second test drives everything through the sys.cvte.status.flags property, whose bits decide
 * which apps count as running and which activity counts as on top.
 */
package com.renvivex.vcommons.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowSystemProperties.override;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void topActivityAppStateAndStarts() {
        // With no tasks set, there is no top activity and the result is null.
        assertNull(ActivityUtils.getTopActivityName(app));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("p", "p.Board");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        // The match is against the top activity's class name, "p.Board".
        assertTrue(ActivityUtils.isTopActivity(app, "p.Board"));

        PackageInfo info = new PackageInfo();
        info.packageName = "p";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(ActivityUtils.isAppEnabled(app, "p"));
        app.getPackageManager().setApplicationEnabledSetting("p", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertFalse(ActivityUtils.isAppEnabled(app, "p"));
        // The start still succeeds while the package is disabled, and the started intent names
        // p.Main.
        assertTrue(ActivityUtils.startActivityByName(app, "p", "p.Main"));
        assertEquals("p.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // nothing answers: false, no exception
        shadowOf(app).checkActivities(true);
        assertFalse(ActivityUtils.startEasiNote(app));
    }

    @Test
    public void flagBitsAndMarkResume() {
        // 33 is binary 100001. It marks both EasiNote and EasiPallet as running while leaving the
        // flag-bit-two check false.
        override("sys.cvte.status.flags", "33");
        assertTrue(ActivityUtils.isEasiNoteRunning(app) && ActivityUtils.isEasiPalletRunning(app));
        assertFalse(ActivityUtils.isFlagBitTwoSet(app));
        // mark showing: its activity is on top, start type 3 resumes it, others do nothing
        override("sys.cvte.status.flags", "2");
        assertFalse(ActivityUtils.isEasiNoteRunning(app) || ActivityUtils.isEasiPalletRunning(app));
        assertEquals("com.renvivex.easimark.MarkActivity", ActivityUtils.getTopActivityName(app));
        ActivityUtils.startMarkService(app, new Intent());
        // The intent without a start type changes nothing. Type 3 sends exactly one resume
        // broadcast and starts no service.
        ActivityUtils.startMarkService(app, new Intent().putExtra("KEY_MARK_START_TYPE", 3));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("com.cvte.action.ANYMARK.resume", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
