/*
 * Fetches meeting details off the calling thread for MeetingObserver listeners: run asks the
 * ScheduleManager singleton for the meeting, and finish stamps the ids on it and notifies under
 * ACTION_GET_MEETING_DETAIL.
 */
package com.lanvilio.videophone.base.core.imp;

import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.base.core.BusinessManager;

public class LogicManager extends BusinessManager{
    public void reqGetMeetingDetail(final String meetingId, final String scheduleId){
        ThreadPool.post(new Job<Meeting>("reqGetMeetingDetail") {
            @Override
            public Meeting run() {
                Meeting meeting = ScheduleManager.getInstance().getMeetingDesc(meetingId, scheduleId);
                return meeting;
            }

            @Override
            public void finish(Meeting result) {
                if (result != null) {
                    // The id is the plain concatenation of both ids, e.g. "m12" and "s7" give
                    // "m12s7".
                    result.setId(meetingId + scheduleId);
                    result.setMeetingId(meetingId);
                    result.setScheduledId(scheduleId);
                    notifyObserver(true, MeetingObserver.ACTION_GET_MEETING_DETAIL, result);
                } else {
                    // A failed lookup is reported as false with null data.
                    notifyObserver(false, MeetingObserver.ACTION_GET_MEETING_DETAIL, null);
                }
            }
        });
    }
}
