/*
 * Shows the signed-in user's scheduled meetings in a sectioned, pinned-header list and keeps that
 * list, the failure banner and the title bar in step with ScheduleManager. initView builds the
 * list and wraps the fetch in a RegularTaskUtil, registers a MeetingListener, and then starts the
 * first load. Every reload goes through request, which runs the wrapped job: it fetches meetings
 * through ScheduleManager, hands them to MeetingAlarmManager and the adapter, and then refreshes
 * the tab. Listener callbacks only post messages to mHandler, so banner changes and reloads run in
 * handleMessage on the handler's thread. The listener is registered in initView and removed in
 * onDestroyView.
 */
package com.lanvilio.videophone.meeting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.RegularTaskUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Meeting;
import com.lanvilio.common.listener.MeetingListener;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.base.SwipeRefreshFragment;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.main.MainBaseFragment;
import com.lanvilio.videophone.settings.AccountStatusHandler;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 日历
 */
public class MeetingFragment extends MainBaseFragment<MainBaseFragment.MainBaseFragmentDelegate> implements View.OnClickListener, Handler.Callback {
    public static final String TAG = "MeetingFragment";
    public static final boolean CORNER_ENABLE = false;
    /**
     * Message codes sent by mMeetingLsnr and handled in handleMessage. The values only need to be
     * distinct within mHandler.
     */
    private static final int MSG_MEETING_LOAD_FAILED = 200;
    private static final int MSG_MEETING_LOAD_SUCCESS = 201;
    private static final int MSG_MEETING_RELOAD = 202;
    private View mTitleView;
    private TextView mTitleText;
    private AccountStatusHandler mAccountStatusHandler;
    private TitleBarActivity mTitleBarActivity;
    private RelativeLayout mLoadFaildContainer;
    private PinnedHeaderListView mMeetingListView;
    private MeetingAdapter mMeetingAdapter;
    private RegularTaskUtil mRegularTaskUtil;
    private Handler mHandler;
    private AsyncTask mAsyncTask;
    private int corner = -1;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_meeting;
    }

    @Override
    protected void initView(View view) {
        // Created with no Looper argument, so the Handler binds to the thread that runs initView,
        // and messages from the listener are handled there.
        mHandler = new Handler(this);
        mLoadFaildContainer = view.findViewById(R.id.rllt_load_faild);
        view.findViewById(R.id.click_retry).setOnClickListener(this);
        mMeetingListView = view.findViewById(R.id.meeting_listview);
        mMeetingListView.setCanSwipe(false);
        mMeetingListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                onListItemClick(parent, view, section, position, id);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        mMeetingAdapter = new MeetingAdapter();
        mMeetingListView.setAdapter(mMeetingAdapter);
        // The list shows layout_empty whenever the adapter has no rows, such as after a fetch
        // returns no meetings.
        mMeetingListView.setEmptyView(view.findViewById(R.id.layout_empty));
        mMeetingListView.setOnScrollListener(new SwipeRefreshFragment.SwipeRefreshListViewOnScrollListener());
        // All reloads run this runnable, through request and excuteTask. At most one fetch is
        // tracked in mAsyncTask.
        mRegularTaskUtil = new RegularTaskUtil(new Runnable() {
            @Override
            public void run() {
                // A previous fetch that has not finished is cancelled before a new one starts, so
                // a slow older result does not replace a newer one.
                if (null != mAsyncTask && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mAsyncTask.cancel(true);
                }

                mAsyncTask = ThreadPool.post(new Job<List<Meeting>>("getMeetingScheduleInfoList-MeetingFragment") {
                    @Override
                    public List<Meeting> run() {
                        // Runs inside the Job. The list it returns is the argument that finish
                        // receives.
                        return ScheduleManager.getInstance().getMeetingScheduleInfoList();
                    }

                    @Override
                    public void finish(List<Meeting> meetingList) {
                        // The loading indicator is dismissed before the isAdded check, so it is
                        // cleared even when the result is then discarded.
                        dismissLoading();
                        // The fragment may be detached while the fetch runs. Touching the adapter
                        // or the delegate after that would act on a fragment with no activity.
                        if (!isAdded()) {
                            YLog.i(TAG, "getMeetingScheduleInfoList : fragment not add!");
                            return;
                        }
                        // The same list drives both the system alarms and the adapter, so the two
                        // always reflect the same fetch.
                        MeetingAlarmManager.getInstance().sendSystemAlarm(meetingList);
                        mMeetingAdapter.setData(meetingList);
                        // The unread count is read again after each load and passed to setCorner,
                        // and then the delegate redraws the tab.
                        int cnt = ScheduleManager.getInstance().getUnreadScheduleCnt();
                        setCorner(cnt);
                        if (null != mDelegate) {
                            mDelegate.invalidateTab();
                        }
                    }
                });
            }
        });
        // Registration must come before requestData so that failure or success callbacks for the
        // first load reach mHandler. onDestroyView unregisters the same instance.
        ScheduleManager.getInstance().registerMeetingListener(mMeetingLsnr);
        requestData();
        applyPermission();
    }

    private void applyPermission() {
        // Runs once per flag. The flag is cleared before the request, so later initView calls skip
        // the prompt even if the user denies the permissions.
        if (!Constant.isApplyCalendarPermission()) {
            YLog.w(TAG, "applyPermission: calendar permission not apply");
            return;
        }
        if (!SettingsManager.getInstance().isCloudLogin()) {
            YLog.w(TAG, "applyPermission: no login");
            return;
        }
        Constant.setApplyCalendarPermission(false);
        List<PermissionHelper.PermissionModel> list = new ArrayList<>();
        list.add(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_READ_CALENDAR);
        list.add(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_WRITE_CALENDAR);
        ((BaseActivity) getActivity()).getPermissionHelper().setFinishActivityIfApplyFail(false);
        ((BaseActivity) getActivity()).getPermissionHelper().applyPermission(list);
        ((BaseActivity) getActivity()).getPermissionHelper().setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {

            @Override
            public void onAfterApplyAllPermission() {
                YLog.i(TAG, "onAfterApplyAllPermission: calendar");
                // Reloads after both calendar permissions are granted, so the alarms sent in
                // finish can now use the calendar.
                request(false);
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    @Override
    protected void requestData() {
        request(true);

    }

    /**
     * Does nothing once the fragment is detached, or before initView has created mRegularTaskUtil.
     */
    private void request(boolean loading) {
        if(!isAdded()){
            return;
        }
        if (mRegularTaskUtil != null) {
            mRegularTaskUtil.excuteTask();
        }
    }

    /**
     * Passes true only while the adapter has no rows, which tells request whether a loading view
     * is wanted.
     */
    public void onYMSMeetingChanged() {
        if (null != mMeetingAdapter && isAdded()) {
            request(mMeetingAdapter.isEmpty());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        if (null != mTitleBarActivity) {
            // The camera icon is refreshed on every resume, because the mute state can change
            // while another screen is shown.
            if (CallManager.getInstance().getCameraMuteState()) {
                mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_mute, 0);
            } else {
                mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_selector, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters and drops the handler, so the next setTitleView creates and registers a
        // fresh one for the new left button.
        if (null != mAccountStatusHandler) {
            mAccountStatusHandler.unRegister();
            mAccountStatusHandler = null;
        }
        ScheduleManager.getInstance().unregisterMeetingListener(mMeetingLsnr);
    }

    @Override
    public void setTitleView(TitleBarActivity titleBarActivity) {
        mTitleBarActivity = titleBarActivity;
        mTitleBarActivity.setTitleBarVisibility(1, View.VISIBLE);
        mTitleBarActivity.setTitleBarVisibility(2, View.VISIBLE);
        // The AccountStatusHandler is created only once per view lifetime. initFromProfile still
        // runs on every call to refresh the shown account.
        if (mAccountStatusHandler == null) {
            ImageView ivLeft = mTitleBarActivity.findViewById(R.id.left_btn);
            mAccountStatusHandler = new AccountStatusHandler(ivLeft, TAG);
            mAccountStatusHandler.register();
        }
        mAccountStatusHandler.initFromProfile();
        mTitleBarActivity.setTitleBarText(1, "");
        mTitleBarActivity.setTitleBarOnClickListener(1, this);
        mTitleBarActivity.setTitleBarText(2, "");
        mTitleBarActivity.setTitleBarOnClickListener(2, this);
        if (CallManager.getInstance().getCameraMuteState()) {
            mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_mute, 0);
        } else {
            mTitleBarActivity.setTitleBarDrawable(2, R.drawable.icon_camera_selector, 0);
        }
        // The title view is inflated only once, and only while attached. If the fragment is not
        // added, mTitleText stays null and no title view is set.
        if (mTitleView == null && isAdded()) {
            mTitleView = View.inflate(titleBarActivity, R.layout.layout_title_text, null);
            mTitleText = mTitleView.findViewById(R.id.title);
            mTitleText.setText(R.string.calendar);
        }
        if (mTitleText != null) {
            titleBarActivity.setTitleBarView(3, mTitleView);
        }
    }

    @Override
    public String getTabTitle(Context context) {
        return context.getString(R.string.calendar);
    }

    @Override
    public String getCorner(Context context) {
        return null;
    }

    public void setCorner(int cnt) {
    }

    @Override
    public Drawable getNormalDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_meeting_normal);
    }

    @Override
    public Drawable getSelectedDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_meeting_selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_retry:
                // Retry asks ScheduleManager to reload. The banner is hidden only on success. A
                // failure arrives through onGetScheduleFail, which shows the banner again.
                ScheduleManager.getInstance().reloadScheduleList(new CallBack<Void, String>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if(null != mLoadFaildContainer){
                            mLoadFaildContainer.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.title_rl_left:
                mDelegate.openDrawer();
                break;
            case R.id.title_rl_right:
                mDelegate.openCamera();
                break;
        }
    }

    /**
     * Each callback only posts a message code, so ScheduleManager never touches views directly.
     */
    private MeetingListener mMeetingLsnr = new MeetingListener() {
        @Override
        public void onYMSMeetingChanged(String s, String s1, String s2) {
            mHandler.sendEmptyMessage(MSG_MEETING_RELOAD);

        }

        @Override
        public void onGetScheduleFail() {
            mHandler.sendEmptyMessage(MSG_MEETING_LOAD_FAILED);
        }

        @Override
        public void onGetScheduleSuccess() {
            mHandler.sendEmptyMessage(MSG_MEETING_LOAD_SUCCESS);
        }
    };

    private void onListItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
        // The item is looked up by section and row within the section, not by flat list position.
        Meeting m = (Meeting) mMeetingAdapter.getItem(section, position);
        MeetingDetailActivity.launcher(getActivity(), m);

    }

    /**
     * Maps each message code to a UI action. A RELOAD message calls request(false), which runs the
     * same fetch path as the first load.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_MEETING_LOAD_FAILED:
                if (null != mLoadFaildContainer) {
                    mLoadFaildContainer.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_MEETING_LOAD_SUCCESS:
                if (null != mLoadFaildContainer) {
                    mLoadFaildContainer.setVisibility(View.GONE);
                }
                break;
            case MSG_MEETING_RELOAD:
                request(false);
                break;
            default:
                break;
        }
        // Returning false lets Handler also call its own handleMessage after this callback.
        return false;
    }
}
