/*
 * Runs the app's main screen: a ViewPager of tab fragments (meeting-now, contacts, dialer and,
 * when enabled, my meetings) under a GradientTabStrip, plus a left drawer for account and
 * settings. The static launcher methods start it with FLAG_ACTIVITY_CLEAR_TOP. onCreateCustom
 * builds the UI only once the native layer is initialized, then registers the observers and
 * listeners that onDestroy removes. Callbacks from meeting, org, contact and account events are
 * moved onto the UI thread, where they change the shared tab state (tabIndex, mCurrentFragment,
 * isShowMeeting). They also replace the single pending cloud-contact request held in
 * mGetCloudContactAsyncTask.
 */
package com.lanvilio.videophone.main;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.callscreen.TelephoneManager;
import com.lanvilio.callscreen.UiCache;
import com.lanvilio.callscreen.view.FloatViewWrapper;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.listener.MeetingListener;
import com.lanvilio.common.listener.OrgListener;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.upgrade.UpdateUtil;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.base.core.imp.EventManager;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.common.KillNotificationsService;
import com.lanvilio.videophone.contact.ContactsFragment;
import com.lanvilio.videophone.dialer.DialerFragment;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.extend.CustomUtils;
import com.lanvilio.videophone.meeting.MeetingAlarmDialogActivity;
import com.lanvilio.videophone.meeting.MeetingAlarmManager;
import com.lanvilio.videophone.meeting.MeetingAlarmReceiver;
import com.lanvilio.videophone.meeting.MeetingFragment;
import com.lanvilio.videophone.meetingnow.MeetingJoinActivity;
import com.lanvilio.videophone.meetingnow.MeetingNowDataSource;
import com.lanvilio.videophone.meetingnow.MeetingNowFragment;
import com.lanvilio.videophone.service.ContactEvent;
import com.lanvilio.videophone.service.ContactObserver;
import com.lanvilio.videophone.service.UiObserver;
import com.lanvilio.videophone.settings.AccountStatusHandler;
import com.lanvilio.videophone.settings.DrawerLeft;
import com.lanvilio.videophone.settings.FeedBackActivity;
import com.lanvilio.videophone.settings.FeedBackUtil;
import com.lanvilio.videophone.util.PushHelper;
import com.lanvilio.videophone.util.Utils;
import com.lanvilio.videophone.util.WebUriIntent;
import com.lanvilio.videophone.view.tabstrip.BaseTabStrip;
import com.lanvilio.videophone.view.tabstrip.GradientTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for page changes, drawer events, tab-strip clicks, fragment
 * delegate calls and account-state changes, so every one of those callbacks lands in this class.
 */
public class MainActivity extends TitleBarActivity implements ViewPager.OnPageChangeListener, DrawerLayout.DrawerListener, MainBaseFragment.MainBaseFragmentDelegate, BaseTabStrip.OnItemClickListener, MainBaseFragment.DialerFragmentDelegate, SettingsManager.AccountStateListener {
    public static final String TAG = "MainActivity";

    /**
     * Intent extra holding the tab index to select. setupUI and onNewIntent read it, and
     * setCurrentItem falls back to page 0 when the index is not below the adapter's page count.
     */
    public static final String KEY_DEFAULT_TAB = "KEY_DEFAULT_TAB";
    public static final int TAB_CALLLOG = 2;

    private ViewPager mViewPager;
    private GradientTabStrip mTabStrip;
    private MainFragmentAdapter mFragmentAdapter;
    private List<MainBaseFragment> mFragmentTabs;
    private MainBaseFragment mCurrentFragment;
    private ContactsFragment mContactsFragment;
    private DialerFragment mDialerFragment;
    private MeetingFragment mMeetingFragment;
    private MeetingNowFragment mMeetingNowFragment;
    private DrawerLayout mDrawerLayout;
    private DrawerLeft mDrawerLeft;
    private RelativeLayout mLayoutContent;

