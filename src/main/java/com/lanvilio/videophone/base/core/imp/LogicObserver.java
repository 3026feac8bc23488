/*
 * Base for ContactObserver and MeetingObserver: deliveryByManager builds its one-element array
 * once and reuses it, and onResponse does nothing until overridden.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.videophone.base.core.BusinessObserver;

public class LogicObserver implements BusinessObserver {
    private int[] arrManagers;

    @Override
    public int[] deliveryByManager() {
        if (arrManagers == null) {
            arrManagers = new int[] {0};
        }

        return arrManagers;
    }

    @Override
    public void onResponse(boolean result, String action, Object data) {

    }
}
