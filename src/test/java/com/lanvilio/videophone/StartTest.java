package com.lanvilio.videophone;

import static org.junit.Assert.assertTrue;

import com.lanvilio.common.NativeInit;
import com.lanvilio.videophone.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Job 1: a first start initialises the engine and leaves the waiting screen for the login screen. */
    @Test
    public void firstStartInitialisesEngineAndShowsLogin() {
        AppDriver app = new AppDriver().start(null);
        app.current(LoginActivity.class);
        assertTrue(NativeInit.isInited());
        assertTrue(app.current().findViewById(R.id.cb_user_agreement).isShown());
    }
}
