/*
 * Each test step overrides a system property, then loads the class afresh through FreshVcommons so
 * the value is read again. Members are reached by reflection, because the fresh class is not the
 * compiled one this test names. This way properties set in one loop round never stay cached into
 * the next.
 */
package com.renvivex.vcommons.device;

import com.renvivex.vcommons.FreshVcommons;
import com.renvivex.vcommons.config.AppLists;
import com.renvivex.vcommons.util.ChipUtils;
import com.renvivex.vcommons.util.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowSystemProperties.override;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

/** DeviceInfo, ChipUtils, AppLists and LogUtils, each loaded afresh after its properties are set. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void brandChipScreenAndLoggingFromProperties() {
        // brands as ButtonActionExecutorTest picks them; the I3 series is "i3", "i3_e" or "i3_*"
        for (String flavor : new String[]{"i3_pro", "i30"}) {
            override("ro.cvte.flavor.name", flavor);
            // isI3Series is true for "i3_pro" and false for "i30", which only shares the prefix.
            assertEquals(flavor.equals("i3_pro"), callStaticMethod(FreshVcommons.load(DeviceInfo.class), "isI3Series"));
        }
        // The array holds pairs of an ro.cvte.ic value and the expected "chip screenDimension"
        // text. An empty value falls to "Other 4860".
        String[] cases = {"3288", "RK3288 4880", "3399", "RK3399 4880", "811", "HISI_V811 4860", "", "Other 4860"};
        for (int i = 0; i < cases.length; i += 2) {
            override("ro.cvte.ic", cases[i]);
            // ChipUtils and AppLists come from separate fresh loaders, so each one reads
            // ro.cvte.ic itself.
            assertEquals(cases[i + 1], callStaticMethod(FreshVcommons.load(ChipUtils.class), "getChipType") + " "
                    + getStaticField(FreshVcommons.load(AppLists.class), "screenDimension"));
        }
        for (String debug : new String[]{"false", "true"}) {
            override("persist.cvte.debug.mode", debug);
            // Clearing the log before each round keeps the count to this round's calls. With debug
            // "false" only the info line is kept (1); with "true" the verbose line is kept as well
            // (2).
            ShadowLog.clear();
            Class<?> log = FreshVcommons.load(LogUtils.class);
            callStaticMethod(log, "logVerbose", from(String.class, "T"), from(String.class, "v"));
            callStaticMethod(log, "logInfo", from(String.class, "T"), from(String.class, "i"));
            assertEquals(debug.equals("true") ? 2 : 1, ShadowLog.getLogsForTag("T").size());
        }
    }
}
