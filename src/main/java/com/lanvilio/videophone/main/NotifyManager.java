package com.lanvilio.videophone.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.videophone.R;

/**
 * The app's notifications in the status bar:
 * <ul>
 * <li>the ongoing notification that keeps the app's services in the foreground
 * ({@link #createNotification});</li>
 * <li>the call notification, rebuilt by {@link #update} while a call is outgoing, incoming or in
 * progress; it leads back to the call screen, and for an incoming call whose call screen has not
 * started yet it also starts that screen (full-screen intent);</li>
 * <li>the missed-call notification, rebuilt by {@link #update} from the call log's unread count
 * while no call is in progress; it opens the call log;</li>
 * <li>the progress of an upgrade download and its failure.</li>
 * </ul>
 */
public class NotifyManager {
    private static final String TAG = "NotifyManager";

    /** Channel of the foreground-service notification, shared with push/NotifyService. */
    private static final String CHANNEL_SERVICE = "app_channel";
    /** Channel of the missed-call and download notifications. */
    private static final String CHANNEL_NOTIFY = "notify_channel";

    private static final int ID_MISSED_CALL = 1;
    private static final int ID_DOWNLOAD = 2;
    private static final int ID_CALL = 3;

    private static NotifyManager sInstance;

    private Context mContext;
    /**
     * The unread count last shown; a larger count alerts the user again.
     */
    private int mShownMissedCount;
    /**
     * Set once the call screen has started for the current call; from then on the call
     * notification no longer starts it. Cleared when no call is left.
     */
    private boolean mActivityStartedOnce;
    private int mLastProgress = -1;

    private NotifyManager() {
    }

    public static synchronized NotifyManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotifyManager();
        }
        return sInstance;
    }

    /**
     * Keeps the application context and creates the notification channels (Android O and
     * later).
     */
    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
        createChannels();
    }

    private Context getContext() {
        if (mContext == null) {
            mContext = AppWrapper.getApp();
            if (mContext != null) {
                createChannels();
            }
        }
        return mContext;
    }

    private void createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mContext == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // The service channel stays silent and out of the lock screen, like push/NotifyService's.
        NotificationChannel service = new NotificationChannel(CHANNEL_SERVICE, "AppService",
                NotificationManager.IMPORTANCE_MIN);
        service.setShowBadge(false);
        service.enableLights(false);
        service.enableVibration(false);
        service.setSound(null, null);
        service.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        nm.createNotificationChannel(service);

        NotificationChannel notify = new NotificationChannel(CHANNEL_NOTIFY, "Notify",
                NotificationManager.IMPORTANCE_DEFAULT);
        nm.createNotificationChannel(notify);
    }

    private static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private PendingIntent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
    }

    /**
     * The ongoing notification a service passes to startForeground, showing {@code text}; it
     * opens the app when tapped.
     */
    public Notification createNotification(String text) {
        Context context = getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_SERVICE)
                .setSmallIcon(R.drawable.about_app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(getLaunchIntent(context));
        return builder.build();
    }

    /**
     * Rebuilds the call and missed-call notifications from the current state. While a call is
     * outgoing, incoming or in progress, the call notification shows it and the missed-call one is
     * removed; otherwise the call notification is removed and the missed-call one shows the call
     * log's unread count, or is removed at 0. With {@code alert} true, a missed-call count higher
     * than the one shown before sounds and vibrates; with {@code alert} false everything is
     * refreshed silently.
     */
    public synchronized void update(boolean alert) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        int unread;
        boolean incoming;
        boolean outgoing;
        boolean talking;
        try {
            unread = CalllogManager.getInstance().getUnreadCount();
            CallManager cm = CallManager.getInstance();
            incoming = cm.isIncoming();
            outgoing = cm.isOutgoing();
            talking = cm.isTalking();
        } catch (Throwable t) {
            YLog.e(TAG, "update: " + t);
            return;
        }
        boolean inCall = incoming || outgoing || talking;
        YLog.i(TAG, "update alert:" + alert + ", unread:" + unread + ", inCall:" + inCall);
        if (inCall) {
            nm.cancel(ID_MISSED_CALL);
            nm.notify(ID_CALL, buildCallNotification(context, incoming, outgoing));
            return;
        }
        nm.cancel(ID_CALL);
        mActivityStartedOnce = false;
        if (unread <= 0) {
            nm.cancel(ID_MISSED_CALL);
            mShownMissedCount = 0;
            return;
        }
        boolean newCalls = unread > mShownMissedCount;
        mShownMissedCount = unread;

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(NotificationActivity.EXTRA_START_CALLLOG, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_MISSED_CALL, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

        String text = context.getString(R.string.notify_missed_calls, unread);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NOTIFY)
                .setSmallIcon(R.drawable.about_app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setNumber(unread)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        if (alert && newCalls) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setOnlyAlertOnce(true);
            builder.setSound(null);
            builder.setVibrate(null);
        }
        nm.notify(ID_MISSED_CALL, builder.build());
    }

    private Notification buildCallNotification(Context context, boolean incoming, boolean outgoing) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ID_CALL, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
        int textRes = incoming ? R.string.incoming_call : outgoing ? R.string.outgoing_call : R.string.call;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NOTIFY)
                .setSmallIcon(R.drawable.about_app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setVibrate(null)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pendingIntent);
        if (incoming && !mActivityStartedOnce) {
            // Starts the call screen where the system does not let a background app start it.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setFullScreenIntent(pendingIntent, true);
        }
        return builder.build();
    }

    /**
     * Called once the call screen has started for the current call: the call notification stops
     * starting it.
     */
    public synchronized void setActivityStartedOnce() {
        mActivityStartedOnce = true;
    }

    /**
     * Shows the upgrade download at {@code progress} percent (0 to 100).
     */
    public synchronized void onDownloadProgress(int progress) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int percent = Math.max(0, Math.min(100, progress));
        if (percent == mLastProgress) {
            return;
        }
        mLastProgress = percent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NOTIFY)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.downloading))
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setContentIntent(getLaunchIntent(context));
        NotificationManagerCompat.from(context).notify(ID_DOWNLOAD, builder.build());
    }

    /**
     * The download is complete: the progress notification gives way to a short success note.
     */
    public synchronized void onDownloadSuccess() {
        showDownloadResult(R.string.download_update_success, android.R.drawable.stat_sys_download_done);
    }

    /**
     * The download failed: the progress notification gives way to a failure note.
     */
    public synchronized void onDownloadFailed() {
        showDownloadResult(R.string.download_update_failure, android.R.drawable.stat_notify_error);
    }

    private void showDownloadResult(int textRes, int icon) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        mLastProgress = -1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NOTIFY)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(getLaunchIntent(context));
        NotificationManagerCompat.from(context).notify(ID_DOWNLOAD, builder.build());
    }

    /**
     * Removes the download notification.
     */
    public synchronized void cancel() {
        Context context = getContext();
        mLastProgress = -1;
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(ID_DOWNLOAD);
        }
    }
}
