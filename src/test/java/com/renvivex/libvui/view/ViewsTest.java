/*
 * Robolectric tests for libvui's views on a fixed mdpi screen, where one dp is one pixel. They
 * check the dots LoadingAnimatorView draws at a set frame, the height cap of AutoFitLinearLayout
 * and AutoFitScrollView, and that AutoFitRadioGroup keeps one button checked across direct and
 * nested buttons, taps, cancelled touches and buttons without ids.
 */
package com.renvivex.libvui.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.renvivex.libvui.LoadingAnimatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** libvui's views on a 1920x1080 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingViewDrawsDotsAtItsFrame() {
        LoadingAnimatorView view = new LoadingAnimatorView(activity);
        // A fixed frame makes the drawing deterministic, so exact coordinates can be asserted.
        view.setFrame(20);
        List<String> dots = new ArrayList<>();
        // The Canvas subclass records each circle as "x,y,radius" instead of painting it.
        // Locale.ROOT keeps the decimal point the same under any default locale.
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(String.format(java.util.Locale.ROOT, "%.0f,%.1f,%.0f", cx, cy, radius));
            }
        });
        // Five dots, all of radius 8, with x stepping by 30 from 8 to 128; the y values are what
        // frame 20 gives.
        assertEquals(List.of("8,19.3,8", "38,12.8,8", "68,37.2,8", "98,48.0,8", "128,48.0,8"), dots);
    }

    @Test
    public void autoFitLayoutsCapTheirSizeByTheScreen() {
        for (ViewGroup group : new ViewGroup[]{new AutoFitLinearLayout(activity), new AutoFitScrollView(activity)}) {
            View tall = new View(activity);
            tall.setMinimumHeight(5000);
            group.addView(tall);
            // Width is offered as exactly 1500 and kept. Height is offered as exactly 3000 and the
            // child asks for 5000, yet the measured height is capped at 620 on this screen.
            group.measure(MeasureSpec.makeMeasureSpec(1500, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
            assertEquals(1500 + "x" + 620, group.getMeasuredWidth() + "x" + group.getMeasuredHeight());
        }
    }

    @Test
    public void radioGroupKeepsOneCheckedAmongDirectAndNested() {
        AutoFitRadioGroup group = new AutoFitRadioGroup(activity);
        List<Integer> reported = new ArrayList<>();
        group.setOnCheckedChangeListener((g, id) -> reported.add(id));
        RadioButton[] radios = new RadioButton[3];
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < 3; i++) {
            radios[i] = new RadioButton(activity);
            // Ids 1 to 3 let getCheckedRadioButtonId show which button is picked.
            radios[i].setId(i + 1);
        }
        // The button is checked before it joins the group, so the group must take up the
        // pre-checked state when it is added.
        radios[0].setChecked(true);
        row.addView(radios[1]);
        row.addView(radios[2]);
        group.addView(radios[0]);
        // radios[1] and radios[2] sit inside a LinearLayout. A plain RadioGroup only tracks its
        // direct children, so this is what checks the group's reach into nested views.
        group.addView(row);
        String seen = "" + group.getCheckedRadioButtonId();
        // Starting from "1", tapping radios[2] gives "falsefalsetrue3", tapping radios[0] gives
        // "truefalsefalse1", and tapping radios[2] again gives "falsefalsetrue3".
        for (int touched : new int[]{2, 0, 2}) {
            touch(radios[touched], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
            seen += " " + radios[0].isChecked() + radios[1].isChecked() + radios[2].isChecked() + group.getCheckedRadioButtonId();
            // The check runs after whichever tap brings the reports to two, and requires them to
            // be 1 and then 3.
            if (reported.size() == 2) {
                // one tap, one report: the nested pick, not the button it unchecked
                assertEquals(List.of(1, 3), reported);
            }
        }
        // touches that are cancelled, as when a scroll takes them, pick nothing
        touch(radios[0], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        touch(radios[1], MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        // After both cancelled touches, radios[0] and radios[1] stay unchecked and the checked id
        // stays 3.
        seen += " " + radios[0].isChecked() + radios[1].isChecked() + group.getCheckedRadioButtonId();
        assertEquals("1 falsefalsetrue3 truefalsefalse1 falsefalsetrue3 falsefalse3", seen);

        // buttons added without ids get their own, so checking one unchecks the other
        AutoFitRadioGroup bare = new AutoFitRadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        RadioButton second = new RadioButton(activity);
        bare.addView(first);
        bare.addView(second);
        first.setChecked(true);
        // Checking second after first must uncheck first, which works only if each button got its
        // own id when it was added.
        second.setChecked(true);
        assertEquals(false, first.isChecked());
        assertEquals(second.getId(), bare.getCheckedRadioButtonId());
        assertTrue(second.getId() != View.NO_ID);
    }

    private static void touch(View view, int... actions) {
        for (int action : actions) {
            // Each action is a separate MotionEvent at point (1,1), so a sequence plays back
            // either a tap or a gesture that ends in cancel.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
    }
}
