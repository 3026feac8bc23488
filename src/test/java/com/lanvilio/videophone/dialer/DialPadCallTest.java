/*
 * Dials 1234 with the far end's auto-answer off, so the call is first outgoing, then talking after
 * FarEnd.answer. It toggles mute and speaker, opens the statistics popup, and hangs up. It then
 * checks the end screen, the call-log entry, and the send button's refill of the last number.
 */
package com.lanvilio.videophone.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ylLogic.FarEnd;

@RunWith(RobolectricTestRunner.class)
public class DialPadCallTest {
    /** Dialling and the call screen: outgoing, talking, mute, speaker, statistics, end screen, call log, redial. */
    @Test
    public void dialPadCallGoesThroughCallScreenIntoCallLog() {
        AppDriver app = new AppDriver();
        Dialer.open(app);
        // Without this, the call could be answered before the outgoing state is checked.
        FarEnd.autoAnswer(false);
        Dialer.dial(app, "1234");
        CallActivity call = app.current(CallActivity.class);
        assertTrue(CallManager.getInstance().isOutgoing());
        assertTrue(app.texts().contains("1234"));
        FarEnd.answer();
        app.settle();
        assertTrue(CallManager.getInstance().isTalking());
        View mute = app.click(R.id.mute).view(R.id.mute);
        assertTrue(mute.isSelected());
        View speaker = app.view(R.id.switchSpeaker);
        // The speaker's starting state is read, not assumed; one click must flip it.
        boolean earpiece = speaker.isSelected();
        app.click(R.id.switchSpeaker);
        assertEquals(!earpiece, speaker.isSelected());
        app.click(R.id.signal);
        // The signal button shows the statistics in a popup window, the latest one Robolectric
        // saw.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        call.findViewById(R.id.hangup).performClick();
        // The end screen, with the hangup_by_me text, is up after two runs and before the
        // following settle closes it.
        app.run(2);
        assertTrue(app.texts().contains(call.getString(R.string.hangup_by_me)));
        app.settle().current(MainActivity.class);
        assertEquals(1, Dialer.callLog(app).getAdapter().getCount());
        assertEquals("1234", Dialer.entry(app, 0).getLastCalllog().number);
        // The empty send button fills in the last number.
        app.click(R.id.iv_call_send);
        assertEquals("1234", ((EditText) app.view(R.id.et_dialpad_tel)).getText().toString());
    }
}
