/*
 * Broadcasts UI-wide notifications to UiObserver instances, covering logout, call state and the
 * closing of screens, with one public method per UiEvent. Every method except callFinish notifies
 * immediately.
 */
package com.lanvilio.videophone.service;

import android.os.Handler;
import android.os.Looper;

import com.lanvilio.base.util.YLog;
import com.lanvilio.event.AbsBusinessManager;
import com.lanvilio.upgrade.UpdateManager;

public class UiManger extends AbsBusinessManager<UiObserver, UiEvent> {

    private final static String TAG = "UiManger";


    @Override
    public void println(String s) {
        YLog.e(TAG, s);
    }

    public void preLoginOut() {
        notifyObserver(UiEvent.PRE_LOGIN_OUT);
    }

    public void callFinish() {
        //在主线程延迟1秒通知通话结束
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyObserver(UiEvent.CALL_FINISH);
            }
        }, 1000);

    }

    public void closeContactDetailFragment(String key) {
        // The key is the single element of a String array, matching
        // closeContactDetailFragment(String key).
        notifyObserver(UiEvent.CLOSE_CONTACT_DETAIL_FRAGMENT, new String[]{key});
    }

    public void closeOrgFragment() {
        notifyObserver(UiEvent.CLOSE_ORG_FRAGMENT);
    }

    public void notifyMeetingContactData() {
        notifyObserver(UiEvent.NOTIFY_MEETING_CONTACT_DATA);
    }


    public void callEstablish() {
        notifyObserver(UiEvent.CALL_ESTABLISH);
    }

    public void closeMeetingNow() {
        notifyObserver(UiEvent.CLOSE_MEETING_NOW);
    }

    public void closeAddFavorite() {
        notifyObserver(UiEvent.CLOSE_ADD_FAVORITE);
    }

    public void updateCheckResult(UpdateManager.UpdateInfo updateInfo) {
        // Same pattern: the result is wrapped in a one-element array for updateCheckResult.
        notifyObserver(UiEvent.UPDATE_CHECK_RESULT, new UpdateManager.UpdateInfo[]{updateInfo});
    }
}
