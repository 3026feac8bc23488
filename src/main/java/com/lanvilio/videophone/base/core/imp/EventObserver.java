/*
 * Receives the two EventManager events and hands each to an empty hook for subclasses, with data
 * cast to Contact or unboxed to boolean. deliveryByManager builds its one-element array on the
 * first call and then reuses it.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.base.core.BusinessObserver;

public class EventObserver implements BusinessObserver {
    private int[] arrManagers;

    public void respLocalContactUpdate(Contact contact) {
    }

    public void respMeetingCalendarEnable(boolean enable) {
    }

    @Override
    public int[] deliveryByManager() {
        if (arrManagers == null) {
            arrManagers = new int[] {1};
        }

        return arrManagers;
    }

    @Override
    public void onResponse(boolean result, String action, Object data) {
        // A switch on a null String throws NullPointerException, so every caller must pass an
        // action. Unknown actions fall to default and are ignored.
        switch (action) {
            case EventManager.EVENT_LOCAL_CONTACT_UPDATE:
                Contact contact = (Contact) data;
                respLocalContactUpdate(contact);
                break;
            case EventManager.EVENT_MEETING_CALENDAR_ENABLE:
                respMeetingCalendarEnable((boolean) data);
                break;
            default:
                break;
        }
    }
}
