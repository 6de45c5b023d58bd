/*
 * Reads the saved USB mount paths from the global setting and hands them back as a raw string,
 * without parsing them.
 */
package com.renvivex.vcommons.data;

import android.content.Context;
import android.provider.Settings;

/**
 * The mount paths of the USB volumes, saved by the system in its global settings as a JSON array
 * string.
 */
public class StoragePathStore {

    /**
     * Returns an empty string when nothing has been saved.
     */
    public static String load(Context context) {
        String paths = Settings.Global.getString(context.getContentResolver(), "usb_mount_paths");
        // An empty string is not a JSON array, so a caller that parses the result must treat empty
        // as "no paths".
        return paths == null ? "" : paths;
    }
}
