/*
 * Tests joining by meeting ID after a cloud sign-in, in three rounds that share the ID history
 * kept by the schedule manager. The first round fills the views directly, joins with the camera
 * off, and checks the address, a zero video send rate and the muted camera icon after hang-up. The
 * second joins another ID with the camera on and the microphone off. The third deletes one ID in
 * the history popup and picks the other, expecting its password to come back.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.meetingnow.MeetingJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ylLogic.FarEnd;
import ylLogic.LogicInterface;
import ylLogic.TalkStatistics;

@RunWith(RobolectricTestRunner.class)
public class MeetingJoinTest {
    /**
     * Joining by ID refuses an empty ID, calls ID and password, and keeps the ID in the history; the join's
     * camera and microphone switches hold for each call, the camera also after a join with it off. After one ID is
     * deleted from the history, picking another fills in that meeting.
     */
    @Test
    public void joinByIdRefusesEmptyJoinsAndRemembers() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        app.current().findViewById(R.id.btn_meeting_join).performClick();
        app.settle();
        MeetingJoinActivity join = app.current(MeetingJoinActivity.class);
        // With the ID field empty, Join must leave the form open and create no call session.
        join.findViewById(R.id.btn_join).performClick();
        app.settle();
        app.current(MeetingJoinActivity.class);
        assertNull(CallManager.getInstance().getCurrentSession());

        ((EditText) join.findViewById(R.id.et_meeting_id).findViewById(R.id.dropview_edit)).setText("9001501");
        ((EditText) join.findViewById(R.id.et_password)).setText("1501");
        ((CompoundButton) join.findViewById(R.id.open_camera)).setChecked(false);
        join.findViewById(R.id.btn_join).performClick();
        app.settle();
        app.current(CallActivity.class);
        // ID and password are joined by "**", so 9001501 and 1501 give "9001501**1501"; with no
        // server there is no "@" part.
        assertEquals("9001501**1501", CallManager.getInstance().getCurrentSession().remoteUserName);
        // The camera switch was unchecked before joining, so the call sends no video and its send
        // bandwidth reads "0 kb/s".
        assertEquals("0 kb/s", LogicInterface.getCallStatistics(FarEnd.currentCallId()).m_strVideoBandwidthSend);
        FarEnd.hangUp();
        app.settle().current(MainActivity.class);
        // After hang-up, the camera choice from the join form shows on the main screen's title-bar
        // icon.
        assertEquals(R.drawable.icon_camera_mute, cameraIcon(app));

        // A fresh join activity is opened from an explicit intent; the drop button beside the ID
        // now shows because the history holds an entry, and the newest ID comes first.
        MeetingJoinActivity again = (MeetingJoinActivity) app.open(new Intent(join, MeetingJoinActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.et_meeting_id).findViewById(R.id.drop).getVisibility());
        assertEquals("9001501", ScheduleManager.getInstance().getConfIDHistory().get(0).getConfId());
        ((EditText) again.findViewById(R.id.et_meeting_id).findViewById(R.id.dropview_edit)).setText("7730215");
        ((EditText) again.findViewById(R.id.et_password)).setText("");
        ((CompoundButton) again.findViewById(R.id.open_camera)).setChecked(true);
        ((CompoundButton) again.findViewById(R.id.open_audio)).setChecked(false);
        // This join has an empty password, camera on and microphone off, so audio send must read
        // zero while video send must not.
        again.findViewById(R.id.btn_join).performClick();
        app.settle().current(CallActivity.class);
        TalkStatistics sent = LogicInterface.getCallStatistics(FarEnd.currentCallId());
        assertEquals("0 kb/s", sent.m_strAudioBandwidthSend);
        assertNotEquals("0 kb/s", sent.m_strVideoBandwidthSend);
        FarEnd.hangUp();
        app.settle().current(MainActivity.class);
        // The camera icon is back to its normal selector, so the latest join's switch decides the
        // icon, not the earlier join made with the camera off.
        assertEquals(R.drawable.icon_camera_selector, cameraIcon(app));

        // Deleting one ID from the history list leaves each other row picking its own meeting.
        MeetingJoinActivity third = (MeetingJoinActivity) app.open(new Intent(join, MeetingJoinActivity.class));
        third.findViewById(R.id.et_meeting_id).findViewById(R.id.drop).performClick();
        app.settle();
        ListView ids = (ListView) shadowOf(third.getApplication()).getLatestPopupWindow().getContentView();
        // Rows are matched by item value, so the delete icon of "7730215" is clicked wherever that
        // row sits.
        for (int i = 0; i < ids.getAdapter().getCount(); i++) {
            if ("7730215".equals(ids.getAdapter().getItem(i))) {
                ids.getAdapter().getView(i, null, ids).findViewById(R.id.account_del_img).performClick();
            }
        }
        // Picking "9001501" after the deletion must fill both that ID and its stored password
        // 1501, so each remaining row still maps to its own entry.
        Steps.clickRow(ids, "9001501");
        assertEquals("9001501", ((EditText) third.findViewById(R.id.et_meeting_id).findViewById(R.id.dropview_edit)).getText().toString());
        assertEquals("1501", ((EditText) third.findViewById(R.id.et_password)).getText().toString());
    }

    /** The drawable the main screen's title bar shows for the camera, once the user is back on it. */
    private static int cameraIcon(AppDriver app) {
        app.home(true).home(false);
        // The drawable's shadow reports the resource it was created from, so the result can be
        // compared with constants such as R.drawable.icon_camera_mute.
        return shadowOf(((ImageView) app.view(R.id.right_btn)).getDrawable()).getCreatedFromResId();
    }
}
