/*
 * Plays three incoming calls from FarEnd against the dial pad that Dialer.open reaches, and checks
 * the call through the shared CallManager singleton and the newest call-log entry through
 * Dialer.entry. The calls run in order and share state. The first two leave call-log entries, with
 * the latest at index 0. The auto-answer setting switched on before the third call stays on for
 * the rest of the test.
 */
package com.lanvilio.videophone.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Calllog;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.dialer.Dialer;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ylLogic.FarEnd;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /** An incoming call rings and is answered; a refused one lands as missed; auto-answer picks up by itself. */
    @Test
    public void incomingCallAnsweredRefusedAndAutoAnswered() {
        AppDriver app = new AppDriver();
        Dialer.open(app);
        FarEnd.call("5001", "Dave", true);
        app.run(2).current(CallActivity.class);
        assertTrue(CallManager.getInstance().isIncoming());
        assertTrue(app.texts().contains("Dave"));
        app.click(R.id.pickup);
        assertTrue(CallManager.getInstance().isTalking());
        FarEnd.hangUp();
        // Two settles are needed before MainActivity is current again: the end screen closes
        // first, then the main screen returns.
        app.settle().settle().current(MainActivity.class);
        assertEquals(Calllog.TYPE_INCOMING, Dialer.entry(app, 0).getLastCalllog().type);

        FarEnd.call("5002", "Erin", false);
        // Pressing hangup on a ringing call refuses it, so the entry for 5002 is recorded as
        // TYPE_MISSCALL rather than TYPE_INCOMING.
        app.run(2).click(R.id.hangup).settle().settle().current(MainActivity.class);
        assertEquals("5002", Dialer.entry(app, 0).getNumber());
        assertEquals(Calllog.TYPE_MISSCALL, Dialer.entry(app, 0).getLastCalllog().type);

        SettingsManager.getInstance().setAutoAnswer(true);
        FarEnd.call("5003", "Finn", true);
        // With auto-answer on, no pickup click is made, yet the call must already be talking.
        app.run(2).current(CallActivity.class);
        assertTrue(CallManager.getInstance().isTalking());
    }
}
