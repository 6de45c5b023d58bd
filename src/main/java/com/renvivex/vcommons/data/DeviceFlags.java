/*
 * Static getters over system properties, each reading its property again on every call with
 * nothing cached, so a changed property shows at the next call. Each getter has a fixed default
 * for when the property is unset.
 */
package com.renvivex.vcommons.data;

import android.os.SystemProperties;

/**
 * Device-wide switches and status bits, read from system properties on every call.
 */
public class DeviceFlags {

    /**
     * Verbose logging switch; off when the property is unset.
     */
    public static boolean isDebugMode() {
        return SystemProperties.getBoolean("persist.cvte.debug.mode", false);
    }

    /**
     * Status bits set by the system: 0x1 EasiNote running, 0x2 mark showing, 0x20 EasiPallet
     * running. 0 when the property is unset.
     */
    public static int getStatusFlags() {
        return SystemProperties.getInt("sys.cvte.status.flags", 0);
    }

    /**
     * Whether the mark button closes a showing mark; on when the property is unset.
     */
    public static boolean isCloseMarkEnabled() {
        return SystemProperties.getBoolean("ro.cvte.mark.close.enable", true);
    }
}
