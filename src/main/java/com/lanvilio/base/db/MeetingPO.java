/*
 * Declares the meeting table's columns as public Column fields. BasePO finds these fields by
 * reflection to build the CREATE TABLE statement, the ContentValues of an insert and the object
 * for each queried row, so each MeetingPO holds the values of one row.
 */
package com.lanvilio.base.db;

import com.lanvilio.base.db.base.BasePO;
import com.lanvilio.base.db.base.Column;

/**
 * A meeting stored for its calendar reminder (table "meeting"). The columns mirror the fields of
 * the meeting bean; alarmTime is the time the calendar event fires, which the alarm receiver looks
 * the meetings up by.
 */
public class MeetingPO extends BasePO {
    /**
     * Used by YlDbHelper as the table name in every statement and as the key of its created-table
     * set. Being static and not a Column, it is not itself a column.
     */
    public static final String TABLE_NAME = "meeting";

    /**
     * The string given to each Column, not the field name, is the SQL column name. A column added
     * or renamed here is absent from a table already on the device until the schema version
     * changes, because CREATE TABLE IF NOT EXISTS leaves an existing table as it is.
     */
    public final Column<String> meetingId = new Column<>("meetingId", String.class);
    public final Column<Boolean> hasData = new Column<>("hasData", Boolean.class);
    public final Column<String> scheduleId = new Column<>("scheduleId", String.class);
    public final Column<Long> alarmTime = new Column<>("alarmTime", Long.class);
    public final Column<Long> timeBegin = new Column<>("timeBegin", Long.class);
    public final Column<Long> timeEnd = new Column<>("timeEnd", Long.class);
    public final Column<String> subject = new Column<>("subject", String.class);
    public final Column<String> number = new Column<>("number", String.class);
    public final Column<String> focusUri = new Column<>("focusUri", String.class);
    public final Column<String> organizer = new Column<>("organizer", String.class);
    public final Column<String> attendePin = new Column<>("attendePin", String.class);
    public final Column<String> presenterPin = new Column<>("presenterPin", String.class);
    public final Column<Long> timeLastUpdate = new Column<>("timeLastUpdate", Long.class);
    public final Column<Integer> reminderMinutesBeforeStart = new Column<>("reminderMinutesBeforeStart", Integer.class);
    public final Column<Integer> creationMinutesBeforeStart = new Column<>("creationMinutesBeforeStart", Integer.class);
    /**
     * Booleans are stored as INTEGER 0 or 1 and read back as true for any non-zero value. An unset
     * one reads as false.
     */
    public final Column<Boolean> unread = new Column<>("unread", Boolean.class);
    public final Column<Boolean> ignoreShcedule = new Column<>("ignoreShcedule", Boolean.class);
    public final Column<String> id = new Column<>("id", String.class);
    public final Column<Integer> state = new Column<>("state", Integer.class);
    public final Column<String> address = new Column<>("address", String.class);
    public final Column<Boolean> expire = new Column<>("expire", Boolean.class);
    public final Column<Boolean> canJoin = new Column<>("canJoin", Boolean.class);
    public final Column<String> note = new Column<>("note", String.class);
    public final Column<Integer> dailyType = new Column<>("dailyType", Integer.class);
    public final Column<Integer> dayOfMonth = new Column<>("dayOfMonth", Integer.class);
    public final Column<Integer> dayOfWeek = new Column<>("dayOfWeek", Integer.class);
    /**
     * Stored as comma-joined TEXT, so {1, 3, 5} becomes "1,3,5". An empty array round-trips as an
     * empty array.
     */
    public final Column<int[]> daysOfWeeks = new Column<>("daysOfWeeks", int[].class);
    public final Column<Integer> dayOfWeekIndex = new Column<>("dayOfWeekIndex", Integer.class);
    public final Column<Integer> interval = new Column<>("interval", Integer.class);
    public final Column<Integer> monthOfYear = new Column<>("monthOfYear", Integer.class);
    public final Column<Integer> recurrenceRange = new Column<>("recurrenceRange", Integer.class);
    public final Column<Boolean> hasNoEndDate = new Column<>("hasNoEndDate", Boolean.class);
    public final Column<Integer> occurrences = new Column<>("occurrences", Integer.class);
    public final Column<String> rangeStartDate = new Column<>("rangeStartDate", String.class);
    public final Column<String> rangeEndDate = new Column<>("rangeEndDate", String.class);
    public final Column<String> titlePinyin = new Column<>("titlePinyin", String.class);
    public final Column<String> formatTime = new Column<>("formatTime", String.class);

    /**
     * Must stay public and take no arguments, because fromCursor creates one object per row
     * through newInstance.
     */
    public MeetingPO() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
