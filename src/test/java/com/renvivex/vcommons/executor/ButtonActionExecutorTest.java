/*
 * Tests ButtonActionExecutor by calling its action methods by name on a freshly loaded copy. Each
 * new executor therefore reads the chip and brand properties again and starts with its own static
 * throttle. Broadcasts are condensed by sent() into one "action plus key code;" string and
 * cleared, so a single assertion checks both order and count. Key injection runs through the
 * ShadowKeyInjection shadow, and Front records what reaches the activity in front.
 */
package com.renvivex.vcommons.executor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.stubs.ShadowKeyInjection;
import com.renvivex.vcommons.FreshVcommons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowSystemProperties.override;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callConstructor;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKeyInjection.class)
public class ButtonActionExecutorTest {

    /**
     * The action for key-click broadcasts; sent() appends the key code, as in KEY + "92".
     */
    private static final String KEY = "com.cvte.renvivex.action.key_click";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The activity in front: records the keys that reach it, negative on release. */
    public static class Front extends Activity {
        final List<Integer> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Returning add's result (always true) marks the event handled. A release is stored
            // negated, so one tap of HOME records [KEYCODE_HOME, -KEYCODE_HOME].
            return keys.add(event.getAction() == KeyEvent.ACTION_DOWN ? event.getKeyCode() : -event.getKeyCode());
        }
    }

    /** Presses on an executor; a new one (null) has its throttle, chip and brand read afresh. */
    private Object press(Object executor, String... actions) {
        if (executor == null) {
            // The parameter is typed as Context, because reflection matches the constructor by its
            // declared type, not by Application.
            executor = callConstructor(FreshVcommons.load(ButtonActionExecutor.class), from(Context.class, app));
        }
        for (String action : actions) {
            callInstanceMethod(executor, action);
        }
        return executor;
    }

    /** Broadcasts since the last call: action and key code. */
    private String sent() {
        String out = "";
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Without a key_code extra nothing is appended, so the default 0 never appears.
            out += intent.getAction() + (intent.hasExtra("key_code") ? intent.getIntExtra("key_code", 0) : "") + ";";
        }
        shadowOf(app).clearBroadcastIntents();
        return out;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Once installed, the package manager reports this package as present to the code under
        // test.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void markStartsServiceOrBroadcastsAndCloses() {
        press(null, "startOrExitEasiMark");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.renvivex.easimark.MarkService", service.getComponent().getClassName());
        // With no properties set, the press starts MarkService with start type 6.
        assertEquals(6, service.getIntExtra("KEY_MARK_START_TYPE", 0));
        // Each of the next four presses changes one more setting. Together they send only the two
        // broadcasts asserted below and start no service. Because each press uses a fresh
        // executor, no press is blocked by an earlier one's throttle.
        override("ro.cvte.ic", "3288");
        press(null, "startOrExitEasiMark");
        install("com.renvivex.systemtoolbar");
        press(null, "startOrExitEasiMark");
        override("sys.cvte.status.flags", "2");
        press(null, "startOrExitEasiMark");
        override("ro.cvte.mark.close.enable", "false");
        press(null, "startOrExitEasiMark");
        assertEquals("com.cvte.action.set.status.to.mark;com.cvte.action.ANYMARK.close;", sent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noteOpensPerBrandInOrderAndGoesHomeWhenInFront() {
        // The package stays installed for the whole loop; the i3_viewsonic case expects its
        // MainActivity.
        install("com.viewsonic.droid");
        // The array holds pairs of a flavor and the expected class name. The empty flavor expects
        // an action, because that intent has no component.
        String[] cases = {"", "com.renvivex.easinote", "viewsonic_benq", "com.benq.ifp.ezwrite3.EZWriteActivity",
                "i3_viewsonic", "com.viewsonic.droid.MainActivity", "i3", "be.appwise.i3notes.activities.BoardActivity"};
        for (int i = 0; i < cases.length; i += 2) {
            override("ro.cvte.flavor.name", cases[i]);
            press(null, "openOrExitNote");
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(cases[i + 1], started.getComponent() == null ? started.getAction() : started.getComponent().getClassName());
        }
        // a guarded screen in front: nothing; the note in front: the home key reaches the front
        override("sys.current.visible.activity", "com.renvivex.hidupgrade.HidCheckActivity");
        // With the guarded screen in front, this press starts nothing. The getNextStartedActivity
        // check below covers it.
        press(null, "openOrExitNote");
        Front front = Robolectric.buildActivity(Front.class).setup().get();
        override("sys.current.visible.activity", "be.appwise.i3notes.activities.BoardActivity");
        press(null, "openOrExitNote");
        // Stops as soon as both the down and the up event have reached Front, after at most 50
        // rounds.
        for (int i = 0; i < 50 && front.keys.size() < 2; i++) {
            AppTestSupport.settle(1);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(List.of(KeyEvent.KEYCODE_HOME, -KeyEvent.KEYCODE_HOME), front.keys);
    }

    @Test
    public void keysZoomFreezeAndBlackScreenWithTheirThrottle() throws Exception {
        // Read against the expected string: pageUp sends KEY 92 and the pageDown right after it
        // sends nothing, while zoomIn and zoomOut broadcast regardless. About 450 ms later, the
        // freeze press sends nothing, but pageDown passes with 93. After 850 ms more, the freeze
        // passes.
        Object executor = press(null, "pageUp", "pageDown", "zoomIn", "zoomOut");
        Thread.sleep(450);
        press(executor, "startOrExitFreezeScreen", "pageDown");
        Thread.sleep(850);
        press(executor, "startOrExitFreezeScreen");
        // EasiNote in front drops the mark press before the throttle, so it starts no window;
        // a clock gone back restarts the throttle
        override("sys.cvte.status.flags", "1");
        Thread.sleep(850);
        press(executor, "startOrExitEasiMark", "startOrExitBlackScreen");
        // The field is set on the freshly loaded class this executor reads, not on the compiled
        // ButtonActionExecutor. A last click 60 s in the future still lets pageUp send KEY 92.
        setStaticField(executor.getClass(), "lastClickTime", System.currentTimeMillis() + 60000);
        press(executor, "pageUp");
        assertEquals(KEY + "92;com.cvte.broadcast.freeze_screen.ZOOM_IN;com.cvte.broadcast.freeze_screen.ZOOM_OUT;" + KEY
                + "93;com.cvte.android.intent.action.ONEKEY_FREEZE_SCREEN;" + KEY + "4301;" + KEY + "92;", sent());
        // The dropped mark press started no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
