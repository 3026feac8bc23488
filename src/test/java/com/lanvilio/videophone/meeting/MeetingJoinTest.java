package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.meetingnow.MeetingJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingJoinTest {
    /** Job 40: joining by ID refuses an empty ID, calls ID and password, and keeps the ID in the history. */
    @Test
    public void joinByIdRefusesEmptyJoinsAndRemembers() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        app.current().findViewById(R.id.btn_meeting_join).performClick();
        app.settle();
        MeetingJoinActivity join = app.current(MeetingJoinActivity.class);
        join.findViewById(R.id.btn_join).performClick();
        app.settle();
        app.current(MeetingJoinActivity.class);
        assertNull(CallManager.getInstance().getCurrentSession());

        ((EditText) join.findViewById(R.id.et_meeting_id).findViewById(R.id.dropview_edit)).setText("9001501");
        ((EditText) join.findViewById(R.id.et_password)).setText("1501");
        join.findViewById(R.id.btn_join).performClick();
        app.settle();
        app.current(CallActivity.class);
        assertEquals("9001501**1501", CallManager.getInstance().getCurrentSession().remoteUserName);

        MeetingJoinActivity again = (MeetingJoinActivity) app.open(new Intent(join, MeetingJoinActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.et_meeting_id).findViewById(R.id.drop).getVisibility());
        assertEquals("9001501", ScheduleManager.getInstance().getConfIDHistory().get(0).getConfId());
    }
}
