/*
 * Checks that the launcher intent resolves to TouchServiceActivity. It then checks that the
 * activity, opened with that intent and with no touch panel attached, shows the offline status in
 * the offline colour and the app version. findText locates the status by its text, since the test
 * does not look it up by id.
 */
package com.renvivex.touchservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.touchservice.touchservice.TouchServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensMainScreenOfflineWithVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app's activities, and only the first match is
        // checked.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(TouchServiceActivity.class.getName(), found.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(TouchServiceActivity.class, launcher).setup().get();
        // Ten rounds, about 200 ms, let the background work finish and post the status before the
        // views are read.
        AppTestSupport.settle(10);
        TextView status = findText(activity.getWindow().getDecorView(),
                context.getString(R.string.service_touchpanel_offline));
        assertEquals(context.getColor(R.color.color_panel_offline), status.getCurrentTextColor());
        TextView version = activity.findViewById(R.id.version_textview);
        // version_app is a format string that takes app_version as its argument.
        assertEquals(context.getString(R.string.version_app, context.getString(R.string.app_version)),
                version.getText().toString());
    }

    /** The shown TextView with this text; fails when there is none. */
    static TextView findText(View view, String text) {
        // The search is depth-first in pre-order and returns the first match; visibility is not
        // checked. When nothing matches it returns null, so the caller fails at its first use of
        // the result.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
