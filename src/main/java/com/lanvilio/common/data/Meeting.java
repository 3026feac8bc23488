/*
 * Holds one scheduled meeting: plain fields with getters and setters, a Parcelable form that
 * writes and reads every field in one fixed order, and helpers that turn the start and end times
 * into display strings. The helpers take the device's default locale and time zone, and same-day
 * checks compare yyyyMMdd integers taken from a Calendar. Identity rests on the id field alone, so
 * equals and hashCode ignore every other field, including times and title.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scheduled meeting (one occurrence of a series when scheduledId is set). Times are epoch
 * milliseconds. state: 0 in progress, 1 not started, 2 ended. pattern: 0 none, 1 daily, 2 weekly,
 * 3 monthly by day, 4 monthly by weekday, 5 yearly by day, 6 yearly by weekday; dayOfMonth -1 is the
 * last day. rangeStartDate/rangeEndDate are the series range as text ("yyyy-MM-dd"). id is
 * meetingId + scheduledId, the key of the calendar event and alarm records.
 */
public class Meeting implements Parcelable {
    private String meetingId;
    private String scheduledId;
    /**
     * This class never builds id from meetingId and scheduledId; whatever setId stores is the only
     * thing equals and hashCode look at.
     */
    private String id;
    private String title;
    private String titlePinyin;
    private String number;
    private String foucusUri;
    private String organizer;
    private String attendePin;
    private String presenterPin;
    private String address;
    private String note;
    /**
     * getMeetNowStyleTime treats a startTime of zero or less as unset, while getFormatTime and
     * formatDetailTime format whatever value is here.
     */
    private long startTime;
    private long endTime;
    private long lastUpdateTime;
    private int state;
    private int reminderMinutesBeforeStart;
    private int creationMinutesBeforeStart;
    private int pattern;
    private int interval;
    private int dayOfMonth;
    private int dayOfWeekIndex;
    private int monthOfYear;
    private int occurrences;
    private int dailyType;
    private int dayOfWeek;
    private int recurrenceRange;
    /**
     * Starts as an empty array rather than null, so a new meeting parcels an empty array; a null
     * passed to setDaysOfWeeks is carried through the parcel as null.
     */
    private int[] daysOfWeeks = new int[0];
    /**
     * Starts empty rather than null; setMemberList can still store null, and writeTypedList then
     * writes a null marker that createTypedArrayList reads back as null.
     */
    private List<MeetingMember> memberList = new ArrayList<>();
    private boolean hasData;
    private boolean isNew;
    private boolean ignoreRemind;
    private boolean expire;
    private boolean canJoin;
    private boolean hasNoEndDate;
    private String rangeStartDate;
    private String rangeEndDate;

