/*
 * Runs three refused cloud sign-ins on the same form and checks each toast: a wrong password,
 * which also empties the password field, an unknown user, and a general login failure. The app
 * stays on the login activity throughout.
 */
package com.lanvilio.videophone.login;

import static org.junit.Assert.assertEquals;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorTest {
    /** A refused sign-in stays on the form with the code's message; a wrong password is cleared. */
    @Test
    public void refusedSignInShowsMessage() {
        AppDriver app = Steps.signIn(new AppDriver(), R.id.lanvilio_cloud_btn, "alice", "nope", null, null);
        LoginActivity login = app.current(LoginActivity.class);
        assertEquals(login.getString(R.string.password_error), app.toast());
        assertEquals("", Steps.text(app, R.id.et_password));

        // The form is reused without a restart; each attempt types over both fields and clicks
        // login again.
        app.type(R.id.et_username, "zed").type(R.id.et_password, "x").click(R.id.login);
        assertEquals(login.getString(R.string.user_not_exist), app.toast());
        app.type(R.id.et_username, "erin").type(R.id.et_password, "erin123").click(R.id.login);
        assertEquals(login.getString(R.string.setting_account_status_login_failed), app.toast());
        app.current(LoginActivity.class);
    }
}