    /**
     * True while the pager is dragging or settling, so that onSelectedClick ignores tab taps that
     * arrive mid-scroll.
     */
    private boolean mIsViewPageScroll = false;
    /**
     * Static, so it reflects whichever instance last ran onCreateCustom (true) or onDestroy
     * (false); isActive() exposes it.
     */
    private static boolean mIsActive;
    /**
     * The live instance, between onCreateCustom and onDestroy; test/TestManager shows its dialogs
     * and toasts on it.
     */
    public static MainActivity sInstance;

    /**
     * The most recent cloud-contact request returned by postEvent; an unfinished one is cancelled
     * before a new request replaces it.
     */
    private AsyncTask mGetCloudContactAsyncTask;
    /**
     * Index of the selected page: set by onPageSelected, saved as "tab" on state save, and used as
     * the default when an intent carries no KEY_DEFAULT_TAB.
     */
    private int tabIndex = 0;

    public static void launcher(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP, activities above an existing instance in the task are finished; whether
        // that instance is reused through onNewIntent or recreated depends on its launch mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launcher(Context context, Intent intent) {
        // Reuses the caller's intent, so its data and extras (such as a joinmeeting link read by
        // joinConference) arrive intact; setFlags replaces any flags it already had.
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launcher(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        // A null bundle just starts the activity with no extras.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    //通过对应编号加载Fragment
    public static void launcher(Context context,int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The index is applied by setupUI on a fresh start or by onNewIntent on a reused instance;
        // an index not below the page count selects page 0.
        intent.putExtra(KEY_DEFAULT_TAB,tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        mIsActive = true;
        sInstance = this;

        // Without native init nothing else is set up, but mIsActive and sInstance are already set.
        // onNewIntent builds the UI later, and onDestroy skips the receiver because it stays null.
        if (!NativeInit.isInited()) {
            return;
        }
        //启动时检查更新
        if (CustomConfig.OemNeedUpdateCheckMenu) {
            // The updater is created only under this OEM flag, which is why onDestroy null-checks
            // mUpdateUtil.
            mUpdateUtil = new UpdateUtil(this);
            mUpdateUtil.checkUpdate(false);
        }

        // setupUI must run first: it inflates the layout that holds left_btn, which the
        // AccountStatusHandler below needs.
        setupUI();

        FeedBackUtil.checkCrashReport(this);

        // The null check keeps one registered handler even if this path runs again on the same
        // instance.
        if (null == mAccountStatusHandler) {
            mAccountStatusHandler = new AccountStatusHandler((ImageView) findViewById(R.id.left_btn), TAG);
            mAccountStatusHandler.register();
        }

        mAccountStatusHandler.initFromProfile();

        if (null == broadcastReceiver) {
            broadcastReceiver = new MeetingAlarmReceiver();
        }

        // The reminder receiver registered here is unregistered in onDestroy; the null check there
        // covers the early-return path where it was never created.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.EVENT_REMINDER");
        registerReceiver(broadcastReceiver, filter);

        Intent bindService = new Intent(this, KillNotificationsService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; mConnection then also starts
        // it so that it keeps running after this activity unbinds.
        this.bindService(bindService, mConnection, BIND_AUTO_CREATE); //绑定服务

        // If READ_PHONE_STATE is already granted, TelephoneManager is not initialized here.
        // Otherwise it is initialized only after the user grants the request; cancelling leaves it
        // uninitialized.
        boolean hasPermission = PermissionHelper.isGranted(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_READ_PHONE_STATE.permission, this);
        YLog.i(TAG, "applyPermission: PERMISSION_MODE_READ_PHONE_STATE=" + hasPermission);
        if (!hasPermission) {
            getPermissionHelper().applyPermission(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_READ_PHONE_STATE);
            getPermissionHelper().setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
                @Override
                public void onAfterApplyAllPermission() {
                    TelephoneManager.getInstance().init();
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same guard as onCreateCustom: no UI work until the native layer is ready.
        if (!NativeInit.isInited()) {
            return;
        }

        // A null content layout means setupUI never ran (onCreateCustom returned early), so the UI
        // is built now; setupUI reads the tab and link from getIntent(), the intent that created
        // the activity.
        if (mLayoutContent == null) {
            setupUI();
        } else {
            // The hasExtra check keeps the current tab when the new intent names none.
            if (intent.hasExtra(KEY_DEFAULT_TAB)) {
                setCurrentItem(intent.getIntExtra(KEY_DEFAULT_TAB, tabIndex));
            }
            joinConference(intent);
        }
    }

    private void setupUI() {
        setContentViewNoTitleBar(R.layout.activity_main);

        findViewById(R.id.status_bar).setVisibility(View.GONE);

        mLayoutContent = (RelativeLayout) findViewById(R.id.content_frame);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabStrip = (GradientTabStrip) findViewById(R.id.btn_group);

        // Locked closed so a swipe cannot open the drawer; openDrawer opens it in code, and
        // onDrawerOpened/onDrawerClosed unlock and relock it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(this);

        // The tab list is rebuilt on every call, but fragments that already exist are reused
        // rather than recreated.
        mFragmentTabs = new ArrayList<>();

        if (mDialerFragment == null) {//拨号盘的UI
            mDialerFragment = new DialerFragment();//拨号盘
        }

        if (mContactsFragment == null) {//联系人
            mContactsFragment = new ContactsFragment();
        }

        if (mMeetingNowFragment == null) {//会议
            mMeetingNowFragment = new MeetingNowFragment();
        }

        // CustomUtils decides which of the three fragments go into mFragmentTabs and in what
        // order; the adapter and tab strip are both driven by that list.
        CustomUtils.loadMainTabFragment(mFragmentTabs, mMeetingNowFragment, mContactsFragment, mDialerFragment);
        mFragmentAdapter = new MainFragmentAdapter(this, getSupportFragmentManager(), mFragmentTabs);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(this);

        mTabStrip.setAdapter(mFragmentAdapter);
        mTabStrip.bindViewPager(mViewPager);
        mTabStrip.setOnItemClickListener(this);

        // The offscreen limit equals the page count so every tab fragment stays alive;
        // showMeetingTab and hideMeetingTab recompute it when the count changes.
        mViewPager.setOffscreenPageLimit(mFragmentAdapter.getCount());

        // On a first start tabIndex is 0, so a missing extra selects the first page.
        tabIndex = getIntent().getIntExtra(KEY_DEFAULT_TAB, tabIndex);
        // refreshTab adds or removes the meeting tab before selecting tabIndex, so the index is
        // checked against the final page count.
        refreshTab();   //选择会议、联系人、拨号盘的菜单

        mDrawerLeft = new DrawerLeft(this, findViewById(R.id.left_drawer));
        mDrawerLeft.updateAccountStatus();

        // These registrations are all undone in onDestroy.
        AppRuntime.getInstance().addObserver(mContactObserver);
        SettingsManager.getInstance().registerAccountListener(this);
        ScheduleManager.getInstance().registerMeetingListener(mMeetingListener);
        com.lanvilio.common.NotifyManager.instance().registOrgLsnr(mOrgListener);

        // Manual page mode means the analytics library records pages only when told to, not
        // automatically per activity.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        // From API 19 the status bar can be translucent, so status_bar_bg is sized to the real
        // status bar height; a height of 0 or less keeps the layout's own height.
        if (Build.VERSION.SDK_INT >= 19) {
            View view = findViewById(R.id.status_bar_bg);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int statusBarHeight = Utils.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                params.height = statusBarHeight;
                view.setLayoutParams(params);
            }
        }

        AppRuntime.getInstance().addObserver(mUiObserver);

        // Null makes joinConference read getIntent(), the launching intent.
        joinConference(null); //加入会议
    }

    /**
     * A link counts only when its scheme is non-empty and its last path segment is "joinmeeting".
     * With cloud profile state 2 it opens the join screen at once. While Constant.getLoginState()
     * is 2 it waits, and onAccountStateChanged handles the link later. In any other case it opens
     * the join screen anyway. Setting getIntent()'s data to null stops a later reread of
     * getIntent() from opening the same link again.
     */
    private void joinConference(Intent intent) {//加入会议
        WebUriIntent uriIntent;
        if (intent == null) {
            uriIntent = new WebUriIntent(getIntent());
        } else {
            uriIntent = new WebUriIntent(intent);
        }
        if (!TextUtils.isEmpty(uriIntent.getScheme()) && "joinmeeting".equals(uriIntent.getLastPathSegment())) {//通过链接加入会议
            if (SettingsManager.getInstance().getCloudProfile().state == 2) {//登录成功
                MeetingJoinActivity.launcher(this, uriIntent);
                getIntent().setData(null);
            } else if (Constant.getLoginState() == 2) {//云端正在登录
                return;
            } else {//加入会议
                MeetingJoinActivity.launcher(this, uriIntent);
                getIntent().setData(null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unread call-log entries move the pager to page index 3; the null checks cover the case
        // where setupUI has not run.
        if (CalllogManager.getInstance().hasUnread() && null != mViewPager && null != mFragmentAdapter) {
            mViewPager.setCurrentItem(3);
        }

        PushHelper.getInstance().clearNotification(AppWrapper.getApp());

        CallManager mgr = CallManager.getInstance();//根据CALL资源重回通话屏幕

        //锁屏情况
        boolean locked = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();

        //当不在锁屏时，有通话会跳转到通话界面
        if (!locked && (mgr.isOutgoing() || mgr.isIncoming() || mgr.isTalking()) &&
                (!UiCache.instance().needLoad.get() || FloatViewWrapper.isShow)) {
            YLog.i(TAG, "isOutgoing:" + mgr.isOutgoing() + ",isIncoming:" + mgr.isIncoming() + ",isTalking:" + mgr.isTalking()
                    + ",UiCache:" + UiCache.instance().needLoad.get());
            // jumpToCall finishes this activity, so onDestroy follows.
            jumpToCall();
            NotifyManager.getInstance().update(false);//通知栏清除展开框
        }

        MeetingAlarmDialogActivity.launcherIfNeeded(this);

        // The drawer exists only after setupUI, which may not have run when native init was
        // pending.
        if (null != mDrawerLeft) {
            mDrawerLeft.showOrHideDevelopMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //选择会议、联系人、拨号盘的菜单
    private void refreshTab() {
        // Adding or removing the meeting page first means setCurrentItem validates tabIndex
        // against the updated page count.
        if (SettingsManager.getInstance().isShowMeetingTab()) {//是否显示 ‘我的会议’界面
            showMeetingTab();
        } else {
            hideMeetingTab();
        }

        setCurrentItem(tabIndex);
        refreshAccountSelectView();
    }

    private void jumpToCall() {//再次跳转到通话界面
        Intent intent = new Intent();
        // NEW_TASK starts the call screen without relying on this activity's task, and finish
        // removes the main screen from the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, CallActivity.class);
        startActivity(intent);
        finish();
    }

    //总个数＝原有（MeetingNowFragment、ContactsFragment、DialerFragment) + MeetingFragment
    private void showMeetingTab() {//插入 ‘我的会议’界面
        // isShowMeeting makes the call idempotent, so repeated refreshTab calls never add
        // MeetingFragment twice.
        if (isShowMeeting) {
            return;    //检测是否已经显示
        }
        isShowMeeting = true;
        ((EventManager) getAppRuntime().getManager(1)).fireEventMeetingCalendarEnable(true);
        if (mMeetingFragment == null) {
            mMeetingFragment = new MeetingFragment();
        }
        // The list is changed before notifyDataSetChanged, and the strip is rebound so it picks up
        // the new page count.
        CustomUtils.addMeetingFrgament(mFragmentTabs, mMeetingFragment);
        mTabStrip.bindViewPager(mViewPager);
        mFragmentAdapter.notifyDataSetChanged();
        mViewPager.setOffscreenPageLimit(mFragmentAdapter.getCount());
    }

    //去掉我的会议界面,总个数＝原来个数（MeetingNowFragment、ContactsFragment、DialerFragment)
    private void hideMeetingTab() {
        if (!isShowMeeting) {
            return;
        }
        // Clearing the flag first lets a later showMeetingTab add the tab again; the fragment
        // reference is nulled so that call builds a fresh MeetingFragment.
        isShowMeeting = false;
        ((EventManager) getAppRuntime().getManager(1)).fireEventMeetingCalendarEnable(false);
        if (mMeetingFragment != null) {
            mFragmentTabs.remove(mMeetingFragment);
            mMeetingFragment = null;
        }

        if (mContactsFragment != null) {
            // Hiding the meeting tab also turns off the contacts fragment's cloud tab.
            mContactsFragment.changeContactsCloudTabEnable(false);
        }
        mTabStrip.bindViewPager(mViewPager);
        mFragmentAdapter.notifyDataSetChanged();
        mViewPager.setOffscreenPageLimit(mFragmentAdapter.getCount());
    }

    private void refreshAccountSelectView() {//根据SIP H323 CLOUND账号状态显示账号信息
        SettingsManager mgr = SettingsManager.getInstance();
        boolean isCloudAccountEnable = mgr.isCloudLogin();//云端是否可用
        boolean isH323AccountEnable = mgr.isH323Enable();//H323是否可用
        boolean isSipAccountEnable = mgr.isSipEnable();//SIP是否可用
        YLog.i(TAG, "refreshAccountSelectView isCloudLogin " + isCloudAccountEnable + ",isH323Enable " + isH323AccountEnable + ",isSipEnable " + isSipAccountEnable);
        // The dialer title shows only when cloud login is on and at least one of H323 or SIP is
        // enabled. For example cloud=true, H323=false, SIP=true shows it, while cloud=false hides
        // it whatever the other two are.
        if (isCloudAccountEnable && (isH323AccountEnable || isSipAccountEnable)) {
            if (mDialerFragment != null) {
                mDialerFragment.showTitleView();//显示拨号盘标题
            }
        } else {
            if (mDialerFragment != null) {
                mDialerFragment.hideTitleView();//隐藏拨号盘标题
            }
        }

    }

    private void setCurrentItem(int index) {//选择会议、联系人、拨号盘的菜单

        YLog.i(TAG, "setCurrentItem " + index);
        // Both views come from setupUI, so before it runs this is a no-op.
        if (mViewPager == null || mTabStrip == null) {
            return;
        }

        // Out-of-range indexes fall back to page 0: with 3 pages, index 3 selects page 0.
        if (index < mFragmentAdapter.getCount()) {
            mViewPager.setCurrentItem(index);//选择窗口
            // Called directly so that mCurrentFragment, tabIndex and the title are updated even
            // when the pager reports no change, such as when the index is already current.
            onPageSelected(index);
        } else {
            mViewPager.setCurrentItem(0);//选择第一个窗口
            onPageSelected(0);
        }
        mTabStrip.checkCurrentItem();//选中对应菜单
        mTabStrip.invalidate();
    }

    @Override
    public RelativeLayout getLayoutContent() {
        return mLayoutContent;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: back closes it and does nothing else.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        // If the current fragment does not consume back, the task is moved to the background
        // instead of finishing, so the main screen stays alive.
        if (mCurrentFragment == null || !mCurrentFragment.onBackPressed()) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabIndex = position;

        // The fragment comes from the adapter's list at that position and becomes the target of
        // onBackPressed and onSelectedClick.
        mCurrentFragment = (MainBaseFragment) mFragmentAdapter.getItem(position);
        if (mCurrentFragment != null) {
            mCurrentFragment.setTitleView(this);
            // Each time the dialer page is selected its dial pad is initialized with false.
            if (mCurrentFragment instanceof DialerFragment) {
                ((DialerFragment) mCurrentFragment).initDialPan(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any non-idle state (dragging or settling) counts as scrolling.
        mIsViewPageScroll = (state != ViewPager.SCROLL_STATE_IDLE);
    }

    private ContactObserver mContactObserver = new ContactObserver() {
        @Override
        public void getContactCloudList(List<Contact> contactList) {
            // A null list releases the meeting-now data source instead of setting it; the contacts
            // loading indicator is dismissed in both cases.
            if (null == contactList) {
                MeetingNowDataSource.getInstance().release();

            } else {
                MeetingNowDataSource.getInstance().setDataSource(contactList);
            }

            if (mContactsFragment != null) {
                mContactsFragment.dismissLoading();
            }
        }
    };

    private MeetingListener mMeetingListener = new MeetingListener() {
        @Override
        public void onYMSMeetingChanged(final String msgID, final String meetID, final String scheduleID) {
            // The listener may be called off the UI thread, so all fragment and tab updates are
            // posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YLog.i(TAG, "onYMSMeetingChanged msgId " + msgID + ",meetID " + meetID + ",scheduleId " + scheduleID);
                    // A description update deletes the calendar event for that meeting ID before
                    // the views refresh.
                    if ("MM_DESCRIPT_UPDATE".equals(msgID)) {
                        MeetingAlarmManager.getInstance().deleteCalendarEvent(meetID);
                    }
                    // isAdded guards against updating a meeting fragment that is not attached; the
                    // unread schedule count is shown as the tab's corner badge.
                    if (mMeetingFragment != null && mMeetingFragment.isAdded()) {
                        mMeetingFragment.onYMSMeetingChanged();
                        mMeetingFragment.setCorner(ScheduleManager.getInstance().getUnreadScheduleCnt());
                        invalidateTab();
                    }
                    if (mMeetingNowFragment != null) {
                        mMeetingNowFragment.requestLoad();
                    }

                    // A service-resource update may change whether the meeting tab is shown, so
                    // refreshTab runs again.
                    if ("MM_SERVICE_REOUSRCE_UPDATE".equals(msgID)) {
                        refreshTab();
                    }
                }
            });
        }
    };

    private UiObserver mUiObserver = new UiObserver() {
        @Override
        public void closeContactDetailFragment(String num) {
            // Closing contact details selects the last page and puts the number into the dial pad;
            // which fragment sits last depends on the order CustomUtils gave mFragmentTabs.
            setCurrentItem(mFragmentAdapter.getCount() - 1);
            if (mDialerFragment != null) {
                mDialerFragment.setDialPanInputText(num);
            }
        }

        @Override
        public void callFinish() {
            // The feedback screen opens after a call only when net packet capture is enabled and
            // the OEM feedback menu flag is on.
            if (SettingsManager.getInstance().getNetworkSetting().isNetPacketEnabled) {
                if (CustomConfig.OemNeedAboutFeedbackMenu) {
                    FeedBackActivity.start(MainActivity.this, true);
                }
            }

            // Unread call-log entries after a call also select the last page.
            if (CalllogManager.getInstance().hasUnread()) {
                setCurrentItem(mFragmentAdapter.getCount() - 1);
            }
        }
    };

    public static boolean isActive() {
        return mIsActive;
    }

    private BroadcastReceiver broadcastReceiver;
    private UpdateUtil mUpdateUtil;
    private AccountStatusHandler mAccountStatusHandler;


    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder obj) {
            try {
                // Both casts assume the binder comes from KillNotificationsService; any failure is
                // caught and logged. startService puts the service in the started state, so it is
                // not destroyed when onDestroy unbinds.
                KillNotificationsService.KillBinder binder = (KillNotificationsService.KillBinder) obj;
                KillNotificationsService service = (KillNotificationsService) binder.service;
                service.startService(new Intent(MainActivity.this, KillNotificationsService.class));
            } catch (Exception e) {
                YLog.e(TAG, "onServiceConnected", e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsActive = false;
        // Only the instance that set sInstance clears it, so destroying an older instance leaves a
        // newer one in place.
        if (sInstance == this) {
            sInstance = null;
        }
        // unbindService throws IllegalArgumentException when the connection was never bound, as on
        // the early-return path of onCreateCustom.
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        // Removes the observers and listeners added in setupUI so these managers stop calling back
        // into this activity.
        AppRuntime.getInstance().removeObserver(mContactObserver);
        AppRuntime.getInstance().removeObserver(mUiObserver);
        SettingsManager.getInstance().unregisterAccountListener(this);
        ScheduleManager.getInstance().unregisterMeetingListener(mMeetingListener);
        com.lanvilio.common.NotifyManager.instance().unRegistOrgLsnr(mOrgListener);
        AppRuntime.getInstance().removeObserver(mUiObserver);
        // Non-null only when the OEM update check created it in onCreateCustom.
        if (mUpdateUtil != null) {
            mUpdateUtil.onDestory();
        }

        if (mAccountStatusHandler != null) {
            mAccountStatusHandler.unRegister();
            mAccountStatusHandler = null;
        }

        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.removeDrawerListener(this);
        }

        if (mDrawerLeft != null) {
            mDrawerLeft.destroy();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index is saved under "tab" and restored in onRestoreInstanceState.
        outState.putInt("tab", tabIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The strip click selects the saved tab; mTabStrip is null when setupUI has not run, and
        // then nothing is selected.
        tabIndex = savedInstanceState.getInt("tab");
        if (mTabStrip != null) {
            mTabStrip.performClick(tabIndex);
        }

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Unlocked while open so the user can swipe the drawer closed.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Relocked closed so only openDrawer can open it again.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
        // Account status is refreshed each time the drawer is opened, so it shows current values.
        mDrawerLeft.updateAccountStatus();

    }

    @Override
    public void openCamera() {
        openActivity(GroomActivity.class);
    }

    @Override
    public void invalidateTab() {
        if (mTabStrip != null) {
            mTabStrip.invalidate();
        }
    }

    @Override
    public void switchTab(int index) {
        // Unlike setCurrentItem, there is no range check here, and selection handling relies on
        // the pager calling onPageSelected.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onSelectedClick(int position) {
        // Tapping the already-selected dialer tab toggles its dial pad, except while the pager is
        // scrolling.
        if (mCurrentFragment instanceof DialerFragment && !mIsViewPageScroll) {
            DialerFragment dialerFragment = (DialerFragment) mCurrentFragment;
            dialerFragment.toggleDialPan();
        }
    }

    @Override
    public void onDoubleClick(int position) {
    }

    @Override
    public void onToggleDialPan() {
        // The strip is redrawn after the dial pad toggles.
        invalidateTab();
    }

    /**
     * True while MeetingFragment is in mFragmentTabs; only showMeetingTab and hideMeetingTab
     * change it.
     */
    private boolean isShowMeeting = false;

    private OrgListener mOrgListener = new OrgListener() {
        @Override
        public void orgNodeChanged() {
            super.orgNodeChanged();

            // Org changes during a call are skipped, so the cloud list is not requested again
            // while CallActivity is showing.
            if (CallActivity.isShowing()) { //通话时不重新请求列表
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The previous request is cancelled before posting a new
                    // GET_CONTACT_CLOUD_LIST, whose result replaces the tracked task.
                    if (mGetCloudContactAsyncTask != null) {
                        mGetCloudContactAsyncTask.cancel(true);
                    }

                    YLog.i(TAG, "onCloudPhoneBookChange");
                    mGetCloudContactAsyncTask = (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
                    YLog.i(TAG, "GET_CONTACT_CLOUD_LIST by onCloudPhoneBookChange");
                }
            });
        }

        @Override
        public void orgCloudContactEnableStatusChanged(final boolean isEnable) {
            super.orgCloudContactEnableStatusChanged(isEnable);
            YLog.i(TAG, "onCloudPhoneBookEnableChanged " + isEnable);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialerFragment != null) {
                        mDialerFragment.updateCalllog();
                        mDialerFragment.updateSearchResult();
                    }
                    // The loading indicator appears only when cloud contacts were just enabled,
                    // the contacts page is current and attached, and its cloud list is empty.
                    if(isEnable && mCurrentFragment == mContactsFragment && mContactsFragment.isAdded() && mContactsFragment.isContactsCloudEmpty()){
                        mContactsFragment.showLoading();
                    }
                    if (mContactsFragment != null) {
                        mContactsFragment.changeContactsCloudTabEnable(isEnable);
                    }
                    if (mMeetingNowFragment != null) {
                        mMeetingNowFragment.onCloudPhoneBookEnableChanged(isEnable);
                    }
                    // An unfinished request is always cancelled; a new one is posted only when the
                    // cloud phone book is enabled, so disabling leaves no request running.
                    if (mGetCloudContactAsyncTask != null && mGetCloudContactAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mGetCloudContactAsyncTask.cancel(true);
                    }

                    if (isEnable) {
                        YLog.i(TAG, "GET_CONTACT_CLOUD_LIST by onCloudPhoneBookEnableChanged");
                        mGetCloudContactAsyncTask = (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
                    }
                }
            });
        }
    };

    @Override
    public void onAccountStateChanged(int accountType, final int state, final int category) {
        // For category 2 and account type 1, the dialer title and tabs are refreshed first. State
        // 1 reselects tabIndex. Any other state recomputes the contacts cloud tab as isCloudLogin
        // and a cloud dir type other than 0, then reloads meeting-now data.
        if (category == 2 && accountType == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAccountSelectView();
                    refreshTab();
                    if (state == 1) {
                        setCurrentItem(tabIndex);
                    } else {
                        boolean isCloudLogin = SettingsManager.getInstance().isCloudLogin();
                        if (mContactsFragment != null) {
                            mContactsFragment.changeContactsCloudTabEnable(isCloudLogin && ContactManager.getCloudDirType() != 0);
                        }
                        if (mMeetingNowFragment != null) {
                            mMeetingNowFragment.requestLoad();
                        }
                        // States 0, 3 and 4 clear the contacts cloud list. Any other non-1 state
                        // opens a pending joinmeeting link and, if the meeting-now data is empty,
                        // requests cloud contacts again; for example, state 2 with an empty list
                        // cancels an unfinished request and posts a new one.
                        if (state == 0 || state == 4 || state == 3) {
                            if (mContactsFragment != null && mContactsFragment.isAdded()) {
                                mContactsFragment.setCloudContactEmpty(); //清空列表
                            }
                        } else {
                            WebUriIntent webUriIntent = new WebUriIntent(getIntent());
                            if (!TextUtils.isEmpty(webUriIntent.getScheme()) &&
                                    "joinmeeting".equals(webUriIntent.getLastPathSegment())) {
                                MeetingJoinActivity.launcher(MainActivity.this, webUriIntent);
                                getIntent().setData(null);
                            }
                            List<Contact> list = MeetingNowDataSource.getInstance().getDataSource(false);
                            if (list == null || list.isEmpty()) { //列表为空时重新请求云端联系人
                                if(mCurrentFragment == mContactsFragment && mContactsFragment.isAdded() && mContactsFragment.isContactsCloudEmpty()){
                                    mContactsFragment.showLoading();
                                }
                                if (mGetCloudContactAsyncTask != null && mGetCloudContactAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    mGetCloudContactAsyncTask.cancel(true);
                                }
                                YLog.i(TAG, "GET_CONTACT_CLOUD_LIST by logged");
                                mGetCloudContactAsyncTask = (AsyncTask) AppRuntime.getInstance().postEvent(ContactEvent.GET_CONTACT_CLOUD_LIST);
                            }

                        }
                    }
                }
            });
        } else if (category == 2 && (accountType == 0 || accountType == 16)) {
            if (state != 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAccountSelectView();
                    }
                });
            }
        } else if (category == 1 && accountType == 0) {
            if (state != 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAccountSelectView();
                    }
                });
            }
        }
    }

    /**
     * NAT info changes are ignored on this screen.
     */
    @Override
    public void onAccountNatInfoChaned(int accountType, int state) {

    }
}
