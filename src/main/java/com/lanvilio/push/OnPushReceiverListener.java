package com.lanvilio.push;

/**
 * Push side of the app: names the push service a token or a message came from.
 */
public interface OnPushReceiverListener {

    /**
     * The push services the app can register with.
     */
    enum SERVICE {
        XiaoMi, HuaWei
    }
}
