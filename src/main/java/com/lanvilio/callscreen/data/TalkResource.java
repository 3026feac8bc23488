package com.lanvilio.callscreen.data;

import com.lanvilio.videophone.R;

/**
 * Resources of the call screen that a host app may replace through TalkManager.initResource.
 */
public class TalkResource {
    /**
     * Looped while an incoming call rings (ring stream).
     */
    public int incomingRing = R.raw.income;
    /**
     * Looped while an outgoing call waits for an answer (ring-back tone).
     */
    public int outgoingRing = R.raw.ring;

    public TalkResource() {
    }
}
