/*
 * Checks that a joinmeeting web link given at app start goes through the waiting, main and join
 * screens, with the join form filled from the link's query, and then into a call. The driver
 * records each screen it shows in app.screens as a "screen: <class>" string, in order.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.WaitingActivity;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.meetingnow.MeetingJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingLinkTest {
    /** A "joinmeeting" link starts the app, fills the join form through the main screen and joins. */
    @Test
    public void joinMeetingLinkFillsFormAndJoins() {
        AppDriver app = new AppDriver().start("https://meet.example/app/joinmeeting?number=9001502"
                + "&password=77&server_type=yms&server_address=yms.example&camera_open=0&mic_open=1");
        // The first three recorded screens must be these, in this order. The whole list is the
        // failure message, so a wrong path shows in full.
        assertTrue(app.screens.toString(), app.screens.get(0).startsWith("screen: " + WaitingActivity.class.getName())
                && app.screens.get(1).startsWith("screen: " + MainActivity.class.getName())
                && app.screens.get(2).startsWith("screen: " + MeetingJoinActivity.class.getName()));
        assertTrue(app.screens.get(2), app.screens.get(2).contains("9001502") && app.screens.get(2).contains("77"));
        app.current(CallActivity.class);
        // The expected far end is built from the link's parts: number 9001502, then "**", then
        // password 77, then "@" and server_address yms.example.
        assertEquals("9001502**77@yms.example", CallManager.getInstance().getCurrentSession().remoteUserName);
    }
}
