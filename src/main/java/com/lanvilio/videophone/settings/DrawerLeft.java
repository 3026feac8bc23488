/*
 * Runs the left settings drawer: it wires each settings row to a screen, shows registration text
 * for the cloud, SIP, direct-dial SIP and H.323 accounts, and lists the active accounts in up to
 * four fixed slots. The constructor calls initView, which builds an AccountStatusHandler around
 * the head icon, seeds it from the stored profile and registers it. Every state callback from that
 * handler re-runs updateAccountStatus, which re-reads all profiles from SettingsManager and
 * rebuilds the slots. The owner must call destroy to undo the registration. The exit row runs a
 * background job, then finishes all activities and kills the app's processes.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.AppWrapper;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.push.NotifyService;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.meeting.MeetingAlarmManager;
import com.lanvilio.videophone.util.DialogUtils;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DrawerLeft implements View.OnClickListener {
    private static final String TAG = "DrawerLeft";

    private View mDrawerLeftView;
    private Activity mActivity;
    private ImageView mHeadIcon;
    private TextView mTvCloudStatus;
    private TextView mTvH323Status;
    private TextView mTvSipStatus;
    private TextView mTvSipP2PStatus;
    /**
     * Rebuilt from scratch on each updateAccountStatus call; the order in which entries are added
     * decides which slot shows which account.
     */
    private List<AccountItem> mAccountItems;
    private Resources mResources;

    /**
     * Four title/value pairs, filled in the order of mAccountItems, so slot 1 always holds the
     * first entry added.
     */
    private TextView mAccountTile1;
    private TextView mAccount1;

    private TextView mAccountTile2;
    private TextView mAccount2;

    private TextView mAccountTile3;
    private TextView mAccount3;

    private TextView mAccountTile4;
    private TextView mAccount4;

    /**
     * Created on the first exit click and reused on later clicks.
     */
    private Dialog mLoadingDialog;
    private AccountStatusHandler mAccountStatusHandler;

    /**
     * The activity is used right away for resources, and initView runs here, so the drawer view
     * must already contain every id looked up below.
     */
    public DrawerLeft(Activity mActivity, View mDrawerLeftView) {
        this.mActivity = mActivity;
        this.mResources = mActivity.getResources();
        this.mDrawerLeftView = mDrawerLeftView;
        initView();
    }

    public void initView() {
        YLog.i(TAG, "initView");
        mDrawerLeftView.findViewById(R.id.rllt_normal_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_call_function_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_cloud_account_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_h323_account_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_sip_account_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_sip_direct_dial_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_network_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_codec_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_diagnosis_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_about_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_exit_setting).setOnClickListener(this);
        mDrawerLeftView.findViewById(R.id.rllt_develop_setting).setOnClickListener(this);

        mHeadIcon = (ImageView) mDrawerLeftView.findViewById(R.id.setting_head_icon);
        mTvCloudStatus = (TextView) mDrawerLeftView.findViewById(R.id.tv_cloud_account_status);
        mTvH323Status = (TextView) mDrawerLeftView.findViewById(R.id.tv_h323_account_status);
        mTvSipStatus = (TextView) mDrawerLeftView.findViewById(R.id.tv_sip_account_status);
        mTvSipP2PStatus = (TextView) mDrawerLeftView.findViewById(R.id.tv_sip_direct_dial_status);

        mAccountTile1 = (TextView) mDrawerLeftView.findViewById(R.id.account_title1);
        mAccount1 = (TextView) mDrawerLeftView.findViewById(R.id.account1);

        mAccountTile2 = (TextView) mDrawerLeftView.findViewById(R.id.account_title2);
        mAccount2 = (TextView) mDrawerLeftView.findViewById(R.id.account2);

        mAccountTile3 = (TextView) mDrawerLeftView.findViewById(R.id.account_title3);
        mAccount3 = (TextView) mDrawerLeftView.findViewById(R.id.account3);

        mAccountTile4 = (TextView) mDrawerLeftView.findViewById(R.id.account_title4);
        mAccount4 = (TextView) mDrawerLeftView.findViewById(R.id.account4);

        // The list has to exist before the handler's listener is set, because any state callback
        // calls updateAccountStatus, which clears and fills this list.
        mAccountItems = new ArrayList<>();
        mAccountStatusHandler = new AccountStatusHandler(mHeadIcon, TAG);
        // The account and state arguments are ignored; any change refreshes every row and slot.
        mAccountStatusHandler.setAccountStateUiListener(new AccountStatusHandler.AccountStateUiListener() {
            @Override
            public void onAccountStateChanged(int account, int state) {
                updateAccountStatus();
            }
        });
        // The handler is seeded first and only then registered; destroy() undoes the registration.
        mAccountStatusHandler.initFromProfile();
        mAccountStatusHandler.register();
        // Develop-menu visibility is set only here, so it has to be called again if the develop
        // setting changes while the drawer exists.
        showOrHideDevelopMenu();
    }

    /**
     * Items are added in a fixed order: LAN, cloud, SIP, then H.323. With all four active they
     * fill slots 1 to 4 in that order; with only SIP and H.323 active, those two take slots 1 and
     * 2.
     */
    public void updateAccountStatus() {
        mAccountItems.clear();
        // LAN
        String localIp = SettingsManager.getInstance().getLocalIp();
        // The LAN entry needs both a non-empty local IP and an available network; an IP with no
        // network adds nothing.
        if (!TextUtils.isEmpty(localIp) && NetworkUtils.isNetworkAvailable(mActivity)) {
            mAccountItems.add(new AccountItem(AccountItem.ACCOUNT_LAN, mResources.getString(R.string
                            .account_title_lan),
                    localIp));
        }

        // cloud
        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
        // A missing or disabled cloud profile shows the disabled text and adds no item;
        // showOrHideSettingsMenu is not called on this path.
        if (cloudProfile == null || !cloudProfile.isEnabled) {
            YLog.i(TAG, "cloudProfile disEnabled!");
            mTvCloudStatus.setText(R.string.setting_account_status_disable);
        } else {
            if (cloudProfile != null) {
                YLog.i(TAG, "cloudProfile state:" + cloudProfile.state);
            } else {
                YLog.i(TAG, "cloudProfile is null!");
            }
            // Any state other than 1 or 2 falls to default, where a non-empty errorMsg picks the
            // failed text and an empty one picks the not-logged-in text.
            switch (cloudProfile.state) {
                // logged in
                case 2:
                    showOrHideSettingsMenu(true);
                    mTvCloudStatus.setText(R.string.setting_account_status_login);
                    if (!TextUtils.isEmpty(cloudProfile.userNumber)) {
                        // Both branches add the type ACCOUNT_YMS; only the title string changes
                        // with isUsingYMSAccount.
                        if (SettingsManager.getInstance().isUsingYMSAccount()) {
                            mAccountItems.add(new AccountItem(AccountItem.ACCOUNT_YMS, mResources.getString(R
                                            .string.account_title_yms),
                                    cloudProfile.userNumber));
                        } else {
                            mAccountItems.add(new AccountItem(AccountItem.ACCOUNT_YMS, mResources.getString(R
                                            .string.account_title_cloud),
                                    cloudProfile.userNumber));
                        }
                    }
                    break;
                // logging in
                case 1:
                    showOrHideSettingsMenu(false);
                    mTvCloudStatus.setText(R.string.setting_account_status_logining);
                    break;
                default:
                    showOrHideSettingsMenu(false);
                    if (!TextUtils.isEmpty(cloudProfile.errorMsg)) {
                        mTvCloudStatus.setText(R.string.setting_account_status_login_failed);
                    } else {
                        mTvCloudStatus.setText(R.string.setting_account_status_unlogin);
                    }
                    break;
            }
        }

        // sip
        SipProfile sipProfile = SettingsManager.getInstance().getSipProfile(0);
        if (sipProfile == null || !sipProfile.isEnabled) {
            mTvSipStatus.setText(R.string.setting_account_status_disable);
        } else {
            if (sipProfile.state == 0) {
                mTvSipStatus.setText(R.string.setting_account_status_disable);
            } else if (sipProfile.state == 1) {
                mTvSipStatus.setText(R.string.setting_account_status_registering);
            } else if (sipProfile.state == 2) {
                mTvSipStatus.setText(R.string.setting_account_status_registered);
                if (!TextUtils.isEmpty(sipProfile.userName)) {
                    mAccountItems.add(new AccountItem(AccountItem.ACCOUNT_SIP, mResources.getString(R
                                    .string.account_title_sip),
                            sipProfile.userName));
                }
            } else if (sipProfile.state == 3) {
                // A failure with no server configured is shown as unregistered rather than as a
                // failed registration.
                if (TextUtils.isEmpty(sipProfile.server)) {
                    mTvSipStatus.setText(R.string.setting_account_status_unregistered);
                } else {
                    mTvSipStatus.setText(R.string.setting_account_status_registered_failed);
                }
            } else if (sipProfile.state == 4) {
                mTvSipStatus.setText(R.string.state_unreging);
            } else if (sipProfile.state == 5) {
                mTvSipStatus.setText(R.string.setting_account_status_unregistered);
            } else if (sipProfile.state == 6) {
                mTvSipStatus.setText(R.string.state_reg_on_boot);
            }
        }

        // sip p2p
        sipProfile = SettingsManager.getInstance().getSipProfile(16);
        if (sipProfile == null || !sipProfile.isEnabled) {
            mTvSipP2PStatus.setText(R.string.setting_account_status_disable);
        } else {
            mTvSipP2PStatus.setText(R.string.setting_account_status_enable);
        }


        // h323
        H323Profile h323Profile = SettingsManager.getInstance().getH323Profile();
        if (h323Profile == null || !h323Profile.isEnabled) {
            mTvH323Status.setText(R.string.setting_account_status_disable);
        } else {
            if (h323Profile.state == 0) {
                mTvH323Status.setText(R.string.setting_account_status_disable);
            } else if (h323Profile.state == 1) {
                mTvH323Status.setText(R.string.setting_account_status_registering);
            } else if (h323Profile.state == 2) {
                mTvH323Status.setText(R.string.setting_account_status_registered);
                if (!TextUtils.isEmpty(h323Profile.h323Name)) {
                    mAccountItems.add(new AccountItem(AccountItem.ACCOUNT_H323, mResources.getString(R
                                    .string.account_title_h323),
                            h323Profile.h323Name));
                }
            } else if (h323Profile.state == 3) {
                if (TextUtils.isEmpty(h323Profile.gatekeeperServer1)) {
                    mTvH323Status.setText(R.string.setting_account_status_unregistered);
                } else {
                    mTvH323Status.setText(R.string.setting_account_status_registered_failed);
                }
            } else if (h323Profile.state == 4) {
                mTvH323Status.setText(R.string.state_unreging);
            } else if (h323Profile.state == 5) {
                mTvH323Status.setText(R.string.setting_account_status_unregistered);
            } else if (h323Profile.state == 6) {
                mTvH323Status.setText(R.string.state_reg_on_boot);
            }
        }

        // UI init
        mDrawerLeftView.findViewById(R.id.llyt_account1).setVisibility(View.GONE);
        mDrawerLeftView.findViewById(R.id.llyt_account2).setVisibility(View.GONE);
        mDrawerLeftView.findViewById(R.id.llyt_account3).setVisibility(View.GONE);
        mDrawerLeftView.findViewById(R.id.llyt_account4).setVisibility(View.GONE);

        // Each of the four sources adds at most one entry, so the list never exceeds four and the
        // default branch receives nothing.
        for (int i = 0; i < mAccountItems.size(); i++) {
            switch (i) {
                case 0:
                    mDrawerLeftView.findViewById(R.id.llyt_account1).setVisibility(View.VISIBLE);
                    mAccountTile1.setText(mAccountItems.get(i).getTitle());
                    mAccount1.setText(mAccountItems.get(i).getValue());
                    break;
                case 1:
                    mDrawerLeftView.findViewById(R.id.llyt_account2).setVisibility(View.VISIBLE);
                    mAccountTile2.setText(mAccountItems.get(i).getTitle());
                    mAccount2.setText(mAccountItems.get(i).getValue());
                    break;
                case 2:
                    mDrawerLeftView.findViewById(R.id.llyt_account3).setVisibility(View.VISIBLE);
                    mAccountTile3.setText(mAccountItems.get(i).getTitle());
                    mAccount3.setText(mAccountItems.get(i).getValue());
                    break;
                case 3:
                    mDrawerLeftView.findViewById(R.id.llyt_account4).setVisibility(View.VISIBLE);
                    mAccountTile4.setText(mAccountItems.get(i).getTitle());
                    mAccount4.setText(mAccountItems.get(i).getValue());
                    break;
                default:
                    break;
            }
        }

        // With at most one item listed and the cloud not logging in, the unlogin icon is set
        // unless the handler's animation is running. For example, only a LAN IP listed and cloud
        // state 0 gives the unlogin icon. With two or more items, the icon is left as the handler
        // set it.
        if(mAccountItems.size() <= 1 && (cloudProfile == null || cloudProfile.state != 1)){
            YLog.i(TAG, "init icon_user_unlogin");
            if(mAccountStatusHandler == null || !mAccountStatusHandler.isRunningAnim()){
                mHeadIcon.setImageResource(R.drawable.icon_user_unlogin);
            }
        }
    }

    public void showOrHideSettingsMenu(boolean isShow) {
    }

    /**
     * With develop disabled, only the develop row and the SIP account row are hidden, and every
     * other row keeps its visibility. With develop enabled, the develop, H.323, SIP, direct-dial
     * and network rows are all shown.
     */
    public void showOrHideDevelopMenu() {
        if (null == mDrawerLeftView) {
            return;
        }

        if (!SettingsManager.getInstance().getDevelopEnable()) {
            mDrawerLeftView.findViewById(R.id.rllt_develop_setting).setVisibility(View.GONE);
            mDrawerLeftView.findViewById(R.id.rllt_sip_account_setting).setVisibility(View.GONE);
        } else {
            mDrawerLeftView.findViewById(R.id.rllt_develop_setting).setVisibility(View.VISIBLE);
            mDrawerLeftView.findViewById(R.id.rllt_h323_account_setting).setVisibility(View.VISIBLE);
            mDrawerLeftView.findViewById(R.id.rllt_sip_account_setting).setVisibility(View.VISIBLE);
            mDrawerLeftView.findViewById(R.id.rllt_sip_direct_dial_setting).setVisibility(View.VISIBLE);
            mDrawerLeftView.findViewById(R.id.rllt_network_setting).setVisibility(View.VISIBLE);

            mDrawerLeftView.findViewById(R.id.rllt_sip_direct_dial_setting).setVisibility(View.VISIBLE);
            mDrawerLeftView.findViewById(R.id.rllt_network_setting).setVisibility(View.VISIBLE);
            mDrawerLeftView.findViewById(R.id.rllt_h323_account_setting).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler is always non-null here, because the constructor runs initView, which creates
     * it.
     */
    public void destroy() {
        mAccountStatusHandler.unRegister();
    }

    @Override
    public void onClick(View v) {
        YLog.d(TAG, "onClick view:" + v.toString());
        // Each row id maps to one SettingActivity start method that receives the host activity;
        // ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            // 基本设置
            case R.id.rllt_normal_setting:
                SettingActivity.startNormalSetting(mActivity);
                break;
            // 呼叫设置
            case R.id.rllt_call_function_setting:
                SettingActivity.startCallFunction(mActivity);
                break;
            // 云账号设置
            case R.id.rllt_cloud_account_setting:
                SettingActivity.startCloudAccount(mActivity);
                break;
            // H323设置
            case R.id.rllt_h323_account_setting:
                SettingActivity.startH323Account(mActivity);
                break;
            // sip服务器设置
            case R.id.rllt_sip_account_setting:
                SettingActivity.startSipAccount(mActivity);
                break;
            // sip p2p拨打设置
            case R.id.rllt_sip_direct_dial_setting:
                SettingActivity.startSipDirectDial(mActivity);
                break;
            // 网络设置
            case R.id.rllt_network_setting:
                SettingActivity.startNetwork(mActivity);
                break;
            // 音视频编解码设置
            case R.id.rllt_codec_setting:
                SettingActivity.startCodec(mActivity);
                break;
            // 设备诊断
            case R.id.rllt_diagnosis_setting:
                SettingActivity.startDiagnosis(mActivity);
                break;
            // 关于
            case R.id.rllt_about_setting:
                SettingActivity.startAbout(mActivity);
                break;
            // 退出
            case R.id.rllt_exit_setting:
                if (null == mLoadingDialog) {
                    mLoadingDialog = DialogUtils.createLoadingDialog(mActivity, null,
                            false);
                }
                // The dialog is shown before the job is posted and dismissed first thing in
                // finish, so it covers the whole exit sequence.
                mLoadingDialog.show();
                // run does the calendar cleanup and always returns true; finish then does the
                // teardown.
                ThreadPool.post(new Job<Boolean>("deleteAllCalendarEvent") {
                    @Override
                    public Boolean run() {
                        CloudProfile profile = SettingsManager.getInstance().getCloudProfile();
                        // The profile is used without a null check, so getCloudProfile must return
                        // an object here; calendar events are deleted only while the profile
                        // reports logged in.
                        if (profile.isLoged()) {
                            MeetingAlarmManager.getInstance().deleteAllCalendarEvent();
                        }
                        return true;
                    }

                    @Override
                    public void finish(Boolean result) {
                        mLoadingDialog.dismiss();
                        // The push service is stopped before the login-state check and the process
                        // teardown.
                        NotifyService.stopService(AppWrapper.getApp());
                        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
                        // If logged in with a non-empty number but no stored password for that
                        // name and account kind, the login state is set to 1 before the app exits;
                        // any other case leaves it unchanged.
                        if (cloudProfile.isLoged()) {
                            final String accountName = cloudProfile.userNumber;
                            final boolean isYMSAccount = CloudManager.getInstance().isUsingYmsAccount();
                            if (!TextUtils.isEmpty(accountName)) {
                                if (TextUtils.isEmpty(CloudManager.getInstance().getPwdByUserName(accountName,
                                        isYMSAccount))) {
                                    Constant.setLoginState(1);
                                }
                            }
                        }

                        // All activities are finished before the processes are killed; nothing
                        // after this call is expected to run.
                        BaseActivity.finishAll();
                        Utils.killAllProcess(AppWrapper.getApp());
                    }
                });
                break;
            // 开发者菜单
            case R.id.rllt_develop_setting:
                SettingActivity.startDevelopSetting(mActivity);
                break;
            default:
                break;
        }

    }

    /**
     * Holds one slot entry; the drawer reads only the title and value, and the type is stored but
     * not read by the shown code.
     */
    private class AccountItem {
        /**
         * Cloud entries use ACCOUNT_YMS whether the account is a YMS account or a cloud account.
         */
        public static final int ACCOUNT_LAN = 0;
        public static final int ACCOUNT_YMS = 1;
        public static final int ACCOUNT_SIP = 2;
        public static final int ACCOUNT_H323 = 3;

        private int accoutType;
        private String title;
        private String value;

        public AccountItem(int accoutType, String title, String value) {
            this.accoutType = accoutType;
            this.title = title;
            this.value = value;
        }

        public int getAccoutType() {
            return accoutType;
        }

        public void setAccoutType(int accoutType) {
            this.accoutType = accoutType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
