/*
 * Broadcasts app-wide events through the inherited notifyObserver, always with result true. The
 * event constants are the keys EventObserver switches on, and the boolean argument is boxed into
 * the data parameter.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.base.core.BusinessManager;

public class EventManager extends BusinessManager {
    static final String EVENT_LOCAL_CONTACT_UPDATE = "EVENT_LOCAL_CONTACT_UPDATE";
    static final String EVENT_MEETING_CALENDAR_ENABLE = "EVENT_MEETING_CALENDAR_ENABLE";

    public void fireEventLocalContactUpdate(Contact contact) {
        notifyObserver(true, EVENT_LOCAL_CONTACT_UPDATE, contact);
    }

    public void fireEventMeetingCalendarEnable(boolean enable) {
        notifyObserver(true, EVENT_MEETING_CALENDAR_ENABLE, enable);
    }
}
