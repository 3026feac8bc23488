/*
 * Shows a dialog-style screen listing meetings that are due. The user can open details for the
 * selected one, ignore it, or join it. Meetings arrive through intent extras in onCreateCustom and
 * onNewIntent and merge into a static list without duplicates; each new one is recorded as alarmed
 * and may get a notification. Listener callbacks remove deleted or expired meetings, and an
 * account state change closes the screen. Each removal cancels that meeting's notification,
 * resizes the list and updates the title. Emptying the list finishes the activity, and a weak
 * static reference ensures a new instance finishes the previous one.
 */
package com.lanvilio.videophone.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.listener.MeetingListener;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MeetingAlarmDialogActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_DATA = "data";
    public static final String KEY_SHOW_NOTIFICATION = "showNotification";
    public static final String TAG = "MeetingAlarmDialogActivity";

    /**
     * Static and private, so it outlives individual instances. Entries leave it only through the
     * removal paths in this class, and a new instance starts with whatever is still in it.
     */
    private static ArrayList<Meeting> mMeetingList = new ArrayList<>();
    /**
     * Weak, so it does not keep a finished activity alive. onCreateCustom uses it to finish an
     * earlier instance.
     */
    private static WeakReference<Activity> mSingleInstance;

    private MeetingAlarmAdapter mAlarmAdapter;

    private SettingsManager.AccountStateListener mAccountStateListener = new SettingsManager.AccountStateListener() {
        @Override
        public void onAccountStateChanged(int account, int state, int reason) {
            // Only account 1 reaching a state other than 2 closes the dialog. finish is posted to
            // the UI thread because the callback's thread is not controlled here.
            if (account == 1 && state != 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }

        @Override
        public void onAccountNatInfoChaned(int transType, int status) {
        }
    };

    private ListView mListView;

    private MeetingListener mMeetingListener = new MeetingListener() {
        @Override
        public void onYMSMeetingChanged(String action, final String meetingId, final String scheduleId) {
            // Only these two actions remove meetings; every other action is ignored.
            if ("MM_MEETING_REMOVEED".equals(action) || "MM_SCHEDULE_OUT_OF_DATA".equals(action)) {
                YLog.i(TAG, "MSG_MEETING_DELETE : " + action + " " + scheduleId);
                boolean isSingleMeeting = TextUtils.isEmpty(scheduleId);
                // When both ids are present, only the meeting matching both meetingId and
                // scheduleId is removed. The lookup and the change both run on the UI thread.
                if (!TextUtils.isEmpty(meetingId) && !isSingleMeeting && !TextUtils.isEmpty(scheduleId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Meeting meeting = null;
                            for (Meeting meet : mMeetingList) {
                                if (meetingId.equals(meet.getMeetingId())
                                        && scheduleId.equals(meet.getScheduledId())) {
                                    meeting = meet;
                                    break;
                                }
                            }
                            if (meeting == null)
                                return;
                            mMeetingList.remove(meeting);
                            MeetingAlarmManager.getInstance().cancelNotification(meeting.getId());
                            refreshListViewMode();
                            mAlarmAdapter.notifyDataSetChanged();
                            if (mMeetingList.isEmpty()) {
                                YLog.i(TAG, "MeetingList.isEmpty Activity finish");
                                finish();
                            }
                        }
                    });
                } else {
                    // Reached when meetingId or scheduleId is empty. The first meeting whose
                    // meetingId matches is removed, whatever its scheduleId. The break limits it
                    // to one, and collecting it into removedList first keeps the list from
                    // changing during iteration.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final List<Meeting> removedList = new ArrayList<>();
                            for (Meeting meet : mMeetingList) {
                                if (meetingId.equals(meet.getMeetingId())) {
                                    removedList.add(meet);
                                    break;
                                }
                            }
                            for (Meeting removed : removedList) {
                                mMeetingList.remove(removed);
                                MeetingAlarmManager.getInstance().cancelNotification(removed.getId());
                            }
                            refreshListViewMode();
                            mAlarmAdapter.notifyDataSetChanged();
                            if (mMeetingList.isEmpty()) {
                                YLog.i(TAG, "MeetingList.isEmpty Activity finish");
                                finish();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Index into mMeetingList that the detail, ignore and join buttons act on. It defaults to the
     * first meeting.
     */
    private int mSelectPosition = 0;

    /**
     * Taken from the latest intent, and decides whether meetings added after it get a
     * notification.
     */
    private boolean isShowNotification;

    private TextView mTvTitle;

    private View mView;

    /**
     * 注释：
     *
     * @param context 启动的上下文
     * @param list    会议
     * @param alarm   是否显示notification提醒（true：显示，false：不显示）
     */
    public static void launcher(Context context, ArrayList<Meeting> list, boolean alarm) {
        // A launch is skipped silently while a call is in progress, outgoing or incoming. NEW_TASK
        // lets a non-Activity context start it.
        boolean isBusy = CallManager.getInstance().isTalking() || CallManager.getInstance().isOutgoing() ||
                CallManager.getInstance().isIncoming();
        YLog.i(TAG, "isBusy " + isBusy);
        if (!isBusy) {
            Intent intent = new Intent(context, MeetingAlarmDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putParcelableArrayListExtra(KEY_DATA, list);
            intent.putExtra(KEY_SHOW_NOTIFICATION, alarm);
            context.startActivity(intent);
        }
    }

    public static void launcherIfNeeded(Context context) {
        // Shows cached meetings with notifications enabled. The cache is cleared only in init, so
        // a launch skipped during a call leaves it in place for a later try.
        ArrayList<Meeting> list = MeetingAlarmManager.getInstance().getCacheMeetingList();
        if (list != null && !list.isEmpty()) {
            launcher(context, list, true);
        }
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        // Finishes any earlier instance, so one dialog is left showing the merged list.
        if (mSingleInstance != null && mSingleInstance.get() != null) {
            mSingleInstance.get().finish();
        }
        mSingleInstance = new WeakReference<Activity>(this);
        // Both listeners are registered here and removed in onDestroy, so callbacks arrive only
        // while this instance exists.
        SettingsManager.getInstance().registerAccountListener(mAccountStateListener);
        ScheduleManager.getInstance().registerMeetingListener(mMeetingListener);

        setContentView(R.layout.item_meeting_alarm_dialog);

        ArrayList<Meeting> list = getIntent().getParcelableArrayListExtra(KEY_DATA);
        if (list != null) {
            YLog.i(TAG, "meeting list size " + list.size());
            isShowNotification = getIntent().getBooleanExtra(KEY_SHOW_NOTIFICATION, false);
            // contains relies on Meeting equality, so a meeting already listed gets no second
            // alarm record or notification.
            for (Meeting meeting : list) {
                if (mMeetingList.contains(meeting)) {
                    continue;
                } else {
                    MeetingAlarmManager.getInstance().addHadAlarmMeeting(meeting.getId());
                    mMeetingList.add(meeting);
                    showNotification(meeting);
                }
            }
            // init builds the adapter over the filled list and clears the cache, so it must come
            // after the merge.
            init();
        } else {
            // Without the data extra there is nothing to show, so the activity closes without
            // building its views.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If native init has not finished, the new intent's meetings are dropped.
        if (!NativeInit.isInited())
            return;
        List<Meeting> list = intent.getParcelableArrayListExtra(KEY_DATA);
        if (list != null) {
            YLog.i(TAG, "meeting list size " + list.size());
            isShowNotification = intent.getBooleanExtra(KEY_SHOW_NOTIFICATION, false);
            for (Meeting meeting : list) {
                if (mMeetingList.contains(meeting)) {
                    continue;
                } else {
                    MeetingAlarmManager.getInstance().addHadAlarmMeeting(meeting.getId());
                    mMeetingList.add(meeting);
                    showNotification(meeting);
                }
            }
            // Uses the adapter created in init, so this assumes onCreateCustom reached init.
            refreshListViewMode();
            mAlarmAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(this, "showMeetingAlarmDialog");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points to this instance. An older instance
        // destroyed late then leaves the newer one registered.
        if (mSingleInstance != null && mSingleInstance.get() != null && mSingleInstance.get() == this) {
            mSingleInstance = null;
        }
        SettingsManager.getInstance().unregisterAccountListener(mAccountStateListener);
        ScheduleManager.getInstance().unregisterMeetingListener(mMeetingListener);
    }

    private void init() {
        mView = findViewById(R.id.layout_dialog);
        mView.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_meeting_alarm_dialog_title);

        mView.findViewById(R.id.btn_ignore).setOnClickListener(this);
        mView.findViewById(R.id.btn_detail).setOnClickListener(this);
        mView.findViewById(R.id.btn_join).setOnClickListener(this);

        mListView = (ListView) mView.findViewById(R.id.alarm_list);
        mAlarmAdapter = new MeetingAlarmAdapter(mMeetingList);
        mListView.setAdapter(mAlarmAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                check(position);
            }
        });

        refreshListViewMode();
        // 对话框已显示，清空缓存的会议
        MeetingAlarmManager.getInstance().clearCacheMeeting();
    }

    /**
     * 注释：根据会议数量刷新列表高度和选择模式
     */
    private void refreshListViewMode() {
        final int size = mMeetingList.size();
        YLog.i(TAG, "meeting list size rest " + size);
        // With two or more meetings, the list is sized to two rows and uses single choice. The
        // choice mode is set 50 ms later, after the height change. An out-of-range position, or 0,
        // selects row 0 so the marker appears. Example: 3 meetings with position 1 keep row 1;
        // position 3 after a removal falls back to 0.
        if (size >= 2) {
            int height = getResources().getDimensionPixelOffset(R.dimen.item_meeting_alarm_height) * 2;
            mListView.getLayoutParams().height = height;
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (mSelectPosition <= 0 || mSelectPosition >= size) {
                        check(0);
                    }
                }
            }, 50);
        } else {
            // With fewer than two meetings, the list is sized to one row and has no selection
            // marker. Any out-of-range position resets to 0, which is also correct for a single
            // meeting.
            if (mSelectPosition >= size)
                mSelectPosition = 0;
            mListView.getLayoutParams().height = getResources().getDimensionPixelOffset(
                    R.dimen.item_meeting_alarm_height);
            mListView.clearChoices();
            mAlarmAdapter.setSelectPosition(-1);
            mAlarmAdapter.notifyDataSetChanged();
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
            }, 50);
        }
        refreshTitle();
    }

    /**
     * 注释：显示会议提醒 Notification
     *
     * @param meeting
     */
    private void showNotification(Meeting meeting) {
        if (isShowNotification) {
            MeetingAlarmManager.getInstance().showNotification(meeting);
        }
    }

    /**
     * refresh Title of activity
     */
    private void refreshTitle() {
        if (mTvTitle != null) {
            // The title is formatted with the current meeting count, so it must be refreshed after
            // every add or remove, as refreshListViewMode does.
            mTvTitle.setText(getResources().getString(R.string.meeting_alarm_dialog_title, mMeetingList.size()));
        }
    }

    /**
     * 注释：选择会议
     *
     * @param position 选中的会议position
     */
    private void check(int position) {
        mSelectPosition = position;
        // Outside single-choice mode only the index is stored; the marker and checked state are
        // left unchanged.
        if (mListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            mListView.setItemChecked(position, true);
            mAlarmAdapter.setSelectPosition(position);
            mAlarmAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Meeting meeting = null;
        // Each button takes the meeting at mSelectPosition if that index is in range. A click on
        // the dialog body also arrives here with no matching case, leaves meeting null and only
        // refreshes.
        switch (v.getId()) {
            case R.id.btn_detail:
                MobclickAgent.onEvent(this, "btnMeetAlarmDetail");
                if (mSelectPosition < mMeetingList.size()) {
                    meeting = mMeetingList.get(mSelectPosition);
                    MeetingDetailActivity.launcher(this, meeting);
                }
                break;

            case R.id.btn_ignore:
                MobclickAgent.onEvent(this, "btnMeetAlarmIgnore");
                if (mSelectPosition < mMeetingList.size()) {
                    meeting = mMeetingList.get(mSelectPosition);
                }
                break;

            case R.id.btn_join:
                MobclickAgent.onEvent(this, "btnMeetAlarmJoin");
                if (mSelectPosition < mMeetingList.size()) {
                    meeting = mMeetingList.get(mSelectPosition);
                    CallUtils.joinMeeting(v.getContext(), meeting.getNumber(), meeting.getFoucusUri(),
                            meeting.getTitle(), meeting.getMeetingId(), true);
                }
                break;
        }
        // Detail, ignore and join all end here. The selected meeting is ignored in
        // ScheduleManager, removed from the list and its notification cancelled, so opening
        // details also dismisses it.
        if (meeting != null) {
            ScheduleManager.getInstance().ignoreThisSchedule(meeting.getMeetingId(), meeting.getScheduledId());
            mMeetingList.remove(meeting);
            MeetingAlarmManager.getInstance().cancelNotification(meeting.getId());
        }

        refreshListViewMode();
        mAlarmAdapter.notifyDataSetChanged();
        if (mMeetingList.isEmpty()) {
            finish();
        }
    }

    /**
     * Back is swallowed, so the dialog stays until its list empties or another path calls finish.
     */
    @Override
    public void onBackPressed() {
    }
}
