/*
 * Reads the upgrade record from the global setting touch_upgraded; only the value 1 counts as
 * upgraded, and 0, 2 or any other value does not.
 */
package com.renvivex.vcommons.data;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's record of a finished touch firmware upgrade, kept in the global settings so that it
 * survives reboots.
 */
public class UpgradeRecord {

    /**
     * False when nothing has been recorded.
     */
    public static boolean isUpgraded(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "touch_upgraded", 0) == 1;
    }
}
