/*
 * Runs TouchTestActivity with the ShadowPanelConnection and ShadowPanelRequest shadows and a
 * TouchPanel whose standards and signals each test sets before opening the screen. The tests read
 * the shown item values, the result text, the report files saved under ByteUtils' reportDir, and
 * the reports the panel received. They cover the HX and FCT tests started by a click, the result
 * and close buttons, and a run started by another app's intent, which ends in a completion
 * broadcast. Singletons are reset before and after each test, so each screen connects afresh.
 */
package com.renvivex.touchservice.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvivex.touchservice.AppTestSupport;
import com.renvivex.touchservice.R;
import com.renvivex.touchservice.helper.ByteUtils;
import com.renvivex.touchservice.operator.TouchOperator;
import com.renvivex.touchservice.stubs.ShadowPanelConnection;
import com.renvivex.touchservice.stubs.ShadowPanelRequest;
import com.renvivex.touchservice.stubs.TouchPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPanelConnection.class, ShadowPanelRequest.class})
public class TouchTestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void hxTestReadsStandardsAndChannelsAndReportsFailingOnes() throws Exception {
        TouchPanel panel = TouchPanel.hx();
        for (int i = 0; i < 6; i++) {
            panel.standards[i].lightEnd = 60; // 60 lights a channel, 55 per read: 2 reads a round
        }
        panel.signals[3] = 30;   // ADC T1-1: 120 is under its low bound 200
        panel.signals[17] = 250; // AGC T2-1, the last one read: 1000 is over its high bound 800
        Activity activity = open(panel, null);
        activity.findViewById(R.id.start_test_button).performClick();
        // Item 6 is read last, so once it shows NG the whole run has finished.
        AppTestSupport.await(() -> "NG".equals(items(activity).get(6)));

        // Exactly two rows fail, one for each channel whose signal was pushed out of bounds above.
        assertEquals(Arrays.asList("PASS", "PASS", "PASS", "NG", "PASS", "PASS", "NG"), items(activity));
        assertArrayEquals(new byte[]{(byte) 0xA2, 0x09}, Arrays.copyOfRange(panel.reports.get(0), 1, 3));
        int[] reads = new int[18];
        int standards = 0;
        // A report with 0xA5 at byte 1 is tallied by the channel index at byte 5; a report with
        // 0xA8 at byte 1 is counted on its own.
        for (byte[] report : panel.reports) {
            if (report[1] == (byte) 0xA5) reads[report[5]]++;
            if (report[1] == (byte) 0xA8) standards++;
        }
        // Six such reports, the number of standards set above.
        assertEquals(6, standards);
        // 20 rounds for ADC, 1 for AGC
        assertArrayEquals(new int[]{40, 40, 40, 40, 40, 40, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2}, reads);
        String text = result(activity);
        assertTrue(text, text.startsWith("ADC(T1-1):标准(下界:200,上界:900,波动值:40)\n*000 = 120,120,000"));
        assertTrue(text, text.contains("\nAGC(T2-1):标准(下界:100,上界:800)\n*000 = 1000"));
        // Splitting on "(T" finds two headers, so only the two failing channels are written out.
        assertEquals(2, text.split("\\(T").length - 1);
        // ByteUtils fixes its folder when first loaded: Robolectric gives each test a new storage root
        File reports = new File((String) ReflectionHelpers.getStaticField(ByteUtils.class, "reportDir"));
        assertEquals("touch_error_reports", reports.getName());
        assertTrue(saved(reports, text));

