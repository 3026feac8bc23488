/*
 * Opens the meetings tab after a cloud sign-in and checks that a weekly meeting's detail text
 * names the weekday of its start time. It then opens the second row's details, shows all
 * attendees, and checks the number, the names and the unread count. Finally it joins that meeting
 * by its number.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeetingDetailTest {
    /**
     * A meeting's details show its number and attendees (a weekly one its own weekday), mark it read, and
     * Join calls it.
     */
    @Test
    public void detailsShowAttendeesMarkReadAndJoin() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        ListView list = Steps.meetingTab(app);
        Steps.clickRow(list, "Customer call");
        app.settle().current(MeetingDetailActivity.class);
        long start = ScheduleManager.getInstance().getScheduleInfoById("505", "2").getStartTime();
        // The weekday comes from the schedule's own start time in a US locale, so the expected
        // text follows the stored data and not the day the test runs; a Tuesday start expects
        // "Every week on Tuesday,".
        String weekday = new SimpleDateFormat("EEEE", Locale.US).format(new Date(start));
        assertTrue(app.texts(), app.texts().contains("Every week on " + weekday + ","));
        app.back();
        // The adapter builds the row view for position 1, and clicking it with id 1 opens that
        // meeting's details as a tap would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settle();
        MeetingDetailActivity detail = app.current(MeetingDetailActivity.class);
        detail.findViewById(R.id.btn_show_all).performClick();
        String texts = app.texts();
        assertTrue(texts, texts.contains("Daily stand-up") && texts.contains("9001503") && texts.contains("Chen Jing"));
        // Opening the details marks that meeting read, which leaves 3 unread.
        assertEquals(3, ScheduleManager.getInstance().getUnreadScheduleCnt());

        detail.findViewById(R.id.btn_join).performClick();
        app.settle();
        app.current(CallActivity.class);
        assertEquals("9001503", CallManager.getInstance().getCurrentSession().remoteUserName);
    }
}
