/*
 * Robolectric tests for CustomDialog and its MessageBuilder. Each test builds a dialog, shows it
 * through show(), finds its views by the library's Resources ids, clicks buttons or sends back
 * keys, and appends listener callbacks to events so their order can be asserted. The first test
 * covers the texts, the button actions, the window offset and titles from styled text resources.
 * The second covers a custom list's height, the lone-button background, blocked keys and a dialog
 * with no content.
 */
package com.renvivex.libvui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.libvui.Resources;
import com.renvivex.touchservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * JUnit makes a new instance for each test, so events starts empty in every test; that is why
     * the second test expects exactly [1].
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> events = new ArrayList<>();

    /** Shows the dialog, lets its window attach, presses back if asked; then whether it still shows. */
    private static boolean show(CustomDialog dialog, boolean back) {
        dialog.show();
        // Idling the main looper runs the work that show() posted before the dialog is inspected.
        ShadowLooper.idleMainLooper();
        if (back) {
            // Both down and up are sent because Dialog acts on back at key up, after a tracked key
            // down.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
        }
        return dialog.isShowing();
    }

    @Test
    public void messageDialogWithThreeButtons() {
        // The listeners receive which as DialogInterface's button constants: -1 for positive, -3
        // for neutral and -2 for negative.
        CustomDialog.Builder builder = new MessageDialog.MessageBuilder(activity)
                .setTitle(R.string.calibrate_finish_title).setMessage(R.string.calibrate_finish_content_normal)
                .setPositiveButton("Save", (d, which) -> events.add(which)).setNeutralButton("Skip", (d, which) -> events.add(which))
                .setNegativeButton("Reset", (d, which) -> events.add(which));
        // dismissListener is set directly on the builder. Adding 0 marks the dismissal's place
        // among the button events.
        builder.dismissListener = d -> events.add(0);
        CustomDialog dialog = builder.create();
        show(dialog, false);
        String texts = "";
        for (int id : new int[]{Resources.Id.title, Resources.Id.message, Resources.Id.positiveButton, Resources.Id.neutralButton,
                Resources.Id.negativeButton}) {
            texts += ((TextView) dialog.findViewById(id)).getText() + "|";
            // Only the three buttons are clicked; title and message are read only.
            if (id != Resources.Id.title && id != Resources.Id.message) {
                dialog.findViewById(id).performClick();
                ShadowLooper.idleMainLooper();
                // After each click, 1 records that the dialog still shows and 2 that it is gone.
                events.add(dialog.isShowing() ? 1 : 2);
            }
        }
        assertEquals(activity.getString(R.string.calibrate_finish_title) + "|"
                + activity.getString(R.string.calibrate_finish_content_normal) + "|Save|Skip|Reset|", texts);
        // positive and neutral keep it, negative dismisses after its listener
        assertEquals(List.of(-1, 1, -3, 1, -2, 0, 2), events);
        // The window's y offset is -30 dp turned into pixels with the screen density and rounded.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().density * -30), dialog.getWindow().getAttributes().y);

        // a text resource with markup is taken as its text
        android.content.res.Resources plain = activity.getResources();
        // This Resources subclass returns a bold Spanned for the title id only; every other id
        // goes through the real resources.
        android.content.res.Resources styled = new android.content.res.Resources(plain.getAssets(),
                plain.getDisplayMetrics(), plain.getConfiguration()) {
            @Override
            public CharSequence getText(int id) {
                return id == R.string.calibrate_finish_title ? Html.fromHtml("<b>Done</b>", 0) : super.getText(id);
            }
        };
        // The wrapper keeps the activity for everything except getResources, so the builder reads
        // the styled text.
        Context context = new ContextWrapper(activity) {
            @Override
            public android.content.res.Resources getResources() {
                return styled;
            }
        };
        dialog = new MessageDialog.MessageBuilder(context).setTitle(R.string.calibrate_finish_title).create();
        // The title reads "Done" only if the dialog takes the resource through getText; reading it
        // as a plain string would give the real title.
        assertEquals("Done", ((TextView) dialog.findViewById(Resources.Id.title)).getText().toString());
    }

    @Test
    public void listSizedToRowsLoneNeutralBlockedKeysAndBareDialog() {
        ListView list = new ListView(activity);
        // Resource id 0 is never inflated because getView builds every row itself, each a bare
        // View at least 48 px tall.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, List.of("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(getContext());
                row.setMinimumHeight(48);
                return row;
            }
        });
        list.setDividerHeight(2);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setNeutralButton("Close", null);
        builder.customView = list;
        // With blockKeys set, the back key in show() leaves the dialog open, so show() returns
        // true.
        builder.blockKeys = true;
        CustomDialog dialog = builder.create();
        assertTrue(show(dialog, true));
        assertEquals(list, ((ViewGroup) dialog.findViewById(Resources.Id.content)).getChildAt(0));
        // Three 48 px rows plus two 2 px dividers between them give 3 * 48 + 2 * 2 = 148.
        assertEquals(3 * 48 + 2 * 2, list.getLayoutParams().height);
        assertEquals(Resources.Drawable.seewoos_single_btn_selector,
                shadowOf(dialog.findViewById(Resources.Id.neutralButton).getBackground()).getCreatedFromResId());

        // no buttons, no content: bar and message hidden; back cancels
        builder = new CustomDialog.Builder(activity);
        builder.cancelListener = d -> events.add(1);
        dialog = builder.create();
        // Without blockKeys, back cancels the dialog: cancelListener adds 1, and show() returns
        // false.
        assertEquals(false, show(dialog, true));
        assertEquals(List.of(1), events);
        assertEquals(View.GONE, dialog.findViewById(Resources.Id.bottom_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Resources.Id.message).getVisibility());
    }
}
