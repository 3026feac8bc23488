/*
 * Checks that a calendar reminder arriving while the app is in the background is held back and
 * raises the alarm dialog, showing the meeting once, after the user returns.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingReminderBackgroundTest {
    /** In the background: the calendar's reminder waits, and on return to the main screen the dialog shows the meeting once. */
    @Test
    public void reminderInBackgroundShowsOnReturn() {
        // The calendar must be set up before login, which is when the app writes the meeting
        // events.
        Steps.withCalendar();
        AppDriver app = Steps.loginCloud("alice", "alice123");
        // The event's start time is used both to build the reminder URI and as the meeting's alarm
        // key.
        String alarmTime = Steps.event("5011", CalendarContract.Events.DTSTART);
        app.home(true);
        // Steps.deliver calls the manifest receivers directly, because Robolectric would not match
        // the content URI's data filter.
        Steps.deliver(new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/" + alarmTime)));
        app.settle();
        // While the app is in the background, the main screen stays on top and no dialog has
        // opened yet.
        app.current(MainActivity.class);
        app.home(false);
        app.current(MeetingAlarmDialogActivity.class);
        String texts = app.texts();
        // indexOf equal to lastIndexOf means the title appears exactly once, so the held reminder
        // did not stack a second entry.
        assertTrue(texts, texts.contains("Weekly project sync") && texts.indexOf("Weekly project sync") == texts.lastIndexOf("Weekly project sync"));
    }
}
