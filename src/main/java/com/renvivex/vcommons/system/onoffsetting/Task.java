/*
 * Holds one scheduled on/off task: group, three seven-character day strings, startup and shutdown
 * times, an enabled flag and three text fields. A task is read from a database cursor row by fixed
 * column positions, or created with defaults. INVALID_TIME (-1) marks unset ids, groups, hours and
 * minutes. toString prints every field on one line.
 */
package com.renvivex.vcommons.system.onoffsetting;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Calendar;

public class Task implements Serializable {
    /** default */
    private static final long serialVersionUID = 1L;

    public int id;

    public int groupId;

    /**
     * Used as the starting value for all three day strings when a task is not read from a cursor.
     */
    private static final String DEFAULT_INVALID_DAYS = "0000000";

    /** invalid for hour and minute */
    public static final int INVALID_TIME = -1;

    public String daysOfWeek;
    public String startupDays;
    public String shutdownDays;

    /**
     * Hour in 24 hour format [0-23]
     */
    public int startupHour;

    /**
     * Minute in 60 minute format [0-59]
     */
    public int startupMinute;

    public int shutdownHour;
    public int shutdownMinute;

    public boolean enabled;

    public String message;

    public String command;

    public String forceChannel;

    /**
     * @param creator
     *            a database's cursor
     */
    public Task(Cursor creator) {

        // The cursor must already be on a row; columns follow a fixed order: 0 id, 1 group, 2–4
        // day strings, 5–6 startup time, 7–8 shutdown time, 9 message, 10 command, 11 enabled, 12
        // forceChannel.
        id = creator.getInt(0);

        groupId = creator.getInt(1);

        startupHour = creator.getInt(5);
        startupMinute = creator.getInt(6);

        shutdownHour = creator.getInt(7);
        shutdownMinute = creator.getInt(8);

        daysOfWeek = creator.getString(2);
        startupDays = creator.getString(3);
        shutdownDays = creator.getString(4);
        // Only the value 1 counts as enabled; 0, 2 or any other number gives false.
        enabled = creator.getInt(11) == 1;

        message = creator.getString(9);
        command = creator.getString(10);
        forceChannel = creator.getString(12);
    }

    /**
     * @param groupId
     *            a id of task's group
     */
    public Task(int groupId) {
        // The id reuses -1 to show the task has no row id yet.
        id = INVALID_TIME;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        this.groupId = groupId;

        // Startup defaults to the current local time: a task created at 14:05 gets startupHour 14
        // and startupMinute 5, while the shutdown time stays unset.
        startupHour = c.get(Calendar.HOUR_OF_DAY);
        startupMinute = c.get(Calendar.MINUTE);

        shutdownHour = INVALID_TIME;
        shutdownMinute = INVALID_TIME;

        daysOfWeek = DEFAULT_INVALID_DAYS;
        startupDays = DEFAULT_INVALID_DAYS;
        shutdownDays = DEFAULT_INVALID_DAYS;
        enabled = true;

        message = "";
        command = "";
        forceChannel = "";
    }

    /**
     * Every numeric field is -1 and the task is disabled, unlike the group constructor, which
     * enables the task and sets a startup time.
     */
    public Task() {
        id = INVALID_TIME;

        groupId = INVALID_TIME;

        startupHour = INVALID_TIME;
        startupMinute = INVALID_TIME;

        shutdownHour = INVALID_TIME;
        shutdownMinute = INVALID_TIME;

        daysOfWeek = DEFAULT_INVALID_DAYS;
        startupDays = DEFAULT_INVALID_DAYS;
        shutdownDays = DEFAULT_INVALID_DAYS;
        enabled = false;

        message = "";
        command = "";
        forceChannel = "";
    }

    /**
     * Null strings from the cursor constructor print as "null".
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("ID: ").append(id).append(" ");
        builder.append("GROUP_ID: ").append(groupId).append(" ");

        builder.append("DAYS: ").append(daysOfWeek).append(" ");
        builder.append("STARTUP_DAYS: ").append(startupDays).append(" ");
        builder.append("SHUTDOWN_DAYS: ").append(shutdownDays).append(" ");

        builder.append("STARTUP_HOUR: ").append(startupHour).append(" ");
        builder.append("STARTUP_MINUTE: ").append(startupMinute).append(" ");

        builder.append("SHUTDOWN_HOUR: ").append(shutdownHour).append(" ");
        builder.append("SHUTDOWN_MINUTE: ").append(shutdownMinute).append(" ");

        builder.append("ENABLED: ").append(enabled).append(" ");

        builder.append("MESSAGE: ").append(message).append(" ");
        builder.append("COMMAND: ").append(command).append(" ");
        builder.append("FORCE_CHANNEL_NAME: ").append(forceChannel);

        return builder.toString();
    }
}
