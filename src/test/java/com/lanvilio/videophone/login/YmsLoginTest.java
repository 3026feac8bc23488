/*
 * Signs in a YMS account with both a server and an outbound proxy typed on the form. It then
 * checks that the drawer shows YMS number 20001 and that the cloud manager stored the proxy for
 * that user.
 */
package com.lanvilio.videophone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.common.CloudManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YmsLoginTest {
    /** A YMS account with an outbound proxy reaches the main screen and the drawer shows it. */
    @Test
    public void ymsSignInWithOutboundReachesMainScreen() {
        AppDriver app = Steps.signIn(new AppDriver(), R.id.lanvilio_yms_btn, "bob", "bob123", "yms.example", "proxy.example");
        MainActivity main = app.current(MainActivity.class);
        String drawer = Steps.drawer(app);
        assertTrue(drawer, drawer.contains(main.getString(R.string.account_title_yms) + ": 20001"));
        // Reading the outbound server back for "bob" shows that the form's value reached the
        // stored settings and not only the screen.
        assertEquals("proxy.example", CloudManager.getInstance().getCloudOutboundServer("bob", true));
    }
}
