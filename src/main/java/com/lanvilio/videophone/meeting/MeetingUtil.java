/*
 * Turns meeting timestamps and recurrence fields into display text for the meeting list and the
 * meeting details. isToday and isTomorrow compare calendar days in the default time zone.
 * getSection uses them to choose a label prefix and always appends the date string from
 * formatSectionDate. getOccurrencesNote builds the range text first and then embeds it in a
 * pattern-specific template taken from app resources.
 */
package com.lanvilio.videophone.meeting;

import android.content.res.Resources;

import com.lanvilio.common.data.Meeting;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeetingUtil {

    /**
     * 判断是否今天
     */
    public static boolean isToday(long timeStamp) {
        // Two timestamps count as the same day only if the year and the day of the year both
        // match, so the same day number in another year is rejected.
        Calendar curCal = Calendar.getInstance();
        curCal.setTime(new Date());
        Calendar cmpCal = Calendar.getInstance();
        cmpCal.setTimeInMillis(timeStamp);
        return curCal.get(Calendar.YEAR) == cmpCal.get(Calendar.YEAR) && curCal.get(Calendar.DAY_OF_YEAR) == cmpCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否明天
     */
    public static boolean isTomorrow(long timeStamp) {
        Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.setTime(new Date());
        // Adding to DAY_OF_YEAR rolls over into the next year. On the last day of a year, tomorrow
        // has the next year and day 1, and the year check still matches.
        tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
        Calendar cmpCal = Calendar.getInstance();
        cmpCal.setTimeInMillis(timeStamp);
        return tomorrowCal.get(Calendar.YEAR) == cmpCal.get(Calendar.YEAR) && tomorrowCal.get(Calendar.DAY_OF_YEAR) == cmpCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取会议列表中的section标题
     */
    public static String getSection(long timeStamp) {
        Resources res = MainApplication.getInstance().getResources();
        // Today and tomorrow get a localized label joined by a full-width comma ahead of the date.
        // Any other day shows the date alone.
        if (isToday(timeStamp)) {
            return res.getString(R.string.today) + "，" + formatSectionDate(res, timeStamp);
        } else if (isTomorrow(timeStamp)) {
            return res.getString(R.string.tomorrow) + "，" + formatSectionDate(res, timeStamp);
        } else {
            return formatSectionDate(res, timeStamp);
        }
    }

    public static String formatSectionDate(Resources resources, long startTimeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTimeStamp);
        String dayofWeekRes = "";
        // Maps each of the seven Calendar weekday constants to its resource string. dayofWeekRes
        // starts empty, so an unmatched value would leave the weekday text empty.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayofWeekRes = resources.getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dayofWeekRes = resources.getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dayofWeekRes = resources.getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayofWeekRes = resources.getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dayofWeekRes = resources.getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dayofWeekRes = resources.getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dayofWeekRes = resources.getString(R.string.saturday);
                break;
        }
        // Calendar.MONTH counts from zero, so 1 is added. For example, March is stored as 2 and
        // printed as 3, giving year/3/day followed by the weekday name.
        return String.format(Locale.getDefault(), "%d/%d/%d，%s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), dayofWeekRes);
    }

    /**
     * 获取会议详情中重复情况文字描述
     */
    public static String getOccurrencesNote(Meeting s, Resources res) {
        String recurDetail = "";
        String dateNote;
        // Range precedence: having no end date wins. A positive occurrence count comes next.
        // Otherwise the end date is used. A count of zero or less therefore falls through to the
        // end date.
        if (s.isHasNoEndDate()) {
            dateNote = res.getString(R.string.recurrence_range_no_end_date, s.getRangeStartDate());
        } else if (s.getOccurrences() > 0) {
            dateNote = res.getString(R.string.recurrence_range_count, s.getRangeStartDate(), s.getOccurrences());
        } else {
            dateNote = res.getString(R.string.recurrence_range_has_end_date, s.getRangeStartDate(), s.getRangeEndDate());
        }
        int interval = s.getInterval();
        // Each pattern value picks a template family. An interval of 1 uses the "one" variant,
        // which takes no interval argument. A pattern outside 1 to 6 leaves recurDetail empty.
        switch (s.getPattern()) {
            case 1:
                if (interval == 1) {
                    recurDetail = res.getString(R.string.recurrence_one_daily_type_one_tip, dateNote);
                } else {
                    recurDetail = res.getString(R.string.recurrence_daily_type_one_tip, interval, dateNote);
                }
                break;
            case 2:
                String daysStr = "";
                int[] dayOfWeeks = s.getDaysOfWeeks();
                // Joins the weekday names with "、", leaving no separator after the last one, so
                // three days give a、b、c. An empty array gives an empty string.
                for (int i = 0; i < dayOfWeeks.length; i++) {
                    String dayOfWeekNote = TimeUtils.getRecurrenceDayOfWeek(res, dayOfWeeks[i]);
                    if (i == dayOfWeeks.length - 1) {
                        daysStr += dayOfWeekNote;
                    } else {
                        daysStr += dayOfWeekNote + "、";
                    }
                }
                if (interval == 1) {
                    recurDetail = res.getString(R.string.recurrence_one_weekly_tip, daysStr, dateNote);
                } else {
                    recurDetail = res.getString(R.string.recurrence_weekly_tip, interval, daysStr, dateNote);
                }
                break;
            case 3:
                if (interval == 1) {
                    // A day of the month of -1 selects the "last" templates, which take no day
                    // number. Any other value is printed as given.
                    if (s.getDayOfMonth() == -1) {
                        recurDetail = res.getString(R.string.recurrence_one_month_last_one_tip, dateNote);
                    } else {
                        recurDetail = res.getString(R.string.recurrence_one_month_type_one_tip, s.getDayOfMonth(), dateNote);
                    }

                } else {
                    if (s.getDayOfMonth() == -1) {
                        recurDetail = res.getString(R.string.recurrence_month_last_one_tip, interval, dateNote);
                    } else {
                        recurDetail = res.getString(R.string.recurrence_month_type_one_tip, interval, s.getDayOfMonth(), dateNote);
                    }
                }
                break;
            case 4:
                if (interval == 1) {
                    if (s.getDayOfWeekIndex() == -1) {
                        // Patterns 4 and 6 read only the first entry of getDaysOfWeeks, so that
                        // array must have at least one element. A day-of-week index of -1 selects
                        // the "last" templates.
                        recurDetail = res.getString(R.string.recurrence_one_month_last_two_tip, TimeUtils.getRecurrenceDayOfWeek(res, s.getDaysOfWeeks()[0]), dateNote);
                    } else {
                        recurDetail = res.getString(R.string.recurrence_one_month_type_two_tip, s.getDayOfWeekIndex(), TimeUtils.getRecurrenceDayOfWeek(res, s.getDaysOfWeeks()[0]), dateNote);
                    }
                } else {
                    if (s.getDayOfWeekIndex() == -1) {
                        recurDetail = res.getString(R.string.recurrence_month_last_two_tip, interval, TimeUtils.getRecurrenceDayOfWeek(res, s.getDaysOfWeeks()[0]), dateNote);
                    } else {
                        recurDetail = res.getString(R.string.recurrence_month_type_two_tip, interval, s.getDayOfWeekIndex(), TimeUtils.getRecurrenceDayOfWeek(res, s.getDaysOfWeeks()[0]), dateNote);
                    }
                }
                break;
            case 5:
                if (interval == 1) {
                    if (s.getDayOfMonth() == -1) {
                        recurDetail = res.getString(R.string.recurrence_one_year_last_one_tip, TimeUtils.getRecurrenceMonthOfYear(res, s.getMonthOfYear()), dateNote);
                    } else {
                        recurDetail = res.getString(R.string.recurrence_one_year_type_one_tip, TimeUtils.getRecurrenceMonthOfYear(res, s.getMonthOfYear()), s.getDayOfMonth(), dateNote);
                    }
                } else {
                    if (s.getDayOfMonth() == -1) {
                        recurDetail = res.getString(R.string.recurrence_year_last_one_tip, interval, TimeUtils.getRecurrenceMonthOfYear(res, s.getMonthOfYear()), dateNote);
                    } else {
                        recurDetail = res.getString(R.string.recurrence_year_type_one_tip, interval, TimeUtils.getRecurrenceMonthOfYear(res, s.getMonthOfYear()), s.getDayOfMonth(), dateNote);
                    }
                }
                break;
            case 6:
                if (interval == 1) {
                    recurDetail = res.getString(R.string.recurrence_one_year_type_two_tip, TimeUtils.getRecurrenceMonthOfYear(res, s.getMonthOfYear()), s.getDayOfWeekIndex(), TimeUtils.getRecurrenceDayOfWeek(res, s.getDaysOfWeeks()[0]), dateNote);
                } else {
                    recurDetail = res.getString(R.string.recurrence_year_type_two_tip, interval, TimeUtils.getRecurrenceMonthOfYear(res, s.getMonthOfYear()), s.getDayOfWeekIndex(), TimeUtils.getRecurrenceDayOfWeek(res, s.getDaysOfWeeks()[0]), dateNote);
                }
                break;
        }
        // Returns the formatted text, or an empty string when no case matched.
        return recurDetail;
    }
}
