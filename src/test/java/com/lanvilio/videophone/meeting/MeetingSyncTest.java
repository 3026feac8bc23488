/*
 * Changes meetings on the server and checks that pushes bring the phone in line. Meeting 503/7 is
 * removed and 501/1 is retitled. The list, the card, the app's calendar events and, once the
 * calendars are gone, the due reminder must all follow. Steps.event finds only events whose
 * CUSTOM_APP_URI is a meeting id, so the test also adds an event that merely mentions an id and
 * checks it survives.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import android.provider.CalendarContract;
import android.widget.ListView;

import com.lanvilio.videophone.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import ylLogic.Organizer;

@RunWith(RobolectricTestRunner.class)
public class MeetingSyncTest {
    /**
     * The server drops the running meeting and retitles the next one; its pushes bring
     * the list, the next-meeting card (now counting down) and the calendar reminders in line, and
     * with no calendar left on the phone its due notice raises one reminder (on a Xiaomi phone, which
     * the app registers for push).
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void serverChangesReachListCardAndCalendar() {
        // With the lazy application, the app is created only on first access, so the manufacturer
        // set here is seen when the app decides to register for push.
        ShadowBuild.setManufacturer("Xiaomi");   // before the app starts
        Steps.withCalendar();
        AppDriver app = Steps.loginCloud("alice", "alice123");
        String title = CalendarContract.Events.TITLE;
        // Calendar events are written asynchronously after login, so the test waits until both
        // meetings have one.
        app.until(() -> Steps.event("5037", title) != null && Steps.event("5011", title) != null);

        // This event has no CUSTOM_APP_URI, so only a text match on "5037" could remove it.
        ContentValues own = new ContentValues();   // the phone's own event, which merely mentions the id
        own.put(title, "Dentist");
        own.put(CalendarContract.Events.DESCRIPTION, "Room 5037");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(CalendarContract.Events.CONTENT_URI, own);

        // Both server-side changes must succeed before the pushes report them.
        assertTrue(Organizer.remove("503", "7") && Organizer.retitle("501", "1", "Release sync"));
        Steps.push("MM_MEETING_REMOVEED", "503", "7");
        Steps.push("MM_DESCRIPT_UPDATE", "501", "");
        // String.valueOf turns a missing event into "null", so the wait condition does not throw
        // while the sync is still running.
        app.until(() -> Steps.event("5037", title) == null && String.valueOf(Steps.event("5011", title)).contains("Release sync"));
        assertTrue(Steps.event("5037", title) == null && Steps.event("5011", title).contains("Release sync"));
        // Exactly one "Dentist" event remains, so removing meeting 5037 did not touch the phone's
        // own event.
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, null, title + " = ?", new String[]{"Dentist"}, null)) {
            assertEquals(1, c.getCount());
        }
        String texts = app.texts();
        // With the running meeting gone, the card shows the next one and counts down to it, which
        // "Starts in " shows.
        assertTrue(texts, texts.contains("Subject Release sync") && texts.contains("Starts in "));
        ListView list = Steps.meetingTab(app);
        String rows = Steps.rows(list.getAdapter(), list);
        assertTrue(rows, rows.contains("Release sync") && !rows.contains("Daily stand-up"));

        // Deleting every calendar leaves the app nowhere to put a reminder, so the due push must
        // raise the reminder itself.
        RuntimeEnvironment.getApplication().getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        Steps.push("MM_DUE_NOTIFY", "501", "1");
        app.until(() -> notified("Release sync") > 0).run(20);
        // One notification, not more, even though the wait loop ran several times.
        assertEquals(1, notified("Release sync"));
        assertTrue(app.current(MeetingAlarmDialogActivity.class) != null && app.texts().contains("Release sync"));
    }

    /**
     * Counts posted notifications whose content text contains text. String.valueOf turns a
     * notification with no content text into "null" instead of failing.
     */
    private static int notified(String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            count += String.valueOf(shadowOf(n).getContentText()).contains(text) ? 1 : 0;
        }
        return count;
    }
}
