/*
 * An Android service that cleans up when the user removes the app's task. It hangs up the call
 * through CallManager if the native layer is initialized, cancels all meeting alarm notifications,
 * and then cancels every notification the app has posted. Binding returns a KillBinder holding the
 * service. START_STICKY asks the system to recreate the service after it is killed.
 */
package com.lanvilio.videophone.common;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.videophone.meeting.MeetingAlarmManager;

public class KillNotificationsService extends Service {


    private final IBinder mBinder = new KillBinder(this);

    @Override


    public IBinder onBind(Intent paramIntent) {
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        YLog.i("KillNotificationsService", "onTaskRemoved");
        // hangUp is called only once NativeInit reports that it is initialized. Otherwise this
        // branch only logs.
        if(NativeInit.isInited()){
            YLog.i("KillNotificationsService", "onTaskRemoved hangup call!");
            CallManager.getInstance().hangUp();
        }else{
            YLog.i("KillNotificationsService", "onTaskRemoved Native is not init!");
        }
        MeetingAlarmManager.getInstance().cancelNotificationAll();
        NotificationManagerCompat.from(this).cancelAll();
    }

    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        return Service.START_STICKY;
    }

    public static class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }

}
