/*
 * Follows one meeting reminder from start to end. Login writes a calendar event and a database
 * record keyed by the event's start time. The reminder broadcast opens the alarm dialog and posts
 * a notification. The notification opens the meeting details, and Join in the dialog starts the
 * call.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lanvilio.base.db.MeetingPO;
import com.lanvilio.base.db.YlDbHelper;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeetingReminderTest {
    /**
     * The meetings get calendar events and database records; the calendar's reminder
     * reaches the app, whose dialog and notification lead to the meeting, and Join calls it.
     */
    @Test
    public void calendarReminderRaisesDialogThatJoins() {
        Steps.withCalendar();
        AppDriver app = Steps.loginCloud("alice", "alice123");
        // DTSTART comes back as a string of epoch milliseconds. It is parsed so the same value can
        // match the record's alarmTime column.
        long alarmTime = Long.parseLong(Steps.event("5011", CalendarContract.Events.DTSTART));
        MeetingPO po = new MeetingPO();
        // Exactly one stored meeting must carry this alarm time, so the reminder can find a single
        // meeting.
        assertEquals(1, YlDbHelper.getInstance().query(po, po.alarmTime.getName() + " = ?",
                new String[]{String.valueOf(alarmTime)}).size());

        Steps.deliver(new Intent("android.intent.action.EVENT_REMINDER",
                Uri.parse("content://com.android.calendar/" + alarmTime)));
        app.settle();
        app.current(MeetingAlarmDialogActivity.class);
        String texts = app.texts();
        assertTrue(texts, texts.contains("Weekly project sync"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's pending intent is opened directly, as a tap on it would.
        app.open(shadowOf(n.contentIntent).getSavedIntent());
        app.settle();
        assertTrue(app.texts(), app.current(MeetingDetailActivity.class) != null && app.texts().contains("9001501"));
        // Closing the detail screen must reveal the alarm dialog again, which is still waiting
        // underneath.
        app.current().finish();
        app.settle();

        app.current(MeetingAlarmDialogActivity.class).findViewById(R.id.btn_join).performClick();
        app.settle();
        app.current(CallActivity.class);
        // Join dials the meeting number 9001501 of the reminded meeting.
        assertEquals("9001501", CallManager.getInstance().getCurrentSession().remoteUserName);
    }
}
