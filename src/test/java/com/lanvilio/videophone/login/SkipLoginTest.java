/*
 * Skips sign-in after ticking the agreement, then checks the skip flag and the drawer text. The
 * drawer must show the signed-out status, followed by a LAN row only when a local IP is known.
 */
package com.lanvilio.videophone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkipLoginTest {
    /** Skipping opens the main screen; the drawer shows the cloud account signed out and the LAN IP. */
    @Test
    public void skipOpensMainScreenSignedOut() {
        AppDriver app = Steps.skip(new AppDriver());
        MainActivity main = app.current(MainActivity.class);
        assertTrue(Constant.isSkipLogin.get());
        String ip = SettingsManager.getInstance().getLocalIp();
        // Builds the LAN row the way Steps.drawer joins rows (newline, title, ": ", value), or
        // nothing when the IP is empty, so the check holds on hosts without an address.
        String lan = ip.isEmpty() ? "" : "\n" + main.getString(R.string.account_title_lan) + ": " + ip;
        assertEquals(main.getString(R.string.setting_account_status_unlogin) + lan, Steps.drawer(app));
    }
}
