/*
 * Drives the push path on a device whose manufacturer reads as Huawei. Ticking the user agreement
 * on the login screen lets YLPushManager obtain a token, and skipping sign-in reaches
 * MainActivity. A missed-call data message addressed to that token is then delivered through
 * HmsMessaging. The test finds the resulting notification by its content text, then opens the call
 * layer's notification through the driver and follows the other notification's content intent.
 * After each of the two taps, MainActivity's pager must be on its last page.
 */
package com.lanvilio.videophone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;
import com.lanvilio.push.YLPushManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.login.LoginActivity;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.main.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * On a Huawei phone: agreeing to the policy registers for push, a missed-call
     * payload raises the app's notifications, and tapping either opens the call log tab.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void huaweiMissedCallPushOpensCallLog() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");   // before the app starts
        AppDriver app = new AppDriver().start(null);
        LoginActivity login = app.current(LoginActivity.class);
        login.findViewById(R.id.cb_user_agreement).performClick();
        app.settle();
        // Read after the settle, so any registration started by the agreement click has run; the
        // message delivered below is addressed to this token.
        String token = YLPushManager.getInstance().getToken();
        assertNotNull(token);
        login.findViewById(R.id.skip).performClick();
        app.settle().current(MainActivity.class);

        Context context = RuntimeEnvironment.getApplication();
        HmsMessaging.deliverMessage(context, new RemoteMessage.Builder(token)
                .setData("{\"type\":\"missedCall\",\"number\":\"1001\",\"name\":\"Bob\"}").build());
        app.settle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // Every posted notification is scanned and the last one whose content text matches is
        // kept; the expected text carries the name from the payload.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Missed call from Bob".equals(String.valueOf(shadowOf(n).getContentText()))) {
                shown = n;
            }
        }
        assertNotNull(shown);

        // the call layer's missed-call notification goes the host's way (TalkManager) to the call log
        app.open(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
        MainActivity main = app.settle().current(MainActivity.class);
        // Counts the driver's recorded screen entries whose text names NotificationActivity;
        // exactly two are expected by this point.
        int routed = 0;
        for (String screen : app.screens) {
            routed += screen.startsWith("screen: " + NotificationActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(2, routed);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The call log is the pager's last page, so an adapter of 4 pages, for example, gives an
        // expected index of 3.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());

        // Moving to the first page beforehand makes the second check meaningful: it passes only if
        // the missed-call notification itself moves the pager back to the last page.
        pager.setCurrentItem(0);
        shown.contentIntent.send();
        main = app.settle().current(MainActivity.class);
        pager = main.findViewById(R.id.view_pager);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }
}
