/*
 * Starts the app from a join link that carries no meeting ID and, without any account, fills the
 * join form. The server type is picked from the popup list behind the drop button, then server,
 * name, password and ID are typed. Join must dial the combined address and store the typed name.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.meetingnow.MeetingJoinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingJoinGuestTest {
    /** Without an account, from a link without an ID: the server type comes from its list, and the name typed is the call's site name. */
    @Test
    public void joinByIdWithoutAccountTakesServerTypeAndName() {
        AppDriver app = new AppDriver().start("https://meet.example/joinmeeting");
        MeetingJoinActivity join = app.current(MeetingJoinActivity.class);
        assertFalse(app.texts(), app.texts().contains("Account text") || app.texts().contains("Server text"));
        join.findViewById(R.id.et_server_type).findViewById(R.id.drop).performClick();
        app.settle();
        // The drop button opens a popup window, and its content view is the list of server types,
        // reached through the application's shadow.
        ListView types = (ListView) shadowOf(join.getApplication()).getLatestPopupWindow().getContentView();
        Steps.clickRow(types, join.getString(R.string.yms_server));
        app.type(R.id.et_server, "yms.example").type(R.id.et_name, "Marta").type(R.id.et_password, "77").type(R.id.et_meeting_id, "9001502");
        app.click(R.id.btn_join).current(CallActivity.class);
        assertEquals("9001502**77@yms.example", CallManager.getInstance().getCurrentSession().remoteUserName);
        // The typed name "Marta" becomes the site name in the call settings.
        assertEquals("Marta", SettingsManager.getInstance().getCallSetting().siteName);
    }
}
