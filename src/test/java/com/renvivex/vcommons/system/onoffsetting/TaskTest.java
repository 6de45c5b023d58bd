/*
 * Checks Task's three constructors through toString: from a cursor row, from a group id with the
 * startup set to now, and empty. The field order in toString is the order the cursor row must
 * follow.
 */
package com.renvivex.vcommons.system.onoffsetting;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test
    public void rowFromCursorNewTaskAtNowAndEmptyTask() {
        // The columns are named a to m, so the test passes only if Task reads them by position.
        // For example, 7 becomes ID, 8 and 30 the startup time, and 1 makes ENABLED true.
        MatrixCursor cursor = new MatrixCursor(new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m"});
        cursor.addRow(new Object[]{7, 2, "1111100", "1000000", "0100000", 8, 30, 18, 5, "msg", "cmd", 1, "hdmi"});
        cursor.addRow(new Object[]{8, 2, "", "", "", 0, 0, 0, 0, "", "", 2, ""});
        cursor.moveToFirst();
        assertEquals("ID: 7 GROUP_ID: 2 DAYS: 1111100 STARTUP_DAYS: 1000000 SHUTDOWN_DAYS: 0100000 STARTUP_HOUR: 8 "
                + "STARTUP_MINUTE: 30 SHUTDOWN_HOUR: 18 SHUTDOWN_MINUTE: 5 ENABLED: true MESSAGE: msg COMMAND: cmd "
                + "FORCE_CHANNEL_NAME: hdmi", new Task(cursor).toString());
        cursor.moveToNext();
        // An enabled column of 2 gives false, so enabled is not simply "non-zero".
        assertFalse(new Task(cursor).enabled);

        Task task = new Task(4);
        Calendar now = Calendar.getInstance();
        // The one-minute tolerance covers the clock ticking over between new Task(4) and reading
        // now.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), task.startupHour * 60 + task.startupMinute, 1);
        String days = "DAYS: 0000000 STARTUP_DAYS: 0000000 SHUTDOWN_DAYS: 0000000 STARTUP_HOUR: ";
        assertEquals("ID: -1 GROUP_ID: 4 " + days + task.startupHour + " STARTUP_MINUTE: " + task.startupMinute
                + " SHUTDOWN_HOUR: -1 SHUTDOWN_MINUTE: -1 ENABLED: true MESSAGE:  COMMAND:  FORCE_CHANNEL_NAME: ", task.toString());
        // The no-argument Task has group -1 and startup -1, and is disabled, unlike Task(4).
        assertEquals("ID: -1 GROUP_ID: -1 " + days + "-1 STARTUP_MINUTE: -1 SHUTDOWN_HOUR: -1 SHUTDOWN_MINUTE: -1 "
                + "ENABLED: false MESSAGE:  COMMAND:  FORCE_CHANNEL_NAME: ", new Task().toString());
    }
}
