package com.lanvilio.callscreen.ringbell;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;

import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.callscreen.data.TalkResource;
import com.lanvilio.utils.LoopPlayer;

/**
 * Ring and screen handling of IncomeOutgoFragment when the host gives none of its own. An incoming
 * call loops the incoming ring on the ring stream and vibrates; an outgoing call loops the
 * ring-back tone on the system stream. The screen is kept on and woken from creation to
 * destruction.
 */
public class DefaultRingBellDelegate implements IRingBellDelegate {
    private static final String TAG = "DefaultRingBellDelegate";

    private final IncomeOutgoFragment mFragment;
    private final boolean mIsCaller;

    private Vibrator mVibrator;
    private LoopPlayer mPlayer;
    private PowerManager.WakeLock mWakeLock;

    public DefaultRingBellDelegate(IncomeOutgoFragment fragment, boolean isCaller) {
        mFragment = fragment;
        mIsCaller = isCaller;
    }

    private Context getContext() {
        return mFragment.getActivity();
    }

    @Override
    public void onCreate() {
        acquireScreenWakelock();
    }

    @Override
    public void startRing() {
        Context context = getContext();
        if (context == null) {
            YLog.e(TAG, "startRing: fragment is not attached");
            return;
        }
        // The pattern repeats from index 0: vibrate 1000 ms, pause 1000 ms, and so on until
        // cancel().
        if (!mIsCaller && mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                mVibrator.vibrate(new long[]{0, 1000, 1000}, 0);
            }
        }

        // Only one player at a time. Incoming calls ring on the ring stream, and outgoing
        // ringback uses the system stream.
        if (mPlayer == null) {
            TalkResource res = TalkManager.getRes();
            if (mIsCaller) {
                mPlayer = new LoopPlayer(context, res.outgoingRing, AudioManager.STREAM_SYSTEM);
            } else {
                mPlayer = new LoopPlayer(context, res.incomingRing, AudioManager.STREAM_RING);
            }
            mPlayer.start();
        }
    }

    @Override
    public void stopRing() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRing();
        releaseScreenWakelock();
    }

    private void acquireScreenWakelock() {
        Context context = getContext();
        // The lock is reference-counted by default, so acquiring it twice would need two releases.
        if (mWakeLock == null && context != null) {
            YLog.i(TAG, "acquireScreenWakelock");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, not only keeps it
            // on.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            mWakeLock.acquire();
        }
    }

    private void releaseScreenWakelock() {
        if (mWakeLock != null) {
            YLog.i(TAG, "releaseScreenWakelock");
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
}
