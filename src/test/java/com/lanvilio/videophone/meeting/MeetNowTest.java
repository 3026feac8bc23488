/*
 * Starts an instant meeting for a whole organisation. The first group row's checkbox ticks all its
 * members except the signed-in user, and the review screen must show 13 selected. Go must then
 * call the conference number with 14 members recorded for the call.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.meetingnow.MeetingNowActivity;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ylLogic.FarEnd;

@RunWith(RobolectricTestRunner.class)
public class MeetNowTest {
    /** The organisation's box ticks every member but the signed-in user; they are reviewed, then called in a conference the server makes. */
    @Test
    public void meetNowWithTheOrganisationCallsServerConference() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        app.click(R.id.btn_meeting_now);
        MeetingNowActivity now = app.current(MeetingNowActivity.class);
        ExpandableListView list = now.findViewById(R.id.contact_organize_list);
        // The group view is built straight from the adapter at group position 0, so its checkbox
        // can be clicked without finding the row on screen.
        View organisation = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        app.settle();
        // Settling before and after the click lets the list bind the row and then apply the
        // selection to every member.
        organisation.findViewById(R.id.contact_check_box).performClick();
        app.settle();
        app.click(R.id.tv_selected_member);
        ListView review = app.current(MeetingNowSelectedOrganizeActivity.class).findViewById(R.id.listview);
        String rows = Steps.rows(review.getAdapter(), review);
        // The review must list other members such as "George Hall" and "Lobby terminal" but not
        // "Alice Chen", who is left out as the signed-in user.
        assertTrue(app.texts(), app.texts().contains("Selected (13)") && rows.contains("George Hall") && rows.contains("Lobby terminal")
                && !rows.contains("Alice Chen"));
        app.back().current(MeetingNowActivity.class);
        app.click(R.id.btn_go_meeting);
        app.current(CallActivity.class);
        assertEquals("91000001", CallManager.getInstance().getCurrentSession().remoteUserName);
        // The expected 14 is one more than the 13 shown as selected.
        assertEquals(14, ScheduleManager.getInstance().getMemberList(FarEnd.currentCallId()).length);
    }
}
