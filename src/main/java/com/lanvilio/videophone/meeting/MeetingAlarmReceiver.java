/*
 * Handles calendar reminder broadcasts for meetings and returns at once for any action other than
 * EVENT_REMINDER. A ThreadPool job takes the numeric id from the intent's data URI and loads every
 * stored meeting row whose alarmTime column equals it. Each row is converted to a Meeting, its
 * calendar event is removed, and an MM_START_CHANGE notice goes out through ScheduleManager. The
 * job's finish step passes the collected list to MeetingAlarmManager.openAlarmDialog.
 */
package com.lanvilio.videophone.meeting;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvilio.base.db.MeetingPO;
import com.lanvilio.base.db.YlDbHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeetingAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "MeetingAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        onEventReminder(context, intent);
    }

    /**
     * This method is static, so it can be driven with any Context and Intent and not only from
     * onReceive. The database work runs inside the posted job, not on the calling thread.
     */
    public static void onEventReminder(final Context context, final Intent intent) {
        YLog.i(TAG, "onEventReminder");
        String action = intent.getAction();
        if (!"android.intent.action.EVENT_REMINDER".equals(action)) {
            return;
        }
        YLog.i(TAG, "receiver meeting alarm");
        ThreadPool.post(new Job<ArrayList<Meeting>>("REMINDER_Load_Meeting") {
            @Override
            public ArrayList<Meeting> run() {
                ArrayList<Meeting> lists = new ArrayList<Meeting>();
                Uri uri = intent.getData();
                // parseId reads the last path segment of the data URI as a number, so the URI must
                // end in a numeric id.
                long eventId = ContentUris.parseId(uri);
                MeetingPO meetingPO = new MeetingPO();
                String selection = meetingPO.alarmTime.getName() + " = ?";
                List result = YlDbHelper.getInstance().query(meetingPO, selection, new String[]{String.valueOf(eventId)});
                if (result == null || result.isEmpty()) {
                    YLog.e(TAG, "meeting is null!");
                    // The empty list still reaches finish, so openAlarmDialog is called even when
                    // no row matched.
                    return lists;
                }
                Iterator iterator = result.iterator();
                while (iterator.hasNext()) {
                    MeetingPO po = (MeetingPO) iterator.next();
                    if (po == null) {
                        continue;
                    }
                    Meeting meeting = new Meeting();
                    MeetingAlarmManager.meetingPoToBo(po, meeting);
                    lists.add(meeting);
                    // Once its alarm has fired, each matched meeting has its calendar event
                    // deleted and a start-change notice posted with its meeting id and scheduled
                    // id.
                    MeetingAlarmManager.getInstance().deleteCalendarEvent(meeting.getId());
                    ScheduleManager.getInstance().postMeetingChangeNotify("MM_START_CHANGE", meeting.getMeetingId(), meeting.getScheduledId());
                }

                return lists;
            }

            @Override
            public void finish(ArrayList<Meeting> result) {
                MeetingAlarmManager.openAlarmDialog(context, result, true);
            }
        });
    }
}
