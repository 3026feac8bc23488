package com.lanvilio.videophone.main;

import static org.junit.Assert.assertFalse;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.settings.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import ylLogic.FarEnd;

@RunWith(RobolectricTestRunner.class)
public class CallFeedbackTest {
    /** With packet capture on, the problem feedback form (no tab bar) opens when a call ends. */
    @Test
    public void feedbackOpensAfterCallWithPacketCapture() throws Exception {
        AppDriver app = new AppDriver().start(null);
        app.clickText(app.current().getString(R.string.agree_and_goon));
        app.click(R.id.cb_user_agreement).click(R.id.skip);
        app.current(MainActivity.class);
        // The device setting the engine keeps (no screen of the app sets it).
        Method capture = Class.forName("com.lanvilio.common.Settings$Network")
                .getDeclaredMethod("setPacketCaptureEnabled", boolean.class);
        capture.setAccessible(true);
        capture.invoke(null, true);

        FarEnd.call("1002", "Bob", false);
        app.settle().current(CallActivity.class);
        FarEnd.hangUp();
        app.settle().settle();

        app.current(FeedBackActivity.class);
        assertFalse(app.view(R.id.feedback_title_problem).isShown() || app.view(R.id.feedback_title_advice).isShown());
    }
}
