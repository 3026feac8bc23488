/*
 * Delivers meeting detail responses from LogicManager to respGetMeetingDetail, an empty hook for
 * subclasses. The instanceof check turns null or any non-Meeting data into a null meeting instead
 * of a ClassCastException.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.common.data.Meeting;

public class MeetingObserver extends LogicObserver {
    static final String ACTION_GET_MEETING_DETAIL = "ACTION_GET_MEETING_DETAIL";

    public void respGetMeetingDetail(boolean result, Meeting meeting) {
    }

    @Override
    public void onResponse(boolean result, String action, Object data) {

        if (ACTION_GET_MEETING_DETAIL.equals(action)) {
            Meeting meeting = data instanceof Meeting ? (Meeting) data : null;
            respGetMeetingDetail(result, meeting);
        }
    }
}
