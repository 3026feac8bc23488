package com.lanvilio.callscreen.ringbell;

/**
 * Rings, vibrates and keeps the screen on for IncomeOutgoFragment. TalkManager.getRingBellDelegate
 * gives the host's delegate or a DefaultRingBellDelegate.
 */
public interface IRingBellDelegate {
    /**
     * Called when the fragment is created; acquire what must last the fragment's whole life.
     */
    void onCreate();

    /**
     * Start the ring (and the vibration of an incoming call).
     */
    void startRing();

    /**
     * Stop ringing and vibrating; may be called more than once.
     */
    void stopRing();

    /**
     * Called when the fragment is destroyed; release everything.
     */
    void onDestroy();
}
