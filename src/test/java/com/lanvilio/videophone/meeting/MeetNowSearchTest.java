/*
 * Starts an instant meeting with the cloud phonebook. It ticks one listed contact by its row
 * checkbox, finds and ticks a second through search, and reviews both on the selected screen. Go
 * then starts the meeting, and the test checks the call's remote number and the member list the
 * schedule manager keeps for the current call.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.meetingnow.MeetingNowActivity;
import com.lanvilio.videophone.meetingnow.MeetingNowSearchActivity;
import com.lanvilio.videophone.meetingnow.contact.MeetingNowSelectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ylLogic.FarEnd;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MeetNowSearchTest {
    /**
     * With the cloud phonebook, right after sign-in: the user's own entry is locked, two members ticked by a
     * finger on their boxes, one in the list and one found by search, the selection reviewed, and Go calls the conference the server made with both.
     */
    @Test
    public void meetNowWithListedAndSearchedMembers() {
        AppDriver app = Steps.loginCloud("dave", "dave123");
        app.click(R.id.btn_meeting_now);
        MeetingNowActivity now = app.current(MeetingNowActivity.class);
        ListView contacts = now.findViewById(R.id.contacts_listview);
        String rows = Steps.rows(contacts.getAdapter(), contacts);
        assertTrue(rows, rows.contains("Eva Novak") && !rows.contains("Contact check"));
        // The user's own row is tapped as well; since the counter reads 1 after two taps, that tap
        // must change nothing.
        Steps.tapInRow(contacts, "Dave Miller", R.id.contact_check);
        Steps.tapInRow(contacts, "Eva Novak", R.id.contact_check);
        app.settle();
        assertTrue(app.texts(), app.texts().contains("Selected: 1"));

        app.click(R.id.layout_search);
        MeetingNowSearchActivity search = app.current(MeetingNowSearchActivity.class);
        app.type(R.id.search_view, "ines");
        ListView results = search.findViewById(R.id.listview);
        // Search results come after typing, so the driver waits until the adapter has at least one
        // row before a row is tapped.
        app.until(() -> results.getAdapter().getCount() > 0);
        Steps.tapInRow(results, "Ines Moreau", R.id.contact_check);
        app.settle();
        assertTrue(app.texts(), app.texts().contains("Selected: 2"));

        // Opening the review screen and then going back must keep both picks for Go.
        app.click(R.id.tv_selected_member);
        app.current(MeetingNowSelectedActivity.class);
        String review = app.texts();
        assertTrue(review, review.contains("Selected (2)") && review.contains("Eva Novak") && review.contains("Ines Moreau"));
        app.back();

        app.click(R.id.btn_go_meeting);
        app.current(CallActivity.class);
        assertEquals("91000001", CallManager.getInstance().getCurrentSession().remoteUserName);
        // The member numbers are compared as an ordered array, so both which numbers are sent and
        // their order matter.
        assertArrayEquals(new String[]{"10101", "10012", "10102"}, ScheduleManager.getInstance().getMemberList(FarEnd.currentCallId()));
    }
}
