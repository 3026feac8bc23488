package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.meetingnow.MeetingNowActivity;
import com.lanvilio.videophone.meetingnow.MeetingNowOrganizeIdleStateFragment;
import com.lanvilio.videophone.meetingnow.MeetingNowSelectedOrganizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetNowTest {
    /** Job 39: the members of two departments ticked for meet now are reviewed, then called in a conference the server makes. */
    @Test
    public void meetNowWithTwoDepartmentsCallsServerConference() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        app.current().findViewById(R.id.btn_meeting_now).performClick();
        app.settle();
        MeetingNowActivity now = app.current(MeetingNowActivity.class);
        ExpandableListView list = now.findViewById(R.id.contact_organize_list);
        MeetingNowOrganizeIdleStateFragment tree = (MeetingNowOrganizeIdleStateFragment) now.getSupportFragmentManager().getFragments().get(0);
        Steps.rows(list.getAdapter(), list); // the rows load their departments' data when drawn
        app.settle();
        CheckBox box = new CheckBox(now);
        tree.onChildSelected(0, 1, box, true);
        app.settle();
        tree.onChildSelected(0, 2, box, true);
        app.settle();
        app.click(R.id.tv_selected_member);
        ListView review = app.current(MeetingNowSelectedOrganizeActivity.class).findViewById(R.id.listview);
        String rows = Steps.rows(review.getAdapter(), review);
        assertTrue(app.texts(), app.texts().contains("Meeting selected: 7") && rows.contains("George Hall") && rows.contains("Lobby terminal"));
        app.back().current(MeetingNowActivity.class);
        app.click(R.id.btn_go_meeting);
        app.current(CallActivity.class);
        assertEquals("91000001", CallManager.getInstance().getCurrentSession().remoteUserName);
    }
}
