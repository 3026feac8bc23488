/*
 * Drives the meeting tab of the main screen: entry buttons for starting or joining a meeting, a
 * network warning banner, and a card for the upcoming scheduled meeting(s). requestLoad fetches
 * the schedule on a pool thread, groups the leading meetings, and showMeetingScene renders either
 * a single-meeting or a multi-meeting card. showMeetingState sets the countdown label and arms
 * mHandler messages to refresh it each minute, or to reload the list once a far-off meeting nears.
 * Account-state changes and logout cancel those pending messages. Listeners registered in initView
 * are removed in onDestroyView and onDestroy.
 */
package com.lanvilio.videophone.meetingnow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallUtils;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.notifier.NetworkNotifier;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.main.MainBaseFragment;
import com.lanvilio.videophone.meeting.MeetingDetailActivity;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.settings.AccountStatusHandler;
import com.lanvilio.videophone.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能: 立即会议
 */

public class MeetingNowFragment extends MainBaseFragment<MainBaseFragment.MainBaseFragmentDelegate>
        implements View.OnClickListener, SettingsManager.AccountStateListener {

    public static final String TAG = "MeetingNowFragment";

    /**
     * The what codes handled by mHandler: a countdown tick, a schedule reload, and a re-check of
     * the start-meeting button.
     */
    private final int MSG_REFRESH_TIME_COUNT = 200;
    private final int MSG_REFRESH_MEETING_STATE = 201;
    private final int MSG_REFRESH_MEETNOW_STATE = 202;

    private View mTitleView;
    private TextView mTitleText;

    private View mNoNetwork;

    private View mLayoutMeeting;
    private TextView mTvState;
    private TextView mBtnMeetingOpt;

    private View mLayoutMeetingSingle;
    private TextView mTvTime;
    private TextView mTvTitle;
    private TextView mTvAddress;

    private View mLayoutMeetingMulti;
    private TextView mTvNextTime;
    private TextView mTvMeetingCount;

    private View mBtnMeetingNow;
    private View mBtnMeetingJoin;

    private AccountStatusHandler mAccountStatusHandler;

    /**
     * The latest schedule load, kept so a new requestLoad can cancel one still running.
     */
    private AsyncTask mAsyncTask;
    private TitleBarActivity mTitleBarActivity;

    @Override
    protected int getLayoutResID() {
        return R.layout.layout_meeting_now;
    }

    @Override
    protected void initView(View view) {
        mSwipeRefreshLayout.setEnabled(false);
        mLayoutMeeting = view.findViewById(R.id.layout_meeting);
        mTvState = (TextView) view.findViewById(R.id.tv_meeting_detail_state);
        mBtnMeetingOpt = (TextView) view.findViewById(R.id.btn_meeting_opt);
        mBtnMeetingOpt.setOnClickListener(this);
        mLayoutMeeting.setOnClickListener(this);

        mLayoutMeetingSingle = view.findViewById(R.id.layout_meeting_single);
        mLayoutMeetingSingle.setOnClickListener(this);
        mTvTime = (TextView) view.findViewById(R.id.tv_meeting_time);
        mTvTitle = (TextView) view.findViewById(R.id.tv_meeting_title);
        mTvAddress = (TextView) view.findViewById(R.id.tv_meeting_address);

        mLayoutMeetingMulti = view.findViewById(R.id.layout_meeting_multi);
        mTvNextTime = (TextView) view.findViewById(R.id.tv_next_meeting_time);
        mTvMeetingCount = (TextView) view.findViewById(R.id.tv_next_meeting_together);

        mBtnMeetingNow = view.findViewById(R.id.btn_meeting_now);
        mBtnMeetingNow.setOnClickListener(this);
        // Set here and again after each load and on MSG_REFRESH_MEETNOW_STATE, since support may
        // change once the account state changes.
        mBtnMeetingNow.setEnabled(ScheduleManager.getInstance().isSupportMeeting());

        mBtnMeetingJoin = view.findViewById(R.id.btn_meeting_join);
        mBtnMeetingJoin.setOnClickListener(this);

        mNoNetwork = view.findViewById(R.id.rllt_no_network);
        mNoNetwork.setOnClickListener(this);
        NetworkNotifier.getInstance().registerNetworkStateListener(mNetworkStateListener);
        SettingsManager.getInstance().registerAccountListener(this);

        updateNoNetworkTip();
        requestLoad();
        setTitleView((TitleBarActivity)getActivity());

        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    public void requestLoad() {
        // Only one load is kept in flight; a newer request cancels the older one so an older
        // result does not overwrite newer data.
        if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
        }
        mAsyncTask = ThreadPool.post(new Job<List<Meeting>>("getMeetingScheduleInfoList-MeetingNow") {

            @Override
            public List<Meeting> run() {
                List<Meeting> info = ScheduleManager.getInstance()
                        .getMeetingScheduleInfoList();
                return info;
            }

            @Override
            public void finish(List<Meeting> result) {
                // The fragment may have been detached while the job ran, so views are not touched
                // then.
                if (!isAdded()) {
                    return;
                }
                if (mBtnMeetingNow != null) {
                    mBtnMeetingNow.setEnabled(ScheduleManager.getInstance().isSupportMeeting());
                }
                if (result == null || result.isEmpty()) {
                    if(mLayoutMeeting != null) mLayoutMeeting.setVisibility(View.GONE);

                } else {
                    // result.get(0) is always kept. The loop compares each meeting with the next
                    // and stops at the first pair that fails the test. For example, meetings
                    // starting at 10:00, 10:00 and 11:00 (none with state 0) give a list of two,
                    // which shows the multi-meeting card.
                    int meetingCount = result.size();
                    List<Meeting> resultList = new ArrayList<>();
                    resultList.add(result.get(0));
                    // Group following meetings that start at the same time or are already in progress
                    for (int i = 0; i < meetingCount &&
                            i != meetingCount - 1; i++) {
                        Meeting meeting = result.get(i);
                        Meeting nextMeeting = result.get(i + 1);
                        if (meeting.getStartTime() == nextMeeting.getStartTime()
                                || nextMeeting.getState() == 0) {
                            resultList.add(nextMeeting);
                        } else {
                            break;
                        }
                    }

                    showMeetingScene(resultList);
                }

            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showMeetingScene(List<Meeting> meetingList) {
        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
        boolean isOffLine = false;
        // A null profile counts as online; any state other than 2 hides the card.
        if(cloudProfile != null && cloudProfile.state != 2) {
            isOffLine = true;
        }
        boolean meetingEmpty =  meetingList == null || meetingList.isEmpty();
        YLog.i(TAG, "Meeting scene isOffLine: " + isOffLine);
        YLog.i(TAG, "Meeting scene meetingEmpty : " + meetingEmpty);

        if (isOffLine || meetingEmpty) {
            if(mLayoutMeeting != null) mLayoutMeeting.setVisibility(View.GONE);
            return;
        }

        int meetingCount = meetingList.size();
        Meeting meetingInfo = meetingList.get(0);
        // The countdown label always follows the first meeting in the group.
        showMeetingState(meetingInfo);
        if (meetingCount > 1) {
            mLayoutMeetingSingle.setVisibility(View.GONE);
            mLayoutMeetingMulti.setVisibility(View.VISIBLE);
            mTvNextTime.setText(meetingInfo.getMeetNowStyleTime());
            mTvMeetingCount.setText(getString(R.string.has_next_meeting_together, meetingCount));
            mBtnMeetingOpt.setText(R.string.immediately_view);
            // A null tag makes the option button switch tabs in onClick instead of opening one
            // meeting.
            mBtnMeetingOpt.setTag(null);
        } else {
            mLayoutMeetingSingle.setVisibility(View.VISIBLE);
            // The tag is read back by onClick to open this meeting's details.
            mLayoutMeetingSingle.setTag(meetingInfo);
            mLayoutMeetingMulti.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(meetingInfo.getMeetNowStyleTime())) {
                mTvTime.setVisibility(View.VISIBLE);
                mTvTime.setText(getString(R.string.time) +
                        " " + meetingInfo.getMeetNowStyleTime());
            } else {
                mTvTime.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(meetingInfo.getTitle())) {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(getString(R.string.subject) + " " + meetingInfo.getTitle());
            } else {
                mTvTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(meetingInfo.getAddress())) {
                mTvAddress.setVisibility(View.VISIBLE);
                mTvAddress.setText(getString(R.string.address) + " " + meetingInfo.getAddress());
            } else {
                mTvAddress.setVisibility(View.GONE);
            }

            // State 0 is the in-progress case that onClick turns into a direct join; otherwise the
            // button opens details.
            if (meetingInfo.getState() == 0) {
                mBtnMeetingOpt.setText(R.string.immediately_join);
                mBtnMeetingOpt.setTag(meetingInfo);
            } else {
                mBtnMeetingOpt.setText(R.string.immediately_view);
                mBtnMeetingOpt.setTag(meetingInfo);
            }

        }
        if(mLayoutMeeting != null) mLayoutMeeting.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Camera-mute state may have changed while the fragment was paused, so the title icon is
        // re-applied.
        if(mTitleBarActivity != null){
            if(CallManager.getInstance().getCameraMuteState()){
                mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_mute,0);
            }else {
                mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_selector,0);
            }
            updateNoNetworkTip();
            // The network banner is checked now and again three seconds later, so a connection
            // that settles just after resuming is still reflected.
            if(mHandler != null){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       updateNoNetworkTip();
                    }
                },3000);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            updateNoNetworkTip();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkNotifier.getInstance().unregisterNetworkStateListener(mNetworkStateListener);
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    @Override
    public String getCorner(Context paramContext) {
        return null;
    }

    @Override
    public void setTitleView(TitleBarActivity activity) {
        // Slot 1 gets the account avatar handler, slot 2 the camera icon, and slot 3 the inflated
        // title view; slots 1 and 2 route clicks back to onClick.
        mTitleBarActivity = activity;
        activity.setTitleBarVisibility(1, View.VISIBLE);
        activity.setTitleBarVisibility(2, View.VISIBLE);

        // The handler is built and registered once per view, and released in onDestroyView;
        // initFromProfile refreshes it on every call.
        if(mAccountStatusHandler == null){
            ImageView mHeadView = (ImageView) activity.findViewById(R.id.left_btn);
            mAccountStatusHandler = new AccountStatusHandler(mHeadView, "MeetingNowOrganizeFragment");
            mAccountStatusHandler.register();
        }
        mAccountStatusHandler.initFromProfile();

        activity.setTitleBarText(1, "");
        activity.setTitleBarOnClickListener(1, this);

        activity.setTitleBarText(2, "");
        activity.setTitleBarOnClickListener(2, this);

        if(CallManager.getInstance().getCameraMuteState()){
            activity.setTitleBarDrawable(2, R.drawable.icon_camera_mute,0);
        }else {
            activity.setTitleBarDrawable(2, R.drawable.icon_camera_selector,0);
        }

        // The title view is inflated once and reused on later calls; isAdded guards the string
        // lookup.
        if(mTitleView == null && isAdded()) {
            mTitleView = View.inflate(activity, R.layout.layout_title_text, null);
            mTitleText = (TextView) mTitleView.findViewById(R.id.title);
            mTitleText.setText(R.string.meeting_title);
        }

        if(mTitleText != null){
            activity.setTitleBarView(3, mTitleView);
        }

    }

    @Override
    public String getTabTitle(Context paramContext) {
        return paramContext.getString(R.string.meeting);
    }

    @Override
    public Drawable getNormalDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_meeting_now_normal);
    }

    @Override
    public Drawable getSelectedDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_meeting_now_selected);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_rl_left:
                if (mDelegate != null) mDelegate.openDrawer();
                break;
            case R.id.title_rl_right:
                if (mDelegate != null) mDelegate.openCamera();
                break;
            case R.id.btn_meeting_now:
                MeetingNowActivity.launcher(getContext());
                break;
            case R.id.btn_meeting_join:
                MeetingJoinActivity.launcher(getContext());
                break;
            case R.id.layout_meeting_single:
                MeetingDetailActivity.launcher(getContext(), (Meeting) view.getTag());
                break;
            case R.id.btn_meeting_opt:
                // A single meeting in progress (state 0) is joined immediately; any other single
                // meeting opens its details. A null tag (multi-meeting card) switches the main
                // tabs to index 1.
                if (view.getTag() != null) {
                    Meeting meetingInfo = (Meeting) view.getTag();
                    if (meetingInfo.getState() == 0) {
                        CallUtils.joinMeeting(view.getContext(), meetingInfo.getNumber(),
                                meetingInfo.getFoucusUri(),meetingInfo.getTitle(),meetingInfo.getMeetingId(),true);
                    } else {
                        MeetingDetailActivity.launcher(getContext(), (Meeting) view.getTag());
                    }
                } else {
                    if (mDelegate != null) mDelegate.switchTab(1);
                }
                break;
            case R.id.layout_meeting:
                // Clicking anywhere on the card acts like the option button.
                mBtnMeetingOpt.performClick();
                break;
            case R.id.rllt_no_network:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            default:
                break;
        }
    }

    private void updateNoNetworkTip() {
        if(mNoNetwork != null) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
            if (isNetworkAvailable) {
                mNoNetwork.setVisibility(View.GONE);
            } else {
                mNoNetwork.setVisibility(View.VISIBLE);
            }
            YLog.i(TAG, "updateNoNetworkTip isNetworkAvailable "+ isNetworkAvailable);
        }
    }

    private NetworkNotifier.NetworkStateListener mNetworkStateListener = new NetworkNotifier.NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(boolean connected) {
            // Views are updated only through mActivity's UI thread, and the callback is dropped
            // when no activity is attached.
            if(mActivity == null) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNoNetworkTip();
                }
            });
        }
    };

    public void onCloudPhoneBookEnableChanged(boolean enable) {
        if (!isAdded()) return;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The account handler is released and nulled so the next setTitleView creates and
        // registers a fresh one.
        if (mAccountStatusHandler != null) {
            mAccountStatusHandler.unRegister();
            mAccountStatusHandler = null;
        }
        if (mHandler != null) {
            // The countdown and reload messages are dropped so they do not fire against a
            // destroyed view.
            mHandler.removeMessages(MSG_REFRESH_TIME_COUNT);
            mHandler.removeMessages(MSG_REFRESH_MEETING_STATE);
        }
        SettingsManager.getInstance().unregisterAccountListener(this);
    }


    /**
     * The Handler(Callback) constructor binds to the looper of the thread that builds the
     * fragment. Every message is skipped while the fragment is not added, and false is returned so
     * none is marked consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!isAdded())return false;
            switch (msg.what) {
                case MSG_REFRESH_TIME_COUNT:
                    // The meeting rides in msg.obj so the tick can recompute its remaining
                    // minutes.
                    Meeting meetingInfo = (Meeting) msg.obj;
                    showMeetingState(meetingInfo);
                    break;
                case MSG_REFRESH_MEETING_STATE:
                    requestLoad();
                    break;
                case MSG_REFRESH_MEETNOW_STATE:
                    if (mBtnMeetingNow != null) {
                        mBtnMeetingNow.setEnabled(ScheduleManager.getInstance().isSupportMeeting());
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @SuppressLint("SetTextI18n")
    private void showMeetingState(Meeting meetingInfo) {
        mTvState.setVisibility(View.VISIBLE);
        if (meetingInfo.getState() == 0) {
            mTvState.setText(R.string.go_on);
        } else {
            // Minutes are truncated by integer division, so 5 min 59 s counts as 5 and a meeting
            // less than a minute ahead or already past counts as 0.
            long millis = meetingInfo.getStartTime() - System.currentTimeMillis();
            int minutes = (int) (millis / 60 / 1000);
            // For example, a start 20 minutes ahead shows the left-minute text and re-runs this
            // method in 60 s. A start 45 minutes ahead shows no label and schedules a reload after
            // 45 − 30 = 15 minutes, when the meeting falls into the countdown range.
            if (minutes <= 0) {
                mTvState.setText(R.string.go_on);
            } else if(minutes <= 5) {
                mTvState.setText(R.string.will_start);
            } else if(minutes <= 30) {
                    mTvState.setText(getString(R.string.left_minute, minutes));
                    // Any earlier tick is removed first, so repeated calls keep only one countdown
                    // pending.
                    mHandler.removeMessages(MSG_REFRESH_TIME_COUNT);
                    Message res = Message.obtain();
                    res.what = MSG_REFRESH_TIME_COUNT;
                    res.obj = meetingInfo;
                    mHandler.sendMessageDelayed(res,60000);
            } else if(minutes > 30) {
                // Reload once the meeting is 30 minutes away
                mHandler.removeMessages(MSG_REFRESH_MEETING_STATE);
                Message res = Message.obtain();
                res.what = MSG_REFRESH_MEETING_STATE;
                mHandler.sendMessageDelayed(res, millis - 60000 * 30);
                 mTvState.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAccountNatInfoChaned(int i, int i1) {

    }

    @Override
    public void onAccountStateChanged(int account, int state, int extra) {
        // Only account 1 is handled; the button re-check goes through mHandler so it runs on the
        // handler's thread.
        if(account != 1) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_REFRESH_MEETNOW_STATE);
        // For any state other than 2, which showMeetingScene also needs before showing meetings,
        // pending countdown and reload messages are cancelled.
        if (state != 2) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_REFRESH_MEETING_STATE);
                mHandler.removeMessages(MSG_REFRESH_TIME_COUNT);
            }
        }
    }

    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void preLoginOut() {
            // Timers are cleared before logout so no reload runs for the departing account.
            if (mHandler != null) {
                mHandler.removeMessages(MSG_REFRESH_MEETING_STATE);
                mHandler.removeMessages(MSG_REFRESH_TIME_COUNT);
            }
        }
    };
}
