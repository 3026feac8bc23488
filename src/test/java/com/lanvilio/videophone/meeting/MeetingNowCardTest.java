/*
 * Checks that the main screen's current-meeting card shows the running meeting and that its button
 * starts a call to it.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingNowCardTest {
    /** The first tab shows the meeting going on now, and its button joins it. */
    @Test
    public void cardShowsCurrentMeetingAndJoins() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        // app.texts() gathers the visible texts of the top screen, so the subject and button label
        // are matched as shown.
        String texts = app.texts();
        assertTrue(texts, texts.contains("Subject Daily stand-up") && texts.contains("Join now"));

        app.current().findViewById(R.id.btn_meeting_opt).performClick();
        app.settle();
        app.current(CallActivity.class);
        // Joining from the card dials the bare meeting number, with no password or server part.
        assertEquals("9001503", CallManager.getInstance().getCurrentSession().remoteUserName);
    }
}