        // mended panel, second run on the same screen: nothing of the first run stays
        panel.signals[3] = panel.signals[17] = 120;
        activity.findViewById(R.id.start_test_button).performClick();
        AppTestSupport.await(() -> items(activity).equals(Collections.nCopies(7, "PASS")));
        // An empty result text shows that the first run's failures were cleared.
        assertEquals("", result(activity));
    }

    @Test
    public void fctTestChecksLightScansAgainstThePanelsPoints() throws Exception {
        TouchPanel panel = TouchPanel.fct();
        // This standard appears in the result text as low 50, high 220 and fluctuation 30; the
        // default standard shows as low 60, high 200.
        panel.standards[4] = TouchPanel.standard(0, 0, 50, 220, 30, 0, 0);
        panel.signals[4] = 250; // segment T1-1 over its high bound 220
        Activity activity = open(panel, null);
        activity.findViewById(R.id.start_test_button).performClick();
        // the points, 20 scans, then the closing ping: all empty reports
        AppTestSupport.await(() -> panel.reports.stream().filter(r -> Arrays.equals(r, new byte[64])).count() == 22);

        // Only the row for segment 4 fails.
        assertEquals(Arrays.asList("PASS", "PASS", "PASS", "PASS", "NG", "PASS"), items(activity));
        String text = result(activity);
        assertTrue(text, text.startsWith("Standard:\nlow:60 ,high:200 ,fluctuation:30\n"));
        assertTrue(text, text.contains("\nlow:50 ,high:220 ,fluctuation:30\n"));
        // the 43 signals of segment 4 (40 lights of A plus offset 3), and no other
        assertTrue(text, text.contains("\nError Signal:\nT1-1(000->000):[250,250]  |  "));
        // Each error signal is written once as "T1-1(" and once as "):[", so both counts equal the
        // 43 signals.
        assertEquals(43, text.split("T1-1\\(").length - 1);
        assertEquals(43, text.split("\\):\\[").length - 1);
        File reports = new File((String) ReflectionHelpers.getStaticField(ByteUtils.class, "reportDir"));
        assertTrue(saved(reports, text));
    }

    @Test
    public void resultButtonTogglesResultsAndCloseFinishes() {
        Activity activity = open(TouchPanel.fct(), null);
        // The same button shows and hides the results and swaps its label between the show and
        // hide strings.
        Button show = activity.findViewById(R.id.show_result_button);
        View results = activity.findViewById(R.id.result_scrollview);
        show.performClick();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(app.getString(R.string.touchtest_result_button_hide), show.getText().toString());
        show.performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(app.getString(R.string.touchtest_result_button_show), show.getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherAppStartsTheTestAndGetsTheResult() {
        TouchPanel panel = TouchPanel.hx();
        for (int i = 0; i < 6; i++) {
            panel.standards[i].lightEnd = 60;
        }
        // every ADC channel passes, the last AGC channel read does not: the whole test fails
        panel.signals[17] = 250;
        panel.attach(app);
        AppTestSupport.settle(2);
        // an earlier screen let the panel go: this one connects again
        TouchOperator.getInstance().stopConnection();
        // The action must resolve to TouchTestActivity inside this app for another app to reach
        // it.
        Intent start = new Intent("com.renvivex.intent.action.START_TOUCH_TEST").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(start, 0);
        assertEquals(TouchTestActivity.class.getName(), found.get(0).activityInfo.name);

        // No panel is passed because the one attached above is still in place. The start intent
        // alone begins the run, with no click.
        Activity activity = open(null, start);
        // The activity finishes itself once the run completes.
        AppTestSupport.await(activity::isFinishing);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent done = sent.get(sent.size() - 1);
        assertEquals("com.renvivex.intent.action.TOUCH_TEST_COMPLETED", done.getAction());
        // The default is true, so the assertion passes only if the broadcast carries an explicit
        // false.
        assertFalse(done.getBooleanExtra("result", true));
        // The items can still be read after finish, and they show the single AGC failure.
        assertEquals(Arrays.asList("PASS", "PASS", "PASS", "PASS", "PASS", "PASS", "NG"), items(activity));
    }

    private Activity open(TouchPanel panel, Intent intent) {
        if (panel != null) {
            // The panel is attached before the activity is built, so it is already present when
            // the screen starts.
            panel.attach(app);
        }
        Activity activity = Robolectric.buildActivity(TouchTestActivity.class, intent).setup().get();
        AppTestSupport.settle(2);
        return activity;
    }

    /** The shown items' values, top to bottom. */
    private static List<String> items(Activity activity) {
        ViewGroup rows = activity.findViewById(R.id.test_items);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Hidden rows are skipped, so the list's length counts only the items this test type
            // shows.
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
                values.add(((TextView) rows.getChildAt(i).findViewById(R.id.progress_value_textview)).getText().toString());
            }
        }
        return values;
    }

    private static String result(Activity activity) {
        // The scroll view's first child is the TextView that holds the result text.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.result_scrollview)).getChildAt(0)).getText().toString();
    }

    /** Whether a report in the folder holds the text, written in the default charset as the app writes it. */
    private static boolean saved(File folder, String text) throws Exception {
        for (File file : folder.listFiles()) {
            // String.getBytes uses the default charset, the same one the app's report files are
            // compared in.
            if (Arrays.equals(text.getBytes(), Files.readAllBytes(file.toPath()))) {
                return true;
            }
        }
        return false;
    }
}
