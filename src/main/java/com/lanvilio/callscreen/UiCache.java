package com.lanvilio.callscreen;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of the call screen kept between its instances.
 * <p>
 * needLoad is true while no call screen has been built for the current call (none yet, or the last
 * one closed at the end of a call). The host uses it to decide whether coming back to the app
 * should bring the call screen back (MainActivity.onResume): a screen that was already shown for
 * this call (needLoad false) is brought back.
 */
public class UiCache {
    private static UiCache sInstance;

    public final AtomicBoolean needLoad = new AtomicBoolean(true);

    /**
     * Title shown instead of the remote name for a joined meeting; null for an ordinary call.
     */
    private String mMeetingTitle;
    /**
     * Local camera and microphone state asked for when joining a meeting by id; applied once the
     * call is established.
     */
    private boolean mJoinCameraOpen = true;
    private boolean mJoinMicOpen = true;
    /**
     * Numbers still to invite once a meet-now call is established.
     */
    private String[] mPendingInvite;

    private UiCache() {
    }

    public static synchronized UiCache instance() {
        if (sInstance == null) {
            sInstance = new UiCache();
        }
        return sInstance;
    }

    public synchronized void setMeetingTitle(String title) {
        mMeetingTitle = title;
    }

    public synchronized String getMeetingTitle() {
        return mMeetingTitle;
    }

    public synchronized void setJoinMedia(boolean cameraOpen, boolean micOpen) {
        mJoinCameraOpen = cameraOpen;
        mJoinMicOpen = micOpen;
    }

    public synchronized boolean isJoinCameraOpen() {
        return mJoinCameraOpen;
    }

    public synchronized boolean isJoinMicOpen() {
        return mJoinMicOpen;
    }

    public synchronized void setPendingInvite(String[] numbers) {
        mPendingInvite = numbers;
    }

    /**
     * Returns the numbers still to invite and forgets them.
     */
    public synchronized String[] takePendingInvite() {
        String[] numbers = mPendingInvite;
        mPendingInvite = null;
        return numbers;
    }

    /**
     * Forgets everything that belonged to one call. Called when a call screen closes.
     */
    public synchronized void resetCall() {
        mMeetingTitle = null;
        mJoinCameraOpen = true;
        mJoinMicOpen = true;
        mPendingInvite = null;
        needLoad.set(true);
    }
}
