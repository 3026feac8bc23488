/*
 * Result callback; deliveryByManager lists the manager protocols to subscribe to.
 */
package com.lanvilio.videophone.base.core;

public interface BusinessObserver {
    void onResponse(boolean success, String error, Object data);

    int[] deliveryByManager();

}
