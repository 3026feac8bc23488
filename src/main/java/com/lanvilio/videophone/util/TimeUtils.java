/*
 * Turns millisecond timestamps and small integer codes into display text. Fixed-pattern helpers
 * format an instant in the default time zone, two switch tables map recurrence codes to localized
 * day and month names, and three relative formatters compare an instant with the current time to
 * choose between a time, "yesterday", a weekday name or a full date. getDuration splits a second
 * count into hours, minutes and seconds, using formatStr for zero-padding.
 */
package com.lanvilio.videophone.util;

import android.content.res.Resources;

import com.lanvilio.videophone.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 获取日期
     */
    public static String getDate(long l){
        // Formats date and time joined by "-" and keeps the part before it, giving the yyyy/MM/dd
        // portion.
        String date = new SimpleDateFormat("yyyy/MM/dd-HH:mm")
                .format(new Date(l));
        date = date.split("-")[0];
        return date;
    }

    /**
     * 获取时间
     */
    public static String getTime(long l){
        String date = new SimpleDateFormat("yyyy/MM/dd-HH:mm")
                .format(new Date(l));
        // Same combined format, keeping the part after "-", so the result is the HH:mm portion.
        date = date.split("-")[1];
        return date;
    }

    /**
     * yyyy-MM-dd-HH-mm-ss
     */
    public static String getFormatFileDeviceTime(long l){
        // Dash-separated digits only, suitable where a name must avoid slashes and colons.
        String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                .format(new Date(l));
        return date;
    }

    /**
     * yyyyMMddHHmmss
     */
    public static String getFormatFileLogTime(long l){
        String date = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault())
                .format(new Date(l));
        return date;
    }

    /**
     * 获取每周具体哪天
     * @param res
     * @param dayOfWeek 一周的哪一天
     * @return
     */
    public static String getRecurrenceDayOfWeek(Resources res, int dayOfWeek){
        // Codes 0 to 2 map to the every-day, weekday and weekend-day labels, 3 to 9 map to Sunday
        // through Saturday; any other code yields an empty string.
        String recurrenceDayOfWeek = "";
        switch (dayOfWeek) {
            case 0:
                recurrenceDayOfWeek = res.getString(R.string.day);
                break;
            case 1:
                recurrenceDayOfWeek = res.getString(R.string.weekday);
                break;
            case 2:
                recurrenceDayOfWeek = res.getString(R.string.weekendday);
                break;
            case 3:
                recurrenceDayOfWeek = res.getString(R.string.sunday);
                break;
            case 4:
                recurrenceDayOfWeek = res.getString(R.string.monday);
                break;
            case 5:
                recurrenceDayOfWeek = res.getString(R.string.tuesday);
                break;
            case 6:
                recurrenceDayOfWeek = res.getString(R.string.wednesday);
                break;
            case 7:
                recurrenceDayOfWeek = res.getString(R.string.thursday);
                break;
            case 8:
                recurrenceDayOfWeek = res.getString(R.string.friday);
                break;
            case 9:
                recurrenceDayOfWeek = res.getString(R.string.saturday);
                break;
        }
        return recurrenceDayOfWeek;
    }

    /**
     * 获取每年具体哪个月
     * @param res
     * @param monthOfYear 一年的哪一个月
     * @return
     */
    public static String getRecurrenceMonthOfYear(Resources res, int monthOfYear){
        // Months are 1-based here, 1 being January and 12 December; values outside 1 to 12 yield
        // an empty string.
        String recurrenceMonthOfYear = "";
        switch (monthOfYear) {
            case 1:
                recurrenceMonthOfYear = res.getString(R.string.january);
                break;
            case 2:
                recurrenceMonthOfYear = res.getString(R.string.february);
                break;
            case 3:
                recurrenceMonthOfYear = res.getString(R.string.march);
                break;
            case 4:
                recurrenceMonthOfYear = res.getString(R.string.april);
                break;
            case 5:
                recurrenceMonthOfYear = res.getString(R.string.may);
                break;
            case 6:
                recurrenceMonthOfYear = res.getString(R.string.june);
                break;
            case 7:
                recurrenceMonthOfYear = res.getString(R.string.july);
                break;
            case 8:
                recurrenceMonthOfYear = res.getString(R.string.august);
                break;
            case 9:
                recurrenceMonthOfYear = res.getString(R.string.september);
                break;
            case 10:
                recurrenceMonthOfYear = res.getString(R.string.october);
                break;
            case 11:
                recurrenceMonthOfYear = res.getString(R.string.november);
                break;
            case 12:
                recurrenceMonthOfYear = res.getString(R.string.december);
                break;
        }
        return recurrenceMonthOfYear;
    }

    // 同一天，则格式为“HH:MM:SS"
    // 昨天，则格式为“昨天 HH:MM:SS"
    // 同月且小于1周前，则格式为“周几 HH:MM:SS"
    // 同一年，则格式为“MM/DD HH:MM:SS"
    // 其他，则格式为“yyyy/MM/DD HH:MM:SS"
    public static String getFormatTimeStr(long dateMs, Resources res) {
        String showDate = "";
        // The current time is read once, so every comparison below uses the same "now".
        long now = new Date().getTime();

        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(dateMs);

        int nYear = old.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 before comparing with the current month or
        // printing.
        int nMonth = old.get(Calendar.MONTH) + 1; // 从 0 开始
        int nDate = old.get(Calendar.DAY_OF_MONTH);
        int nHour = old.get(Calendar.HOUR_OF_DAY);
        int nMin = old.get(Calendar.MINUTE);

        Calendar curr = Calendar.getInstance();
        curr.setTimeInMillis(now);
        // The seconds field is taken from the past instant, like the other printed fields.
        int nSec = old.get(Calendar.SECOND);

        // 相差是同一天
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == curr
                .get(Calendar.DAY_OF_YEAR)) {

            // The checks run in order and the first that holds returns, so a same-day instant
            // never reaches the yesterday or weekday branches.
            showDate = String.format("%02d:%02d:%02d", nHour, nMin, nSec);
            return showDate;
        }

        // 相差是昨天
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == curr
                .get(Calendar.DAY_OF_YEAR) - 1) {

            // Yesterday is found by day-of-year minus one within the same calendar year.
            showDate = String.format("%s %02d:%02d:%02d", res.getString(R.string.yesterday), nHour,
                    nMin,nSec);
            return showDate;
        }

        // 相差小于一周
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && nMonth == (curr.get(Calendar.MONTH) + 1)
                && old.get(Calendar.DAY_OF_YEAR) > curr
                .get(Calendar.DAY_OF_YEAR) - 7) {
            // Reached when the instant is in the current year and month with a day-of-year above
            // today's minus 7; with today at day 100, day 95 shows a weekday name while day 93
            // falls through to the month/day form.
            String week = "";
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the cases
            // below.
            int week_day = old.get(Calendar.DAY_OF_WEEK);
            switch (week_day) {
                case 1: {
                    week = res.getString(R.string.sunday);
                    break;
                }
                case 2: {
                    week = res.getString(R.string.monday);
                    break;
                }
                case 3: {
                    week = res.getString(R.string.tuesday);
                    break;
                }
                case 4: {
                    week = res.getString(R.string.wednesday);
                    break;
                }
                case 5: {
                    week = res.getString(R.string.thursday);
                    break;
                }
                case 6: {
                    week = res.getString(R.string.friday);
                    break;
                }
                case 7: {
                    week = res.getString(R.string.saturday);
                    break;
                }
                default:
                    break;
            }

            showDate = String.format("%s %02d:%02d:%02d", week, nHour, nMin, nSec);
            return showDate;
        }

        // 同一年
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)) {
            // Same year but outside the earlier cases prints month/day plus time without a year.
            showDate = String.format("%02d/%02d %02d:%02d:%02d", nMonth, nDate, nHour, nMin, nSec);
            return showDate;
        }
        // 不同年
        showDate = String.format("%4d/%02d/%02d %02d:%02d:%02d", nYear, nMonth, nDate, nHour, nMin,
                nSec);
        return showDate;
    }

    /**
     * Same cascade as getFormatTimeStr, but the yesterday and weekday cases return only the word,
     * and there is no separate same-year form: everything past the weekday check prints yyyy/MM/dd
     * without a time.
     */
    public static String getFormatTimeStr2(long dateMs, Resources res) {
        String showDate = "";
        long now = new Date().getTime();

        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(dateMs);

        int nYear = old.get(Calendar.YEAR);
        int nMonth = old.get(Calendar.MONTH) + 1; // 从 0 开始
        int nDate = old.get(Calendar.DAY_OF_MONTH);
        int nHour = old.get(Calendar.HOUR_OF_DAY);
        int nMin = old.get(Calendar.MINUTE);

        Calendar curr = Calendar.getInstance();
        curr.setTimeInMillis(now);
        int nSec = old.get(Calendar.SECOND);

        // 相差是同一天
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == curr
                .get(Calendar.DAY_OF_YEAR)) {
            // Only this branch passes the default locale explicitly to String.format.
            showDate = String.format(Locale.getDefault(), "%02d:%02d:%02d", nHour, nMin, nSec);
            return showDate;
        }

        // 相差是昨天
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == curr
                .get(Calendar.DAY_OF_YEAR) - 1) {
            showDate = String.format("%s", res.getString(R.string.yesterday));
            return showDate;
        }

        // 相差小于一周
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && nMonth == (curr.get(Calendar.MONTH) + 1)
                && old.get(Calendar.DAY_OF_YEAR) > curr
                .get(Calendar.DAY_OF_YEAR) - 7) {
            String week = "";
            int week_day = old.get(Calendar.DAY_OF_WEEK);
            switch (week_day) {
                case 1: {
                    week = res.getString(R.string.sunday);
                    break;
                }
                case 2: {
                    week = res.getString(R.string.monday);
                    break;
                }
                case 3: {
                    week = res.getString(R.string.tuesday);
                    break;
                }
                case 4: {
                    week = res.getString(R.string.wednesday);
                    break;
                }
                case 5: {
                    week = res.getString(R.string.thursday);
                    break;
                }
                case 6: {
                    week = res.getString(R.string.friday);
                    break;
                }
                case 7: {
                    week = res.getString(R.string.saturday);
                    break;
                }
                default:
                    break;
            }

            showDate = String.format("%s", week);
            return showDate;
        }

        // 既不是同一天，也不是上一周
        showDate = String.format("%4d/%02d/%02d", nYear, nMonth, nDate);
        return showDate;
    }

    // 今天、昨天、周几，同一年格式为“MM/DD"，其他格式为“yyyy/MM/DD"
    public static String getFormatDateStr(long dateMs, Resources res) {
        String showDate = "";
        long now = new Date().getTime();

        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(dateMs);

        int nYear = old.get(Calendar.YEAR);
        int nMonth = old.get(Calendar.MONTH) + 1; // 从 0 开始
        int nDate = old.get(Calendar.DAY_OF_MONTH);

        Calendar curr = Calendar.getInstance();
        curr.setTimeInMillis(now);

        // 相差是同一天
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == curr
                .get(Calendar.DAY_OF_YEAR)) {

            showDate = res.getString(R.string.today);
            return showDate;
        }

        // 相差是昨天
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && old.get(Calendar.DAY_OF_YEAR) == curr
                .get(Calendar.DAY_OF_YEAR) - 1) {

            showDate = res.getString(R.string.yesterday);
            return showDate;
        }

        // 相差小于一周
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)
                && nMonth == (curr.get(Calendar.MONTH) + 1)
                && old.get(Calendar.DAY_OF_YEAR) > curr
                .get(Calendar.DAY_OF_YEAR) - 7) {
            String week = "";
            int week_day = old.get(Calendar.DAY_OF_WEEK);
            switch (week_day) {
                case 1: {
                    week = res.getString(R.string.sunday);
                    break;
                }
                case 2: {
                    week = res.getString(R.string.monday);
                    break;
                }
                case 3: {
                    week = res.getString(R.string.tuesday);
                    break;
                }
                case 4: {
                    week = res.getString(R.string.wednesday);
                    break;
                }
                case 5: {
                    week = res.getString(R.string.thursday);
                    break;
                }
                case 6: {
                    week = res.getString(R.string.friday);
                    break;
                }
                case 7: {
                    week = res.getString(R.string.saturday);
                    break;
                }
                default:
                    break;
            }

            showDate = week;
            return showDate;
        }

        // 同一年
        if (old.get(Calendar.YEAR) == curr.get(Calendar.YEAR)) {
            showDate = String.format("%02d/%02d", nMonth, nDate);
            return showDate;
        }
        // 不同年
        showDate = String.format("%4d/%02d/%02d", nYear, nMonth, nDate);
        return showDate;
    }

    /**
     * 获取通话时长显示文本
     */
    public static String getDuration(Resources resources, int notifyDuration) {
        // Splits a second count into hours, minutes and seconds; 3725 gives 1, "02" and "05".
        // Hours are passed unpadded, minutes and seconds through formatStr.
        return resources.getString(R.string.talk_duration,
                notifyDuration / 3600, formatStr(notifyDuration % 3600 / 60),
                formatStr(notifyDuration % 60));
    }

    /**
     * 格式化时间字符串
     */
    public static String formatStr(int d) {
        // Pads values below 10 with one leading zero, so 7 becomes "07" and 42 stays "42".
        return d < 10 ? "0" + d : d + "";
    }
}
