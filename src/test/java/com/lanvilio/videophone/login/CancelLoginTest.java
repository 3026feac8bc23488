package com.lanvilio.videophone.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancelLoginTest {
    /** Cancelling on the waiting screen returns to the form and the sign-in never completes. */
    @Test
    public void cancelStopsSignIn() {
        AppDriver app = Steps.fillForm(new AppDriver(), R.id.lanvilio_cloud_btn, "alice", "alice123", null, null);
        app.view(R.id.login).performClick();
        // the waiting screen's animation would run the clock on at idle, so only the tasks due now run
        for (int i = 0; i < 20 && app.current().findViewById(R.id.cancel_btn) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        app.click(R.id.cancel_btn);
        app.current(LoginActivity.class);
        assertTrue(app.view(R.id.et_username).isShown());
        assertFalse(SettingsManager.getInstance().isCloudLogin());
    }
}
