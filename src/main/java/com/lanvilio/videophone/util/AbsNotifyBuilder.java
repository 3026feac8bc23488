/*
 * Wraps the support-library notification builder so that each instance gets its own notification
 * id from a process-wide counter. update() rebuilds the instance into a dismissable, time-stamped
 * notification with the default sound, vibration and lights. Subclasses post it through the shared
 * NotificationManagerCompat, and cancel() removes only what was posted under getId().
 */
package com.lanvilio.videophone.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsNotifyBuilder extends NotificationCompat.Builder {

    private final static String TAG = "AbsNotifyBuilder";

    private String mTitle;
    private String mSubTitle;
    private String mState;
    private int mSmallIcon;
    private int mId;
    /**
     * Shared by all instances; getAndIncrement hands out 10, 11, 12 and so on, so builders made on
     * different threads still get distinct ids.
     */
    private static AtomicInteger ID_DEFAULT = new AtomicInteger(10);

    protected NotificationManagerCompat mNM;
    protected Context mContext;

    public AbsNotifyBuilder(Context context) {
        super(context);
        // Assigned once per builder, so repeated update() calls on one instance replace a single
        // notification when the caller posts each result under getId().
        mId = ID_DEFAULT.getAndIncrement();
        mContext = context;
        mNM = NotificationManagerCompat.from(mContext);
    }

    public void cancel() {
        mNM.cancel(getId());
    }

    public int getId() {
        return mId;
    }

    /**
     * Synchronized so two threads cannot interleave their setter calls on this builder and build a
     * mix of both updates; the state argument only becomes the ticker text.
     */
    public synchronized Notification update(String title, String subTitle, PendingIntent pendingIntent, String state, int smallIconRes) {
        // Not ongoing and auto-cancelling, so the user can swipe the notification away, and
        // tapping it removes it.
        setOngoing(false);
        setAutoCancel(true);
        setContentTitle(title);
        setContentText(subTitle);
        setShowWhen(true);
        setWhen(System.currentTimeMillis());
        setContentIntent(pendingIntent);
        // Clears any full-screen intent that an earlier use of this builder may have set.
        setFullScreenIntent(null,false);
        setSmallIcon(smallIconRes);
        setTicker(state);
        setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Lock-screen visibility exists only from API 21, so older devices skip this call.
        if (android.os.Build.VERSION.SDK_INT >= 21){
            setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return build();
    }

    private boolean textChanged(String curText, String newText){
        if(curText != null){
            return !curText.equals(newText);
        }
        else{
            return newText != null;
        }
    }
}
