/*
 * Single-method callback that passes a listener a String tag naming the top view.
 */
package com.lanvilio.videophone.common;

public interface onTransSildingFinish {
    void onSildingFinish(String topViewTag);
}
