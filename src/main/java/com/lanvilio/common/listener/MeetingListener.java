package com.lanvilio.common.listener;

/**
 * Schedule events from ScheduleManager. Every method is a no-op, so a listener overrides only what
 * it needs. Calls may arrive on any thread.
 */
public abstract class MeetingListener {

    /**
     * A meeting changed. msgId is one of MM_DUE_NOTIFY (reminder time reached),
     * MM_MEETING_REMOVEED, MM_DESCRIPT_UPDATE, MM_SERVICE_REOUSRCE_UPDATE (the account's services
     * changed, e.g. after login) or MM_START_CHANGE. schedId is empty for a whole series.
     */
    public void onYMSMeetingChanged(String msgId, String meetingId, String schedId) {
    }

    public void onGetScheduleFail() {
    }

    public void onGetScheduleSuccess() {
    }
}
