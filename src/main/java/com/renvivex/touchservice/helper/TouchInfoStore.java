/*
 * Saves and loads one touch-info string under the key touchinfo in a private shared preferences
 * file; loading returns an empty string until something is saved.
 */
package com.renvivex.touchservice.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class TouchInfoStore {

    public static void saveTouchInfo(Context context, String touchInfo) {
        SharedPreferences sp = context.getSharedPreferences(" ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("touchinfo", touchInfo);
        // apply() updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public static String loadTouchInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(" ", Context.MODE_PRIVATE);
        return sharedPreferences.getString("touchinfo", "");
    }

}
