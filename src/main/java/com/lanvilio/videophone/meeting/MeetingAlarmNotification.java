/*
 * Posts a system notification reminding the user of a meeting. The title is the app name and the
 * text is built from the meeting's title and detail time. notify builds that text and hands it,
 * with a tap intent and an icon, to the inherited update builder, then posts the result under
 * getId(). getIntent wraps the meeting in a PendingIntent that opens NotificationActivity with the
 * meeting under "data" and type 2.
 */
package com.lanvilio.videophone.meeting;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.NotificationActivity;
import com.lanvilio.videophone.util.AbsNotifyBuilder;

public class MeetingAlarmNotification extends AbsNotifyBuilder {
    private static final String TAG = "MeetingAlarmNotificatio";

    public MeetingAlarmNotification(Context ctx) {
        super(ctx);
    }

    public void notify(Meeting meeting) {
        // A null meeting posts nothing and builds no intent.
        if (meeting != null) {
            String timeString = meeting.formatDetailTime();
            String title = mContext.getString(R.string.app_name);
            String address = "";
            String text = mContext.getString(R.string.calendar_alarm_description, meeting.getTitle(), timeString, address);
            Notification notification = update(title, text, getIntent(meeting), text, R.drawable.about_app_icon);
            mNM.notify(getId(), notification);
        }
    }

    private PendingIntent getIntent(Meeting meeting) {
        YLog.i(TAG, "getIntent: meeting=" + meeting);
        Intent i = new Intent(mContext, NotificationActivity.class);
        Bundle bundle = new Bundle(Meeting.class.getClassLoader());
        bundle.putParcelable("data", meeting);
        bundle.putInt("type", 2);
        i.putExtras(bundle);
        int flag;
        // From Android 12 (S) a PendingIntent must also state its mutability. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The meeting's hashCode is the request code, so meetings with different hashes get
        // separate PendingIntents and one meeting's extras do not overwrite another's.
        return PendingIntent.getActivity(mContext, meeting.hashCode(), i, flag);
    }
}
