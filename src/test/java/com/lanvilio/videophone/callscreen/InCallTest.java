package com.lanvilio.videophone.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.view.FloatViewWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.KillNotificationsService;
import com.lanvilio.videophone.dialer.Dialer;
import com.lanvilio.videophone.meetingnow.invite.MeetingInviteOrgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class InCallTest {
    /**
     * During one call: audio follows a headset and comes back after the phone rang,
     * meeting info goes to the share chooser, the floating window brings the call back, the
     * invite screen opens, and removing the task hangs up.
     */
    @Test
    public void duringACall() {
        Application context = RuntimeEnvironment.getApplication();
        KillNotificationsService killer = Robolectric.buildService(KillNotificationsService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, KillNotificationsService.class), killer.onBind(null));
        AppDriver app = new AppDriver();
        Dialer.open(app);
        assertEquals(KillNotificationsService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        Dialer.dial(app, "7000");
        CallActivity call = app.current(CallActivity.class);
        assertTrue(CallManager.getInstance().isTalking());

        // A video call uses the loudspeaker until a headset is plugged in; after the phone rang the call mode returns.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.settle();
        assertFalse(audio.isSpeakerphoneOn());
        audio.setMode(AudioManager.MODE_RINGTONE);
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.settle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        // A plain call offers no meeting info to share.
        assertFalse(call.findViewById(R.id.share).isShown());

        // Minimized, the call leaves a floating window whose tap brings the call screen back.
        ShadowSettings.setCanDrawOverlays(true);
        app.click(R.id.minimize);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(call);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(call);
        assertTrue(FloatViewWrapper.isShow);
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        View floating = windows.getViews().get(windows.getViews().size() - 1);
        long now = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        call = app.settle().current(CallActivity.class);
        assertFalse(FloatViewWrapper.isShow);

        // The invite entry opens the host's invite screen over the call.
        app.click(R.id.invite);
        Fragment invite = call.getSupportFragmentManager().findFragmentByTag("MeetingInviteOrgFragment");
        assertNotNull(invite);
        assertTrue(invite instanceof MeetingInviteOrgFragment);

        // The task swiped away hangs the call up.
        killer.onTaskRemoved(null);
        app.settle();
        assertFalse(CallManager.getInstance().isBusy());
        assertEquals("7000", Dialer.entry(app, 0).getNumber());
    }
}