    public Meeting() {
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getScheduledId() {
        return scheduledId;
    }

    public void setScheduledId(String scheduledId) {
        this.scheduledId = scheduledId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlePinyin() {
        return titlePinyin;
    }

    public void setTitlePinyin(String titlePinyin) {
        this.titlePinyin = titlePinyin;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFoucusUri() {
        return foucusUri;
    }

    public void setFoucusUri(String foucusUri) {
        this.foucusUri = foucusUri;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getAttendePin() {
        return attendePin;
    }

    public void setAttendePin(String attendePin) {
        this.attendePin = attendePin;
    }

    public String getPresenterPin() {
        return presenterPin;
    }

    public void setPresenterPin(String presenterPin) {
        this.presenterPin = presenterPin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getReminderMinutesBeforeStart() {
        return reminderMinutesBeforeStart;
    }

    public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
        this.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
    }

    public int getCreationMinutesBeforeStart() {
        return creationMinutesBeforeStart;
    }

    public void setCreationMinutesBeforeStart(int creationMinutesBeforeStart) {
        this.creationMinutesBeforeStart = creationMinutesBeforeStart;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getDayOfWeekIndex() {
        return dayOfWeekIndex;
    }

    public void setDayOfWeekIndex(int dayOfWeekIndex) {
        this.dayOfWeekIndex = dayOfWeekIndex;
    }

    public int getMonthOfYear() {
        return monthOfYear;
    }

    public void setMonthOfYear(int monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public int getDailyType() {
        return dailyType;
    }

    public void setDailyType(int dailyType) {
        this.dailyType = dailyType;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getRecurrenceRange() {
        return recurrenceRange;
    }

    public void setRecurrenceRange(int recurrenceRange) {
        this.recurrenceRange = recurrenceRange;
    }

    public int[] getDaysOfWeeks() {
        return daysOfWeeks;
    }

    public void setDaysOfWeeks(int[] daysOfWeeks) {
        // Keeps the caller's array itself, so later changes to that array show up in this meeting.
        this.daysOfWeeks = daysOfWeeks;
    }

    public List<MeetingMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MeetingMember> memberList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up in
        // this meeting.
        this.memberList = memberList;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isIgnoreRemind() {
        return ignoreRemind;
    }

    public void setIgnoreRemind(boolean ignoreRemind) {
        this.ignoreRemind = ignoreRemind;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public boolean isCanJoin() {
        return canJoin;
    }

    public void setCanJoin(boolean canJoin) {
        this.canJoin = canJoin;
    }

    public boolean isHasNoEndDate() {
        return hasNoEndDate;
    }

    public void setHasNoEndDate(boolean hasNoEndDate) {
        this.hasNoEndDate = hasNoEndDate;
    }

    public String getRangeStartDate() {
        return rangeStartDate;
    }

    public void setRangeStartDate(String rangeStartDate) {
        this.rangeStartDate = rangeStartDate;
    }

    public String getRangeEndDate() {
        return rangeEndDate;
    }

    public void setRangeEndDate(String rangeEndDate) {
        this.rangeEndDate = rangeEndDate;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A field added to one method
     * but not the other, or placed at a different position, shifts every later read onto the wrong
     * bytes.
     */
    protected Meeting(Parcel in) {
        meetingId = in.readString();
        scheduledId = in.readString();
        id = in.readString();
        title = in.readString();
        titlePinyin = in.readString();
        number = in.readString();
        foucusUri = in.readString();
        organizer = in.readString();
        attendePin = in.readString();
        presenterPin = in.readString();
        address = in.readString();
        note = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        lastUpdateTime = in.readLong();
        state = in.readInt();
        reminderMinutesBeforeStart = in.readInt();
        creationMinutesBeforeStart = in.readInt();
        pattern = in.readInt();
        interval = in.readInt();
        dayOfMonth = in.readInt();
        dayOfWeekIndex = in.readInt();
        monthOfYear = in.readInt();
        occurrences = in.readInt();
        dailyType = in.readInt();
        dayOfWeek = in.readInt();
        recurrenceRange = in.readInt();
        // createIntArray returns a new array, or null when a null array was written.
        daysOfWeeks = in.createIntArray();
        memberList = in.createTypedArrayList(MeetingMember.CREATOR);
        // Booleans travel as single bytes; any non-zero byte reads back as true.
        hasData = in.readByte() != 0;
        isNew = in.readByte() != 0;
        ignoreRemind = in.readByte() != 0;
        expire = in.readByte() != 0;
        canJoin = in.readByte() != 0;
        hasNoEndDate = in.readByte() != 0;
        rangeStartDate = in.readString();
        rangeEndDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor reads back step by step.
        dest.writeString(meetingId);
        dest.writeString(scheduledId);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(titlePinyin);
        dest.writeString(number);
        dest.writeString(foucusUri);
        dest.writeString(organizer);
        dest.writeString(attendePin);
        dest.writeString(presenterPin);
        dest.writeString(address);
        dest.writeString(note);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(state);
        dest.writeInt(reminderMinutesBeforeStart);
        dest.writeInt(creationMinutesBeforeStart);
        dest.writeInt(pattern);
        dest.writeInt(interval);
        dest.writeInt(dayOfMonth);
        dest.writeInt(dayOfWeekIndex);
        dest.writeInt(monthOfYear);
        dest.writeInt(occurrences);
        dest.writeInt(dailyType);
        dest.writeInt(dayOfWeek);
        dest.writeInt(recurrenceRange);
        dest.writeIntArray(daysOfWeeks);
        dest.writeTypedList(memberList);
        dest.writeByte((byte) (hasData ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (ignoreRemind ? 1 : 0));
        dest.writeByte((byte) (expire ? 1 : 0));
        dest.writeByte((byte) (canJoin ? 1 : 0));
        dest.writeByte((byte) (hasNoEndDate ? 1 : 0));
        dest.writeString(rangeStartDate);
        dest.writeString(rangeEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds a Meeting from a parcel through this field, which calls the Parcel
     * constructor.
     */
    public static final Creator<Meeting> CREATOR = new Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel in) {
            return new Meeting(in);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };

    /**
     * Builds a new formatter on every call, so no formatter instance is ever shared between
     * threads. Text comes out in the default locale and default time zone.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Start and end time of day, e.g. "09:30-10:30"; the end carries its date when the meeting
     * ends on another day.
     */
    public String getFormatTime() {
        // Compares the calendar days of the two times. For example, a start at 2024-05-21 23:00
        // and an end at 2024-05-22 01:00 give 20240521 and 20240522, so the result is "23:00-05-22
        // 01:00".
        String end = getDay(endTime) == getDay(startTime) ? format("HH:mm", endTime) : format("MM-dd HH:mm", endTime);
        return format("HH:mm", startTime) + "-" + end;
    }

    /**
     * The style of the meet-now card: the date, then the time span, e.g. "05-21 09:30-10:30".
     */
    public String getMeetNowStyleTime() {
        // Without this guard an unset start would be formatted as a date near the epoch.
        if (startTime <= 0) {
            return "";
        }
        return format("MM-dd", startTime) + " " + getFormatTime();
    }

    /**
     * Full date and time span, e.g. "2024-05-21 09:30-10:30", for details, alarms and calendar
     * events.
     */
    public String formatDetailTime() {
        // Has no guard for an unset startTime, unlike getMeetNowStyleTime, so a zero start is
        // formatted as a date near the epoch in the local zone.
        return format("yyyy-MM-dd", startTime) + " " + getFormatTime();
    }

    /**
     * The start day as yyyyMMdd, so two meetings of the same day compare equal.
     */
    public int getDay() {
        return getDay(startTime);
    }

    private static int getDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Calendar.MONTH counts from 0, hence the +1. For example, 21 May 2024 gives 2024*10000 +
        // 5*100 + 21 = 20240521. The day is taken in the default time zone, so two times fall on
        // the same day only by local date.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Two meetings are the same when their ids (meetingId + scheduledId) are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Meeting)) {
            return false;
        }
        Meeting other = (Meeting) o;
        // Handles a null id on either side, so two meetings that both have a null id compare
        // equal.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Hashes only id, to stay consistent with equals when meetings are kept in hash sets or
        // maps.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only the identifying fields and times; pins, note, address and members are left
        // out.
        return "Meeting{meetingId=" + meetingId + ", scheduledId=" + scheduledId + ", title=" + title
                + ", number=" + number + ", start=" + startTime + ", end=" + endTime + ", state=" + state + "}";
    }
}
