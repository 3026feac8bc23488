/*
 * Signs in with the AD type button, user and server, then checks that the drawer lists the account
 * under the YMS title with number 30001. It then logs out from the cloud account settings and
 * expects the login form to come back with the AD user name and server filled in again.
 */
package com.lanvilio.videophone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.settings.SettingActivity;
import com.lanvilio.videophone.view.DropEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoginTest {
    /** An AD account reaches the main screen; after logging out the AD form offers it again. */
    @Test
    public void adSignInAndHistory() {
        AppDriver app = Steps.signIn(new AppDriver(), R.id.lanvilio_admin_btn, "carol", "carol123", "ad.example", null);
        MainActivity main = app.current(MainActivity.class);
        String drawer = Steps.drawer(app);
        assertTrue(drawer, drawer.contains(main.getString(R.string.account_title_yms) + ": 30001"));
        app.click(R.id.rllt_cloud_account_setting);
        app.current(SettingActivity.class);
        // Saving and confirming the dialog is the logout path; afterwards the form must still hold
        // the last AD entries.
        app.click(R.id.cloud_save).clickText(main.getString(R.string.bs_ok));
        assertEquals("carol", ((DropEditText) app.view(R.id.yms_identify)).getText());
        assertEquals("ad.example", Steps.text(app, R.id.yms_server));
    }
}
