/*
 * Logs in to the cloud as alice through the login screen and turns on the H.323 profile. On the
 * dial pad it switches the call account from auto to cloud by clicking the texts. It then dials,
 * hangs up, and checks the newest call-log entry's number and protocol.
 */
package com.lanvilio.videophone.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAccountTest {
    /** Logged in to the cloud with H.323 on, the title offers the accounts; the chosen one places the call. */
    @Test
    public void chosenAccountPlacesTheCall() {
        AppDriver app = new AppDriver();
        app.start(null).click(R.id.cb_user_agreement).click(R.id.lanvilio_cloud_btn);
        app.type(R.id.et_username, "alice").type(R.id.et_password, "alice123").click(R.id.login);
        MainActivity main = app.current(MainActivity.class);
        // The profile is read, changed and written back through setH323Profile, all before
        // Dialer.tab opens the dial pad.
        H323Profile h323 = SettingsManager.getInstance().getH323Profile();
        h323.isEnabled = true;
        SettingsManager.getInstance().setH323Profile(h323);
        Dialer.tab(app, -1);
        String auto = main.getString(R.string.dialer_account_auto);
        String cloud = main.getString(R.string.dialer_account_cloud);
        // Clicking the auto text opens the choice, and clicking the cloud text picks it;
        // afterwards only the cloud label shows.
        app.clickText(auto).clickText(cloud);
        assertTrue(app.texts().contains(cloud));
        assertFalse(app.texts().contains(auto));
        Dialer.dial(app, "10002");
        app.click(R.id.hangup).settle();
        Calllog last = Dialer.entry(app, 0).getLastCalllog();
        assertEquals("10002", last.number);
        // A call placed with the cloud account chosen is recorded with protocol 1.
        assertEquals(1, last.protocol);
    }
}
