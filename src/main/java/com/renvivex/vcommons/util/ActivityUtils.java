/*
 * Static helpers that find which activity is in front, check whether certain apps are running or
 * enabled, and start activities, a service or broadcasts. The front activity name comes first from
 * getVisibleActivity, which returns a fixed name when bit 0x2 of the DeviceFlags status is set and
 * otherwise reads a system property. When that gives nothing, it falls back to the most recent
 * running task from ActivityManager. isTopActivity and the running checks build on that name and
 * add further status bits. startEasiNote and startActivityByName catch ActivityNotFoundException
 * and SecurityException, log them and return false.
 */
package com.renvivex.vcommons.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

import com.renvivex.vcommons.data.DeviceFlags;

import java.util.List;

public class ActivityUtils {

    // 判断当前顶层Activity是否为指定的Activity
    public static boolean isTopActivity(Context context, String topActivity) {
        // A null or empty current name gives false even when topActivity is also null or empty,
        // because equals is then never reached.
        boolean ret = false;

        String curTopActivityName = getTopActivityName(context);

        if (null != curTopActivityName
                && !curTopActivityName.isEmpty()) {
            if (curTopActivityName.equals(topActivity)) {
                ret = true;
            }
        }

        return ret;
    }

    // 读取当前顶层的Activity的名字
    public static String getTopActivityName(Context context) {
        // The property source is tried first; ActivityManager is only queried when it gives null
        // or empty.
        String topActivityName = getVisibleActivity();

        if (null == topActivityName
                || topActivityName.isEmpty()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most one task, the most recent, and getClassName gives
            // the fully qualified class name that callers compare against.
            List<RunningTaskInfo> runTaskInfoList = activityManager
                    .getRunningTasks(1);
            if (null != runTaskInfoList
                    && !runTaskInfoList.isEmpty()) {
                topActivityName = runTaskInfoList.get(0).topActivity
                        .getClassName();
            } else {
                // An empty property value becomes null here when no task is available, so callers
                // see null rather than an empty string.
                topActivityName = null;
            }
        }
        return topActivityName;
    }

    /**
     * Tests bit 0x2 of the device status flags; the context argument is never read, which is why
     * getVisibleActivity can pass null.
     */
    public static boolean isFlagBitTwoSet(Context context) {
        return (DeviceFlags.getStatusFlags() & 0x2) == 0x2;
    }

    public static boolean isEasiNoteRunning(Context context) {
        int deviceFlags = DeviceFlags.getStatusFlags();
        boolean result = false;

        // Each isTopActivity call looks up the front activity again, so up to three lookups run;
        // the flag bit 0x1 is tested only when none of the three names matches, and it alone makes
        // the result true.
        if (isTopActivity(context, "com.renvivex.easinote.PlainActivity") ||
                isTopActivity(context, "com.renvivex.easinote.PlainWhiteboardActivity") ||
                isTopActivity(context, "com.renvivex.easinote.PlainPairModeActivity") ||
                ((deviceFlags & 0x1) == 0x1)) {
            result = true;
        }
        return result;
    }

    public static boolean isEasiPalletRunning(Context context) {
        int deviceFlags = DeviceFlags.getStatusFlags();
        boolean result = false;
        // True when the named main activity is in front, or when bit 0x20 of the status flags is
        // set whatever is in front.
        if (isTopActivity(context, "com.renvivex.easipallet.MainActivity")
                || ((deviceFlags & 0x20) == 0x20)) {
            result = true;
        }
        return result;
    }

    public static boolean startEasiNote(Context context) {
        // An implicit intent matched by action string; FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // context, such as an application or service context, start it.
        Intent intent = new Intent("com.renvivex.easinote");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("ActivityUtils", "catch a ActivityNotFoundException when start ", e);
        } catch (SecurityException e) {
            Log.d("ActivityUtils", "catch a SecurityException when startActivitySafely", e);
        }
        return false;
    }

    public static boolean startActivityByName(Context context, String packageName, String className) {
        ComponentName componentName = new ComponentName(packageName, className);
        // MAIN plus LAUNCHER category with an explicit component mirrors a launcher start, and
        // RESET_TASK_IF_NEEDED with NEW_TASK brings an existing task of the app forward instead of
        // always creating one.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

        // A missing component or a denied start is only logged and reported as false.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("ActivityUtils", "catch a ActivityNotFoundException when start " + packageName + " activity: " + className, e);
        } catch (SecurityException e) {
            Log.d("ActivityUtils", "catch a SecurityException when startActivitySafely", e);
        }
        return false;
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        boolean ret = false;
        try {
            // A null or empty package name returns false without querying PackageManager.
            if (packageName != null && !"".equals(packageName)) {
                PackageManager pm = context.getPackageManager();
                // getApplicationEnabledSetting throws IllegalArgumentException for a package that
                // is not installed; the catch below turns that into false.
                int state = pm.getApplicationEnabledSetting(packageName);
                // Only the default and enabled states count as enabled; disabled, user-disabled and
                // disabled-until-used apps cannot be started.
                if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            Log.i("ActivityUtils", packageName + "doesn't have label", e);
        }
        return ret;
    }

    public static void startMarkService(Context context, Intent intent) {
        // With status bit 0x2 set, no service is started and only the broadcast path runs.
        // Otherwise the passed intent is retargeted, overwriting any component it already had, and
        // a start failure is logged and shown as a short toast.
        if (ActivityUtils.isFlagBitTwoSet(context)) {
            sendMarkResumeBroadcast(context, intent);
        } else {
            intent.setComponent(new ComponentName("com.renvivex.easimark", "com.renvivex.easimark.MarkService"));

            try {
                context.startService(intent);
            } catch (Exception e) {
                Log.e("ActivityUtils", "Exception", e);
                Toast.makeText(context, "can't start application.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void sendMarkResumeBroadcast(Context context, Intent intent) {
        // A missing KEY_MARK_START_TYPE extra defaults to 4, so only an intent that carries 3
        // sends the resume broadcast; any other type sends nothing.
        int startType = intent.getIntExtra("KEY_MARK_START_TYPE", 4);
        boolean isCastStartType = 3 == startType;

        if (isCastStartType) {
            context.sendBroadcast(new Intent("com.cvte.action.ANYMARK.resume"));
        }
    }

    public static void sendMarkCloseBroadcast(Context context) {
        // Sent every time, whatever the status flags or start type.
        context.sendBroadcast(new Intent("com.cvte.action.ANYMARK.close"));
    }

    private static String getVisibleActivity() {
        String ret = null;
        // With status bit 0x2 set, a fixed activity name is reported without reading the property.
        if (ActivityUtils.isFlagBitTwoSet(null)) {
            ret = "com.renvivex.easimark.MarkActivity";
        } else {
            // Gives null when the property is unset or empty, which makes getTopActivityName fall
            // back to ActivityManager.
            ret = SystemProperties.get("sys.current.visible.activity", null);
        }
        return ret;
    }

}
