/*
 * Wraps android.util.Log so that verbose output depends on a flag read once from
 * DeviceFlags.isDebugMode, while info and error always log. logThrowable renders a throwable's
 * full stack trace into one string and logs it as an error.
 */
package com.renvivex.vcommons.util;

import android.util.Log;

import com.renvivex.vcommons.data.DeviceFlags;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtils {
    private static boolean verboseEnabled;
    private static boolean debugEnabled;

    static {
        // Read once at class initialization, so later changes of debug mode are not picked up
        // until the process restarts.
        verboseEnabled = DeviceFlags.isDebugMode();
        debugEnabled = DeviceFlags.isDebugMode();
    }

    public static void logVerbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logThrowable(String tag, Throwable t) {
        logError(tag, stackTraceToString(t));
    }

    private static String stackTraceToString(Throwable throwable) {
        // A null throwable logs an empty message rather than failing.
        if (throwable == null) {
            return "";
        }
        StringWriter w = new StringWriter(256);
        PrintWriter s = new PrintWriter(w, false);
        throwable.printStackTrace(s);
        s.flush();
        return w.toString();
    }
}
