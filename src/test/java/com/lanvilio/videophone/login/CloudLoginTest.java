/*
 * Signs in a cloud account with no server typed, so the form's default server is used. It checks
 * that the typed user name is drawn fully opaque, and after login that the drawer starts with the
 * logged-in status and lists cloud number 10001.
 */
package com.lanvilio.videophone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    /** A cloud account (default server) reaches the main screen and the drawer shows it. */
    @Test
    public void cloudSignInReachesMainScreen() {
        AppDriver app = Steps.fillForm(new AppDriver(), R.id.lanvilio_cloud_btn, "alice", "alice123", null, null);
        // The typed name is drawn in an opaque colour.
        TextView name = app.view(R.id.et_username).findViewById(R.id.dropview_edit);
        // Color.alpha takes the top byte of the ARGB text colour; 0xFF means no transparency, so
        // 0xFF000000 passes while a greyed 0x80000000 would fail.
        assertEquals(0xFF, Color.alpha(name.getCurrentTextColor()));
        app.click(R.id.login);
        MainActivity main = app.current(MainActivity.class);
        String drawer = Steps.drawer(app);
        assertTrue(drawer, drawer.startsWith(main.getString(R.string.setting_account_status_login)));
        assertTrue(drawer, drawer.contains(main.getString(R.string.account_title_cloud) + ": 10001"));
    }
}
