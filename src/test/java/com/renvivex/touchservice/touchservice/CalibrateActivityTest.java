/*
 * Tests CalibrateActivity under Robolectric against a simulated TouchPanel. The tests follow the
 * panel's 0x01 reports for each point count and the countdown text. They find the target by
 * drawing CalibrateView into a bitmap and locating its non-transparent pixels. Every run starts
 * from the intent the main screen's calibrate button produces. That intent is captured once per
 * test and reused when a test starts calibration again. The tests cover moving through the four
 * corners, saving or resetting from the result dialog, timeouts that restart from the first
 * target, and a closed screen ignoring later touches.
 */
package com.renvivex.touchservice.touchservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renvivex.libvui.Resources;
import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.stubs.ShadowPanelConnection;
import com.renvivex.touchservice.stubs.ShadowPanelRequest;
import com.renvivex.touchservice.stubs.TouchPanel;
import com.renvivex.touchservice.view.CalibrateView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPanelConnection.class, ShadowPanelRequest.class})
public class CalibrateActivityTest {

    // Attached fresh in setUp, after the reset, so each test's panel settings and reports start
    // clean.
    private TouchPanel panel;
    // Null until starting() first runs; JUnit makes a new instance per test, so the intent is
    // shared only by starts within one test.
    private Intent calibrate;

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
        panel = TouchPanel.hx().attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void panelCountsMoveTargetRestartCountdownThenSaveDisablesTouch() {
        // With touchedPoints at 1, the first round waits for the 0x01, 1 report and expects corner
        // 0. Each panel.touch() then leads to the next level and corner, up to level 4 and corner
        // 3.
        panel.touchedPoints = 1;
        Activity activity = start();
        CalibrateView view = activity.findViewById(R.id.calibrate_view);
        // A full back press (down and up) must not close the screen while calibrating.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        for (int i = 0; i < 4; i++) {
            int level = i + 1;
            AppTestSupport.await(() -> panel.last(0x01, level) != null);
            assertEquals(corner(view, i), target(view));
            // The countdown starts at 29 or more, reads 10 or less after 20 idle seconds, and the
            // touch then has to come before it runs out.
            assertTrue(seconds(activity) >= 29);
            idle(20);
            assertTrue(seconds(activity) <= 10);
            panel.touch();
        }
        Dialog result = dialog(R.string.calibrate_finish_content_normal);
        // every point is done: the countdown no longer runs out behind the result
        idle(40);
        // No timeout or other dialog replaced the result while the 40 seconds passed.
        assertSame(result, ShadowDialog.getLatestDialog());
        // The positive button leads to a 0x01, 0xFF report and never to a 0x01, 0x06 one, then
        // finishes.
        result.findViewById(Resources.Id.positiveButton).performClick();
        AppTestSupport.await(() -> panel.last(0x01, 0xFF) != null);
        assertNull(panel.last(0x01, 0x06));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetEnablesTouchAndFailedPassOnlyExits() {
        Activity activity = start();
        // With the panel's default settings, the normal result dialog appears straight after
        // start; the negative button sends 0x01, 0x06 and finishes.
        dialog(R.string.calibrate_finish_content_normal).findViewById(Resources.Id.negativeButton).performClick();
        AppTestSupport.await(() -> panel.last(0x01, 0x06) != null);
        assertTrue(activity.isFinishing());

        panel.calibrationPassed = false;
        // Clearing the reports lets the later null checks see only this second run, which starts
        // again from the cached intent.
        panel.reports.clear();
        activity = start();
        dialog(R.string.calibrate_finish_content_error).findViewById(Resources.Id.neutralButton).performClick();
        assertTrue(activity.isFinishing());
        // Gives any late report time to arrive before its absence is asserted.
        AppTestSupport.settle(10);
        assertNull(panel.last(0x01, 0x06));
        assertNull(panel.last(0x01, 0xFF));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void timeoutEnablesTouchThenRecalibratesFromFirstTargetOrExits() {
        panel.touchedPoints = 2;
        // Under hdpi the scale is 1.5, so 64sp should be 96 pixels, within half a pixel, rather
        // than scaled twice.
        Activity activity = start();
        // the countdown's 64sp in pixels, scaled once
        assertEquals(64 * 1.5f, ((TextView) activity.findViewById(R.id.time)).getTextSize(), 0.5f);
        CalibrateView view = activity.findViewById(R.id.calibrate_view);
        AppTestSupport.await(() -> panel.last(0x01, 0x02) != null);
        assertEquals(corner(view, 1), target(view));
        // At 29 seconds no dialog is up yet; the timeout dialog appears in the 30th second, and
        // 0x01, 0x06 is then sent.
        idle(29);
        assertNull(ShadowDialog.getLatestDialog());
        idle(1);
        Dialog timeout = dialog(R.string.calibrate_timeover_content);
        AppTestSupport.await(() -> panel.last(0x01, 0x06) != null);

        panel.reports.clear();
        timeout.findViewById(Resources.Id.positiveButton).performClick();
        // The retry moves the target back to corner 0 at once and sends 0x01, 0x00; the panel's
        // count of 2 then moves it on to corner 1 with a fresh countdown.
        assertEquals(corner(view, 0), target(view));
        AppTestSupport.await(() -> panel.last(0x01, 0x02) != null);
        assertNotNull(panel.last(0x01, 0x00));
        assertTrue(seconds(activity) >= 29);
        assertEquals(corner(view, 1), target(view));
        // The second countdown also runs out, and the negative button on its dialog only exits.
        idle(30);
        dialog(R.string.calibrate_timeover_content).findViewById(Resources.Id.negativeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedScreenTakesNoLaterCountOrResult() {
        panel.touchedPoints = 4;
        ActivityController<CalibrateActivity> controller = starting();
        AppTestSupport.await(() -> panel.last(0x01, 0x04) != null);
        // The activity is destroyed while one point is still outstanding, so the touch below
        // arrives with no screen to receive it.
        controller.pause().stop().destroy();
        // the last point is touched after the screen closed: no result is asked for or shown
        panel.touch();
        // Twenty seconds is enough for a countdown or result request to show up if the closed
        // screen still reacted.
        AppTestSupport.settle(20);
        assertNull(panel.last(0xAA, 0x04));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private Activity start() {
        return starting().get();
    }

    /** CalibrateActivity as the main screen's calibrate button starts it; waits for count 1. */
    private ActivityController<CalibrateActivity> starting() {
        // The main screen is built only on the first call; later calls reuse its intent to build a
        // new CalibrateActivity.
        if (calibrate == null) {
            Activity main = Robolectric.buildActivity(TouchServiceActivity.class).setup().get();
            AppTestSupport.await(() -> main.findViewById(R.id.calibrate_button).isEnabled());
            idle(1);
            main.findViewById(R.id.calibrate_button).performClick();
            calibrate = shadowOf(main).getNextStartedActivity();
            assertEquals(CalibrateActivity.class.getName(), calibrate.getComponent().getClassName());
        }
        ActivityController<CalibrateActivity> controller = Robolectric.buildActivity(CalibrateActivity.class, calibrate).setup();
        AppTestSupport.await(() -> panel.last(0x01, 0x01) != null);
        return controller;
    }

    private static int seconds(Activity activity) {
        // Throws NumberFormatException if the countdown text is not a plain integer.
        return Integer.parseInt(((TextView) activity.findViewById(R.id.time)).getText().toString());
    }

    private static void idle(int seconds) {
        // Advancing the main looper's clock runs every task posted for that time, which is how the
        // countdown moves forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The shown dialog, once it holds this message. */
    private static Dialog dialog(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // The latest dialog may be an earlier one or not yet showing, so the wait checks showing
        // and message text together.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(Resources.Id.message))
                .getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** Corners clockwise from top-left, one eighth in from the edges. */
    private static Point corner(CalibrateView view, int index) {
        int w = view.getWidth(), h = view.getHeight();
        // For an 800 x 480 view, corners 0 to 3 are (100, 60), (700, 60), (700, 420) and (100,
        // 420), using integer division.
        return new Point(index == 1 || index == 2 ? 7 * w / 8 : w / 8, index < 2 ? h / 8 : 7 * h / 8);
    }

    /** The centre of the drawn icon. */
    private static Point target(CalibrateView view) {
        // The bitmap starts fully transparent, so any pixel other than 0 belongs to the drawn
        // icon.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Rounds the box's midpoint up. For example, left 90 and right 109 give (90 + 109 + 1) / 2
        // = 100.
        return new Point((left + right + 1) / 2, (top + bottom + 1) / 2);
    }
}
