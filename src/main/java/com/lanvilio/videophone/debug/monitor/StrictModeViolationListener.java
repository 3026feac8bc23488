/*
 * Receives StrictMode violation reports as a single text message.
 */
package com.lanvilio.videophone.debug.monitor;

public interface StrictModeViolationListener {
    void onViolation(String msg);
}
