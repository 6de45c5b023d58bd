/*
 * Runs DrawingBoardActivity under Robolectric against a simulated TouchPanel and reads what it
 * draws from the bitmap that ShadowBoardSurface keeps for the draw view. The first test reaches
 * the board the way a user does, through the main screen's long-press popup. It then waits for the
 * pass tick, draws two strokes at once with two pointers, and closes the board. Along the way it
 * checks byte 5 of the panel's last 0xA2, 0x20 report, which is 1 while the board is open and 0
 * after destroy. The second test has the panel report a failed drawing, expects a cross at the
 * centre, and checks that clear turns the board white again.
 */
package com.renvivex.touchservice.test.draw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.stubs.ShadowBoardSurface;
import com.renvivex.touchservice.stubs.ShadowPanelConnection;
import com.renvivex.touchservice.stubs.ShadowPanelRequest;
import com.renvivex.touchservice.stubs.TouchPanel;
import com.renvivex.touchservice.touchservice.TouchServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi",
        shadows = {ShadowPanelConnection.class, ShadowPanelRequest.class, ShadowBoardSurface.class})
public class DrawingBoardActivityTest {

    // on the tick (first leg's middle) and the cross's centre, for a 1920x1080 surface
    private static final int TICK_X = 910, TICK_Y = 565, CENTRE_X = 960, CENTRE_Y = 540;

    // Robolectric's application for this test, which the simulated panel attaches to.
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called both before and after each test, so every test starts from the same shared app
        // state and leaves nothing behind for the next one.
        AppTestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void toolsPopupOpensBoardThatTicksPassDrawsStrokesAndClosesWithScan() {
        // The panel is attached before the main screen is built, so the screen finds it at
        // startup.
        TouchPanel panel = TouchPanel.hx().attach(application);
        TouchServiceActivity main = Robolectric.buildActivity(TouchServiceActivity.class).setup().get();
        // The calibrate button turning enabled marks that the main screen has finished talking to
        // the panel.
        AppTestSupport.await(() -> main.findViewById(R.id.calibrate_button).isEnabled());
        // Moves main-looper time past the screen's one-second guard against repeated clicks before
        // the popup row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.version_textview).performLongClick();
        shadowOf(application).getLatestPopupWindow().getContentView()
                .findViewById(R.id.other_draw_test_view).performClick();
        // Robolectric only records an activity that was started, so the recorded intent is
        // replayed into a new controller to run the board with the extras the main screen gave it.
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<DrawingBoardActivity> board =
                Robolectric.buildActivity(DrawingBoardActivity.class, started).setup();
        Bitmap screen = screen(board.get());
        // Waits for the panel's pass answer to be drawn: the tick point turns red while the
        // centre, which a cross would cover, stays white.
        AppTestSupport.await(() -> screen.getPixel(TICK_X, TICK_Y) == Color.RED);
        assertEquals(Color.RED, screen.getPixel(TICK_X, TICK_Y));
        assertEquals(Color.WHITE, screen.getPixel(CENTRE_X, CENTRE_Y));

        // two fingers at once: pointer 0 along y 200, pointer 1 along y 700
        Activity activity = board.get();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        // The pointer index 1 is shifted into the action's pointer-index bits, so this event says
        // pointer 1 went down; it lists both pointers, as a real event would.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                200, 200, 200, 700));
        // The loop sends x = 300, 400, 500, 600, so both strokes cross x = 400, where the pixels
        // are checked below.
        for (int x = 300; x <= 600; x += 100) {
            activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 200, x, 700));
        }
        // Pointer 1 lifts first, and the event still carries both pointers; the final ACTION_UP
        // then carries only pointer 0.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                600, 200, 600, 700));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 600, 200));
        // Each pointer draws in its own colour: pointer 0 (y 200) in blue and pointer 1 (y 700) in
        // green.
        AppTestSupport.await(() -> screen.getPixel(400, 200) == Color.BLUE && screen.getPixel(400, 700) == Color.GREEN);
        assertEquals(Color.BLUE, screen.getPixel(400, 200));
        assertEquals(Color.GREEN, screen.getPixel(400, 700));

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        // Closing only finishes the activity, and byte 5 of the last 0xA2, 0x20 report is still 1.
        // A report with 0 arrives only after the controller runs the board through pause, stop and
        // destroy.
        assertEquals(1, panel.last(0xA2, 0x20)[5]);
        board.pause().stop().destroy();
        AppTestSupport.await(() -> panel.last(0xA2, 0x20)[5] == 0);
    }

    @Test
    public void failedStateCrossesAndClearWhitensBoard() {
        TouchPanel panel = TouchPanel.hx();
        // The panel must be told to fail before it is attached, so its first answer already
        // carries the failed state.
        panel.drawingPassed = false;
        panel.attach(application);
        // the panel's answer reaches the board before its window's first traversal makes the surface
        ActivityController<DrawingBoardActivity> board =
                Robolectric.buildActivity(DrawingBoardActivity.class).create().start().postCreate(null).resume();
        // Waiting for the report before calling visible() makes the answer arrive while no surface
        // exists yet, so the board must still draw the result once the surface is made.
        AppTestSupport.await(() -> panel.last(0xA2, 0x20) != null);
        // visible() brings the first traversal, which creates the surface.
        DrawingBoardActivity activity = board.visible().get();
        Bitmap screen = screen(activity);
        AppTestSupport.await(() -> screen.getPixel(CENTRE_X, CENTRE_Y) == Color.RED);
        assertEquals(Color.RED, screen.getPixel(CENTRE_X, CENTRE_Y));
        assertEquals(Color.WHITE, screen.getPixel(TICK_X, TICK_Y));

        activity.findViewById(R.id.clear_button).performClick();
        // Checked without waiting, so clear is expected to whiten the surface within the click
        // itself.
        assertEquals(Color.WHITE, screen.getPixel(CENTRE_X, CENTRE_Y));
    }

    // The returned bitmap is read again after later drawing, so the tests rely on it being the
    // surface's live image rather than a copy.
    private static Bitmap screen(Activity board) {
        ShadowBoardSurface surface = Shadow.extract(board.findViewById(R.id.draw_view));
        return surface.getScreen();
    }

    /** A touch event with pointers 0, 1, ... at the given x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs; an odd last value is dropped by the integer division.
        // Pointer ids equal their indices, 0 to count - 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Times, meta state, button state, device id, edge flags and flags are all 0, and x and y
        // precision are 1; only the source marks the event as coming from a touchscreen.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
