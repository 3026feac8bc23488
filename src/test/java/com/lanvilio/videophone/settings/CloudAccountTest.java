/*
 * Exercises the cloud account settings screen after Steps.skip gets past sign-in. The cloud switch
 * writes straight to SettingsManager and hides the view switcher while it is off. Typing a user
 * and password and pressing save signs in and shows the account number and display name. The
 * change-password screen answers each commit with a toast; after a successful change the form in
 * SettingActivity has its password field cleared. A final press on save asks for confirmation and
 * logs out, and a temporary UiObserver registered on AppRuntime must be told of this first.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.view.DropEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    /**
     * After skipping sign-in, the cloud account screen turns the account off and on, signs in through
     * its cloud panel, refuses a password change with a wrong old password, keeps a right one, and logs out.
     */
    @Test
    public void cloudAccountScreen() {
        AppDriver app = Steps.skip(new AppDriver());
        Steps.drawer(app);
        app.click(R.id.rllt_cloud_account_setting);
        // Kept so its getString can resolve the confirm button text at the end, after other
        // activities have come and gone.
        SettingActivity settings = app.current(SettingActivity.class);
        app.click(R.id.cloud_switch);
        assertFalse(SettingsManager.getInstance().getCloudEnable());
        assertEquals(View.GONE, app.view(R.id.view_switcher).getVisibility());
        app.click(R.id.cloud_switch);
        assertTrue(SettingsManager.getInstance().getCloudEnable());

        app.type(R.id.cloud_email, "alice").type(R.id.cloud_password, "alice123").click(R.id.cloud_save);
        assertEquals("10001", Steps.text(app, R.id.user_info));
        assertEquals("Alice Chen", Steps.text(app, R.id.user_name));

        app.click(R.id.cloud_forget_pwd);
        ChangePasswordActivity change = app.current(ChangePasswordActivity.class);
        // Both new-password fields agree, so the failure can come only from the wrong old
        // password.
        app.type(R.id.et_old_pwd, "wrong").type(R.id.et_new_pwd, "alice456").type(R.id.et_sure_pwd, "alice456");
        app.click(R.id.commit);
        assertEquals(change.getString(R.string.setting_change_pwd_failed), app.toast());
        // Only the old password is retyped; the new and confirm fields keep their earlier text.
        app.type(R.id.et_old_pwd, "alice123").click(R.id.commit);
        assertEquals(change.getString(R.string.setting_change_pwd_success), app.toast());
        app.current(SettingActivity.class);

        // signed out by the change: the form keeps the user, the password field is cleared, and the new one works
        assertEquals("alice", ((DropEditText) app.view(R.id.cloud_email)).getText());
        assertEquals("", Steps.text(app, R.id.cloud_password));
        app.type(R.id.cloud_password, "alice456").click(R.id.cloud_save);
        assertEquals("10001", Steps.text(app, R.id.user_info));

        // A one-element array lets the anonymous observer set a flag the test can read, since
        // captured locals must be effectively final.
        boolean[] told = new boolean[1];
        UiObserver observer = new UiObserver() {
            @Override
            public void preLoginOut() {
                told[0] = true;
            }
        };
        AppRuntime.getInstance().addObserver(observer);
        // While signed in, the save button leads to a confirmation dialog, whose OK button is
        // found by its text.
        app.click(R.id.cloud_save).clickText(settings.getString(R.string.bs_ok));
        // Removed straight after the click so the observer does not stay registered on the single
        // AppRuntime instance.
        AppRuntime.getInstance().removeObserver(observer);
        assertTrue("the screens were told of the log-out before it", told[0]);
        assertFalse(SettingsManager.getInstance().isCloudLogin());
        assertEquals("alice", ((DropEditText) app.view(R.id.cloud_email)).getText());
        // This log-out keeps the last typed password in the form, unlike the sign-out caused by
        // the password change.
        assertEquals("alice456", Steps.text(app, R.id.cloud_password));
    }
}
