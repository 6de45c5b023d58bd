/*
 * Tests the main TouchServiceActivity under Robolectric against simulated HX and FCT panels. It
 * covers the online/offline status line, the touch mode radio buttons, reset, reactions to attach
 * and detach, the version info popup, and the long-press tools popup. The tests learn what the
 * screen sent by scanning the panel's recorded reports. They wait with AppTestSupport until the
 * screen's asynchronous exchange with the panel settles. Shared app state is reset both before and
 * after each test by one method.
 */
package com.renvivex.touchservice.touchservice;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.stubs.ShadowPanelConnection;
import com.renvivex.touchservice.stubs.ShadowPanelRequest;
import com.renvivex.touchservice.stubs.TouchPanel;
import com.renvivex.touchservice.test.TouchTestActivity;
import com.renvivex.touchservice.test.draw.DrawingBoardActivity;
import com.renvivex.touchservice.upgrade.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPanelConnection.class, ShadowPanelRequest.class})
public class TouchServiceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    // The same method runs both before and after each test.
    @Before
    @After
    public void resetSingletons() {
        AppTestSupport.resetSingletons();
    }

    // Returns byte 5 of every report whose bytes 1 and 2 are 0x30 and 0x00, in the order sent. The
    // reports are iterated through an array taken when the call is made.
    private static List<Integer> sentModes(TouchPanel panel) {
        List<Integer> modes = new ArrayList<>();
        for (byte[] report : panel.reports.toArray(new byte[0][])) {
            if (report[1] == 0x30 && report[2] == 0x00) {
                modes.add((int) report[5]);
            }
        }
        return modes;
    }

    private void open() {
        activity = Robolectric.buildActivity(TouchServiceActivity.class).setup().get();
        // Lets the startup exchange with the panel run before a test acts.
        AppTestSupport.settle(5);
    }

    /** A click past the screen's one-second guard against repeated clicks. */
    private void click(View view) {
        // At 1100 ms the wait is just over the one-second guard, so each click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    private RadioButton radio(int id) {
        return activity.findViewById(id);
    }

    private String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts use a custom view, so the text is read from its toast_text view.
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The status line (the root's second child, it has no id): text, colour and icon. */
    private void assertStatus(boolean online) {
        // The exit button's grandparent is the screen's root.
        TextView status = (TextView) ((ViewGroup) activity.findViewById(R.id.exit_button).getParent().getParent()).getChildAt(1);
        String text = app.getString(online ? R.string.service_touchpanel_online : R.string.service_touchpanel_offline);
        AppTestSupport.await(() -> text.contentEquals(status.getText()));
        assertEquals(text, status.getText().toString());
        assertEquals(app.getColor(online ? R.color.color_panel_online : R.color.color_panel_offline), status.getCurrentTextColor());
        // The icon is checked by the resource id its left compound drawable was created from.
        assertEquals(online ? R.drawable.icon_online : R.drawable.icon_offline,
                shadowOf(status.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private PopupWindow longPressVersion() {
        activity.findViewById(R.id.version_textview).performLongClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void attachedPanelShowsOnline() {
        TouchPanel.hx().attach(app);
        open();
        assertStatus(true);
    }

    @Test
    public void radiosSendModeAndFollowPanel() {
        TouchPanel panel = TouchPanel.hx();
        // Mode 2 is what the screen shows as single touch.
        panel.mode = 2;
        panel.attach(app);
        open();
        AppTestSupport.await(() -> radio(R.id.touch_single_button).isChecked());
        assertTrue(radio(R.id.touch_single_button).isChecked());
        radio(R.id.touch_multi_button).performClick();
        // RadioGroup also reports the unchecked button, so following the panel's single mode sent
        // 3, 2, 2 before the click: the click's 3 is the one that follows a 2
        AppTestSupport.await(() -> sentModes(panel).lastIndexOf(3) > sentModes(panel).indexOf(2)
                && sentModes(panel).contains(2));
        assertEquals(3, panel.mode);
        radio(R.id.touch_single_button).performClick();
        // Clicking single sends 2, and the simulated panel takes it as its mode.
        AppTestSupport.await(() -> panel.mode == 2);
        assertEquals(2, panel.mode);
        assertTrue(radio(R.id.touch_single_button).isChecked());
    }

    @Test
    public void resetSendsResetToastsAndRereadsMode() {
        TouchPanel panel = TouchPanel.hx();
        panel.mode = 2;
        panel.attach(app);
        open();
        AppTestSupport.await(() -> radio(R.id.touch_single_button).isChecked());
        click(activity.findViewById(R.id.reset_button));
        assertEquals(app.getString(R.string.service_reset_success), lastToast());
        // the panel goes back to multi touch on reset, and the screen reads it
        AppTestSupport.await(() -> radio(R.id.touch_multi_button).isChecked());
        // A 0xA2, 0x03 report is the sign that the reset reached the panel.
        assertNotNull(panel.last(0xA2, 0x03));
        assertTrue(radio(R.id.touch_multi_button).isChecked());
    }

    @Test
    public void screenFollowsAttachAndDetach() {
        open();
        // With no panel attached, the signal test row shows a dialog instead of opening the tool.
        click(longPressVersion().getContentView().findViewById(R.id.other_signal_test_view));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TouchPanel panel = TouchPanel.fct().attach(app);
        AppTestSupport.settle(5);
        // Attaching a panel dismisses that dialog and shows the insert toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.service_device_insert), lastToast());
        assertStatus(true);

        // the maker's vendor id with a product id past the touch range
        int toasts = ShadowToast.shownToastCount();
        // This device gives no toast and leaves the status as it was.
        new TouchPanel(TouchPanel.Type.HX, 512).attach(app);
        AppTestSupport.settle(5);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertStatus(true);

        panel.detach(app);
        AppTestSupport.settle(5);
        // Detaching the FCT panel gives exactly one toast and turns the status offline.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertStatus(false);
    }

    @Test
    public void versionClickShowsPanelInfo() {
        TouchPanel.fct().attach(app);
        open();
        click(activity.findViewById(R.id.version_textview));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // the bootloader row shows once the panel has answered everything before it
        AppTestSupport.await(() -> rows.getChildAt(7).isShown() && ((TextView) rows.getChildAt(7)).length() > 0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            texts.append(row.getVisibility() == View.VISIBLE ? row.getText() : "(hidden)").append('\n');
        }
        // Rows hold the FCT panel's answers in order; the seventh row stays hidden for this panel
        // while the bootloader row below it is shown.
        assertEquals("Firmware: 0X110\nHardware: 0X4643-0XB100\nSerial number: 0X1B2D3F40-0X105\n"
                + "Batch number: 0X200320091500\nProduct type: FCT-75-B1001\nDrive: 0X208-2P\n(hidden)\n"
                + "Bootloader: 2.5\n", texts.toString());
    }

    @Test
    public void longPressOffersTools() {
        TouchPanel panel = TouchPanel.hx().attach(app);
        open();
        AppTestSupport.await(() -> activity.findViewById(R.id.calibrate_button).isEnabled());
        // Row i opens screen i; each popup closes after its row is clicked.
        int[] rows = {R.id.other_upgrade_view, R.id.other_signal_test_view, R.id.other_draw_test_view};
        Class<?>[] screens = {UpgradeActivity.class, TouchTestActivity.class, DrawingBoardActivity.class};
        for (int i = 0; i < rows.length; i++) {
            PopupWindow popup = longPressVersion();
            click(popup.getContentView().findViewById(rows[i]));
            assertFalse(popup.isShowing());
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        panel.detach(app);
        AppTestSupport.settle(5);
        // With no panel, the upgrade row shows a dialog and starts no activity.
        click(longPressVersion().getContentView().findViewById(R.id.other_upgrade_view));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
