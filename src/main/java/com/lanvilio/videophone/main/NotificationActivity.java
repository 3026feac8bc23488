/*
 * Routes notification taps without a screen of its own. During an outgoing, incoming or active
 * call it opens CallActivity; otherwise it reads the intent extras to hand a missed-call tap to
 * TalkManager, open MainActivity on tab 2, open a meeting's detail page, or fall back to
 * MainActivity. Every path finishes the activity.
 */
package com.lanvilio.videophone.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.videophone.meeting.MeetingDetailActivity;

public class NotificationActivity extends Activity {
    private static final String TAG = NotificationActivity.class.getSimpleName();
    public static final String EXTRA_START_CALLLOG = "start_calllog";
    /**
     * Values for the type extra. A missing type reads as 0 through getInt, matches neither value
     * and ends in the plain MainActivity launch.
     */
    public static final int TYPE_CALL_LOG = 0x1;
    public static final int TYPE_MEETING_DETAIL = 0x2;

    /**
     * Opens the call log (type TYPE_CALL_LOG).
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, NotificationActivity.class);
        intent.putExtra("type", TYPE_CALL_LOG);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.i(TAG, "onCreate isTaskRoot " + isTaskRoot());
        //isTaskRoot方法用来判断当前Activity是否为Task所属的Activity栈位于栈底的元素
        // 是否在通话中
        CallManager cm = CallManager.getInstance();
        if (cm.isOutgoing() || cm.isIncoming() || cm.isTalking()) {
            jumpToCall();
            // jumpToCall's runnable runs at once on the UI thread, so CallActivity is already
            // requested and finish called before this update.
            NotifyManager.getInstance().update(false);
        } else {
            Bundle bundle = getIntent().getExtras();
            // A tap on the missed-call notification goes the host's way, which comes back here
            // through start().
            if (bundle != null && bundle.getBoolean(EXTRA_START_CALLLOG)) {
                TalkManager.getInstance().onClickMissCallPushNotify(this);
                finish();
                return;
            }
            if (bundle != null) {
                int type = bundle.getInt("type");
                switch (type) {
                    case TYPE_CALL_LOG:
                        // Opens tab 2, then finishes without the plain MainActivity.launcher below.
                        MainActivity.launcher(this, 2);
                        finish();
                        return;
                    case TYPE_MEETING_DETAIL:
                        // A meeting-detail entry without a data parcelable falls through default
                        // to the plain MainActivity launch below.
                        Meeting meeting = bundle.getParcelable("data");
                        if (meeting != null) {
                            MeetingDetailActivity.launcher(this, meeting);
                            finish();
                            return;
                        }
                    default:
                        break;
                }
            }
            MainActivity.launcher(this);
            finish();
        }
    }

    private void jumpToCall() {
        // onCreate calls this on the UI thread, so runOnUiThread runs the runnable immediately
        // instead of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(NotificationActivity.this, CallActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same TAG for analytics.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
