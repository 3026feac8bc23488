/*
 * Checks the rows of the Meeting tab against alice's meetings from the cloud account, and checks
 * the schedule manager's unread count.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanvilio.common.ScheduleManager;
import com.lanvilio.videophone.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingListTest {
    /** The Meeting tab lists the account's meetings with their times; all count as unread. */
    @Test
    public void meetingTabListsMeetingsWithTimes() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        ListView list = Steps.meetingTab(app);
        // Steps.rows puts each visible text followed by " | " and ends each row with a newline. So
        // "Daily stand-up | In progress" means the status text comes right after the title.
        String rows = Steps.rows(list.getAdapter(), list);
        assertTrue(rows, rows.contains("Daily stand-up | In progress"));
        assertTrue(rows, rows.contains("Tomorrow"));
        // (?s) lets .* cross the row newlines. The pattern needs a time range such as
        // "09:00-10:00" shown just before the title.
        assertTrue(rows, rows.matches("(?s).*\\d\\d:\\d\\d-\\d\\d:\\d\\d \\| Quarterly planning.*"));
        // Five is the number of meetings the account has, because none has been opened yet.
        assertEquals(5, ScheduleManager.getInstance().getUnreadScheduleCnt());

    }
}
