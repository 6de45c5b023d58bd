/*
 * Reads several read-only system properties once at class load, each defaulting to an empty
 * string, or to true for the analytics flag, and answers brand and series checks from the flavor
 * name.
 */
package com.renvivex.vcommons.device;

import android.os.SystemProperties;

public class DeviceInfo {

    private static final String flavorName = SystemProperties.get("ro.cvte.flavor.name", "");
    private static final String deviceName = SystemProperties.get("ro.product.device", "");
    private static final String flavor = SystemProperties.get("ro.cvte.flavor.name", "");
    private static final String flavorSubName = SystemProperties.get("ro.cvte.flavor.sub.name", "");
    private static final String brand = SystemProperties.get("ro.cvte.brand", "");
    private static final String board = SystemProperties.get("ro.product.board", "");

    private static final boolean analyticsEnabled = SystemProperties.getBoolean("ro.analytics.settings.enable", true);

    public static boolean isViewSonic() {
        // contains matches the lowercase text anywhere in the flavor name and is case-sensitive,
        // so an empty default name gives false.
        return flavorName.contains("viewsonic");
    }

    public static boolean isBenq() {
        return flavorName.contains("benq");
    }

    public static boolean isI3Series() {
		// True for exactly "i3" or any name beginning "i3_", such as "i3_e"; "i3x" gives false.
		return flavorName.equals("i3") || flavorName.equals("i3_e") || flavorName.startsWith("i3_");
    }
}
