/*
 * Tests VolumeManager.getVolumes in two setups. One is the default strategy, which reads a JSON
 * array of paths from Settings.Global "usb_mount_paths". The other is a chip type that lists
 * /mnt/usb. After each test, the singletons are reset, so the next test's getInstance builds a
 * manager for its own settings.
 */
package com.renvivex.vcommons.storage;

import android.content.Context;
import android.provider.Settings;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.vcommons.util.ChipUtils;
import com.renvivex.vcommons.storage.VolumeManager.StorageVolume;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VolumeManagerTest {

    @After
    public void reset() {
        AppTestSupport.resetSingletons();
    }

    /** The default strategy lists the saved paths in stored order, numbered; bad JSON lists none. */
    @Test
    public void savedPathsBecomeNumberedVolumesAndMalformedOnesNone() {
        Context context = RuntimeEnvironment.getApplication();
        // The manager exists before the setting is written. Its list still reflects the value, and
        // it changes again later, so getVolumes reads the setting on every call.
        VolumeManager manager = VolumeManager.getInstance(context);
        Settings.Global.putString(context.getContentResolver(), "usb_mount_paths", "[\"/mnt/b\",\"/mnt/a\"]");
        List<StorageVolume> volumes = manager.getVolumes();
        assertEquals(2, volumes.size());
        assertEquals("/mnt/b", volumes.get(0).mountPoint);
        // Names are numbered from 1 in stored order, not in path order: "/mnt/b" comes first and
        // gets USB1.
        assertEquals("USB1", volumes.get(0).displayName);
        assertEquals("/mnt/a", volumes.get(1).mountPoint);
        assertEquals("USB2", volumes.get(1).displayName);

        // A bare path is not a JSON array. It gives an empty list rather than an exception.
        Settings.Global.putString(context.getContentResolver(), "usb_mount_paths", "/mnt/b");
        assertTrue(manager.getVolumes().isEmpty());
    }

    /** A chip that lists /mnt/usb finds none while that folder is absent. */
    @Test
    public void absentUsbRootListsNoVolumes() {
        ShadowSystemProperties.override("ro.cvte.ic", "MSD8386");
        // ChipUtils caches chipType statically. Clearing it forces MSD8386 to be read, and the
        // finally block clears it again so later tests don't inherit this chip.
        ReflectionHelpers.setStaticField(ChipUtils.class, "chipType", null);
        try {
            assertTrue(VolumeManager.getInstance(RuntimeEnvironment.getApplication()).getVolumes().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(ChipUtils.class, "chipType", null);
        }
    }
}
