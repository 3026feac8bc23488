/*
 * Shows the cloud account settings screen: a switch turns cloud use on or off, and a view switcher
 * holds three panels (account entry, waiting, logged-in user) above one bottom button whose label
 * and action follow the visible panel. Account state callbacks and onResume send STATUS_CHANGE to
 * mHandler, and handleMessage reads CloudProfile.state to pick the panel, stop the waiting
 * animation and show or hide the password button. A login click posts mRunnable to show the
 * waiting panel after 300 ms, and handleMessage cancels it once a final state arrives. Listeners
 * registered in initView are removed in onDestroy.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallBack;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.NotifyManager;
import com.lanvilio.common.ScheduleManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.listener.MeetingListener;
import com.lanvilio.common.listener.OrgListener;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.common.LoginError;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.AppCache;
import com.lanvilio.videophone.meeting.MeetingAlarmManager;
import com.lanvilio.videophone.organize.datasource.ContactsSourceManager;
import com.lanvilio.videophone.organize.datasource.MeetingInviteSourceManager;
import com.lanvilio.videophone.organize.datasource.MeetingNowSourceManager;
import com.lanvilio.videophone.service.UiEvent;
import com.lanvilio.videophone.settings.cloud.AccountTypePanelCreator;
import com.lanvilio.videophone.settings.cloud.BaseViewCreator;
import com.lanvilio.videophone.settings.cloud.CommonFactory;
import com.lanvilio.videophone.settings.cloud.IViewCreator;
import com.lanvilio.videophone.settings.cloud.WaitingPanelCreator;
import com.lanvilio.videophone.view.AutoSplitTextView;
import com.lanvilio.videophone.view.ExViewSwitcher;

/**
 * Cloud account settings fragment
 */
public class CloudFragment extends SettingBaseFragment implements SettingsManager.AccountStateListener,
        View.OnClickListener, ExViewSwitcher.OnViewChangeListener,
        CompoundButton.OnCheckedChangeListener, Handler.Callback {

    /**
     * Panel indices used with showViewByIndex and getCurrentIndex; initView passes the creators to
     * CommonFactory in the order account, waiting, user, matching the values 0, 1 and 2.
     */
    public static final int TAG_ACCOUNT = 0;
    public static final int TAG_USER = 2;
    public static final int TAG_WAITING = 1;
    public static final String TAG = CloudFragment.class.getSimpleName();
    private ExViewSwitcher mViewSwitcher;
    private CommonFactory<IViewCreator> mFactory;
    private TextView mBtnLogin;
    private TextView mBtnForgetPwd;
    private AccountTypePanelCreator mAccountTypePanelCreator;
    private WaitingPanelCreator mWaitingPanelCreator;
    private UserPanelCreator mUserPanelCreator;
    private SwitchCompat mCloudSwitch;
    private Resources mResource;
    private Context mContext;
    /**
     * Posted with a 300 ms delay after login() returns true; handleMessage removes it when state
     * 0, 2, 3 or 4 arrives, so a fast answer is not followed by a late switch back to the waiting
     * panel.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mViewSwitcher.showViewByIndex(TAG_WAITING);
        }
    };
    /**
     * Message code handled by handleMessage; sent from onAccountStateChanged and onResume.
     */
    private static int STATUS_CHANGE = 1;
    /**
     * Request code for ChangePasswordActivity; onActivityResult treats every other request code as
     * a selection result for the account panel.
     */
    private static int REQ_CODE_CHANGE_PASSWORD = 201;
    /**
     * Created on the first logout click and reused by later clicks.
     */
    private YDialog mYDialog;
    /**
     * Built in onCreate with this fragment as its callback, so STATUS_CHANGE messages and the
     * runnables the listeners post run on the thread that created the fragment.
     */
    private Handler mHandler;
    /**
     * Re-checks password change support only for this one key; the null check on mBtnForgetPwd
     * covers an answer that arrives before initView has looked the button up.
     */
    private MeetingListener mMeetingListener = new MeetingListener() {
        @Override
        public void onYMSMeetingChanged(String key, String value, String data) {
            if ("MM_SERVICE_REOUSRCE_UPDATE".equals(key)) {
                //关注支持修改密码的接口
                CloudManager.getInstance().supportChangePwd(new CallBack<Boolean, String>() {
                    @Override
                    public void onSuccess(Boolean supportChangePwd) {
                        if (mBtnForgetPwd == null) {
                            return;
                        }
                        if (supportChangePwd) {
                            mBtnForgetPwd.setVisibility(View.VISIBLE);
                        } else {
                            mBtnForgetPwd.setVisibility(View.GONE);
                        }
                    }

                });
            }

        }
    };

    private void forgetPwdBtnClick() {
    }

    /**
     * All three events end in the same user name refresh, posted through mHandler so the label is
     * changed on the handler's thread rather than on the caller's.
     */
    private OrgListener mOrgListener = new OrgListener() {
        @Override
        public void orgUpdateFinish() {
            CloudFragment.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mUserPanelCreator != null) {
                        mUserPanelCreator.updateUserName();
                    }

                }
            });
        }

        /**
         * 用户名称更新
         */
        @Override
        public void orgNodeChanged() {
            super.orgNodeChanged();
            // No refresh while the call screen is showing; the name is read again the next time
            // the user panel is shown or another org event arrives.
            if (CallActivity.isShowing()) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mUserPanelCreator != null) {
                        mUserPanelCreator.updateUserName();
                    }
                }
            });
        }

        @Override
        public void orgCloudContactEnableStatusChanged(boolean enable) {
            super.orgCloudContactEnableStatusChanged(enable);
            // Only a change to enabled triggers a refresh, and the creator is checked before
            // posting rather than inside the runnable.
            if (enable && mUserPanelCreator != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserPanelCreator.updateUserName();
                    }
                });
            }
        }
    };

    /**
     * Caches the context and its resources for later button styling and toasts, and creates the
     * handler that feeds handleMessage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mResource = mContext.getResources();
        mHandler = new Handler(this);
    }

    /**
     * Registers the account, org and meeting listeners (onDestroy removes the same three), wires
     * both buttons and the switch, builds the three panel creators, and, when cloud is enabled,
     * chooses the first panel and the account type to offer; when disabled, the switcher and
     * button stay hidden until the switch is turned on.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        mTvSave.setVisibility(View.GONE);
        //显示title
        mDelegate.setTitle(R.string.setting_cloud_account);
        SettingsManager.getInstance().registerAccountListener(this);
        NotifyManager.instance().registOrgLsnr(mOrgListener);
        ScheduleManager.getInstance().registerMeetingListener(mMeetingListener);
        mBtnLogin = (TextView) view.findViewById(R.id.cloud_save);
        mBtnLogin.setOnClickListener(this);
        mBtnForgetPwd = (TextView) view.findViewById(R.id.cloud_forget_pwd);
        mBtnForgetPwd.setOnClickListener(this);
        mCloudSwitch = (SwitchCompat) view.findViewById(R.id.cloud_switch);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not call onCheckedChanged and write the setting back.
        mCloudSwitch.setChecked(SettingsManager.getInstance().getCloudEnable());
        mCloudSwitch.setOnCheckedChangeListener(this);
        mAccountTypePanelCreator = new AccountTypePanelCreator();
        mWaitingPanelCreator = new WaitingPanelCreator();
        mUserPanelCreator = new UserPanelCreator();
        mFactory = new CommonFactory<>(mAccountTypePanelCreator, mWaitingPanelCreator,
                mUserPanelCreator);
        mViewSwitcher = (ExViewSwitcher) view.findViewById(R.id.view_switcher);
        mViewSwitcher.setFactory(mFactory);
        // Lets onChange restyle the bottom button each time the switcher moves to another panel.
        mViewSwitcher.setOnViewChangeListener(this);
        if (SettingsManager.getInstance().getCloudEnable()) {
            setFirstShowView();
            mBtnLogin.setVisibility(View.VISIBLE);

            // Last login type 0 offers cloud login and 1 offers YMS, each falling back to the
            // other when the OEM config removes it; for example, type 1 with OemNeedRemoveYmsLogin
            // set shows cloud, and any other type shows admin.
            if (AppCache.instance().getLastLoginType() == 0) {
                if (!CustomConfig.OemNeedRemoveCloudLogin) {
                    mAccountTypePanelCreator.showCloud();
                } else {
                    mAccountTypePanelCreator.showYms();
                }
            } else if (AppCache.instance().getLastLoginType() == 1) {
                if (!CustomConfig.OemNeedRemoveYmsLogin) {
                    mAccountTypePanelCreator.showYms();
                } else {
                    mAccountTypePanelCreator.showCloud();
                }
            } else {
                mAccountTypePanelCreator.showAdmin();
            }
        } else {
            mViewSwitcher.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Logs every change but reacts only when account is 1 and protocol is 2; the UI work goes
     * through a message so handleMessage does it on the handler's thread.
     */
    @Override
    public void onAccountStateChanged(int i, int i1, int i2) {
        YLog.e(TAG, "Current Account is Change: " + "account: " + i + " ," +
                "state: " + i1 + " ," + "protocol: " + i2);
        if (i2 == 2 && i == 1) {
            mHandler.sendEmptyMessage(STATUS_CHANGE);
        }
    }

    @Override
    public void onAccountNatInfoChaned(int i, int i1) {

    }

    /**
     * Sends STATUS_CHANGE on every resume so the panel matches the login state again after the
     * screen returns, for example from the password activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onEvent(mActivity, "showCloudSetting");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(STATUS_CHANGE);
        }
    }

    /**
     * Closes the analytics page opened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_cloud_layout_main;
    }

    /**
     * The bottom button's action depends on the visible panel; the password button opens
     * ChangePasswordActivity and gets its result under REQ_CODE_CHANGE_PASSWORD.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cloud_save:
                bottomBtnClick();
                break;
            case R.id.cloud_forget_pwd:
                ChangePasswordActivity.start(this, REQ_CODE_CHANGE_PASSWORD);
                break;
        }

    }

    /**
     * A successful password change clears the password field; for any other request, an OK result
     * with data passes its "key_result_select_item" string and the request code on to the account
     * panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CHANGE_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                mAccountTypePanelCreator.resetPwdTextView();
            }
        } else {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String selectItem = data.getStringExtra("key_result_select_item");
                if (mAccountTypePanelCreator != null) {
                    mAccountTypePanelCreator.onActivityResult(requestCode, selectItem);
                }
            }
        }
    }

    /**
     * Account panel: if login() accepts the input, the waiting panel appears after 300 ms unless a
     * state change comes first. Waiting panel: cancels the login, resets last login type to 0 and
     * login state to 1, and goes back to the account panel. User panel: asks before logging out.
     */
    private void bottomBtnClick() {
        switch (mViewSwitcher.getCurrentIndex()) {
            case TAG_ACCOUNT:
                //accounts
                if (mAccountTypePanelCreator.login()) {
                    mHandler.postDelayed(mRunnable, 300);
                }
                break;
            case TAG_WAITING:
                //waiting
                CloudManager.getInstance().cancelLogin();
                AppCache.instance().setLastLoginType(0);
                Constant.setLoginState(1);
                mViewSwitcher.showViewByIndex(TAG_ACCOUNT);
                break;
            case TAG_USER:
                //user
                loginOutDialog();
                break;
        }

    }

    /**
     * Stores the new value first; turning on picks a panel from the current profile and shows it,
     * turning off sets login state 1 and hides the switcher and button without calling cancelLogin
     * or loginOut.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SettingsManager.getInstance().setCloudEnable(b);
        if (b) {
            setFirstShowView();
            mViewSwitcher.setVisibility(View.VISIBLE);
            mBtnLogin.setVisibility(View.VISIBLE);
        } else {
            Constant.setLoginState(1);
            mViewSwitcher.setVisibility(View.GONE);
            mBtnLogin.setVisibility(View.GONE);
        }

    }

    /**
     * Restyles the bottom button for the panel being shown: a blue login button, a transparent
     * blue-text cancel button pinned to the bottom that also starts the waiting animation, or a
     * red logout button after the account labels are refreshed.
     */
    @Override
    public void onChange(int hide, int show) {
        YLog.i(TAG, "hideTag:" + hide + ", showTag:" + show);
        switch (show) {
            case TAG_ACCOUNT:
                mBtnLogin.setText(R.string.login);
                mBtnLogin.setBackgroundResource(R.drawable.blue_button_background);
                mBtnLogin.setTextColor(mResource.getColor(R.color.button_text_color));
                initLayoutParams(false);
                break;
            case TAG_WAITING:
                mBtnLogin.setText(R.string.cancel_login);
                mBtnLogin.setBackgroundColor(Color.TRANSPARENT);
                mBtnLogin.setTextColor(mResource.getColor(R.color.title_left_color_blue));
                initLayoutParams(true);
                mWaitingPanelCreator.startAnimator();
                break;
            case TAG_USER:
                mUserPanelCreator.updateAccountState();
                mBtnLogin.setText(R.string.login_out);
                mBtnLogin.setBackgroundResource(R.drawable.red_button_background);
                mBtnLogin.setTextColor(mResource.getColor(R.color.button_text_color));
                initLayoutParams(false);
                break;
        }
    }

    /**
     * For the waiting panel, the button is aligned to the parent's bottom with a bottom margin and
     * loses its BELOW rule; otherwise it sits below R.id.sv with no bottom margin. removeRule only
     * exists from API 17 (JELLY_BEAN_MR1), so older devices clear a rule by setting its anchor to
     * 0.
     */
    private void initLayoutParams(boolean waitingState) {
        if (waitingState) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mBtnLogin.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.BELOW);
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, 0);
            }

            layoutParams.setMargins(
                    mResource.getDimensionPixelOffset(R.dimen.setting_padding_left),
                    0,
                    mResource.getDimensionPixelOffset(R.dimen.setting_padding_right),
                    mResource.getDimensionPixelOffset(R.dimen.setting_login_waiting_bottom));
            // The params object was changed in place; setting it again makes the button lay out
            // with the new rules.
            mBtnLogin.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mBtnLogin.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            }
            layoutParams.addRule(RelativeLayout.BELOW, R.id.sv);
            layoutParams.setMargins(
                    mResource.getDimensionPixelOffset(R.dimen.setting_padding_left),
                    0,
                    mResource.getDimensionPixelOffset(R.dimen.setting_padding_right),
                    0);
            mBtnLogin.setLayoutParams(layoutParams);
        }
    }

    /**
     * Picks the panel from the stored profile state: 1 shows waiting, 2 shows the user panel and
     * reloads its labels, any other state shows account entry. With no profile, the switcher keeps
     * whatever panel it had.
     */
    private void setFirstShowView() {
        //正常的情况下
        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
        if (cloudProfile == null) {
            return;
        }
        switch (cloudProfile.state) {
            case 1:
                //正在登录
                mViewSwitcher.showViewByIndex(TAG_WAITING);
                break;
            case 2:
                //已经登录
                mViewSwitcher.showViewByIndex(TAG_USER);
                //用户名，登录名，密码
                mUserPanelCreator.updateAccountState();
                break;
            default:
                //none undefine unreg
                mViewSwitcher.showViewByIndex(TAG_ACCOUNT);
                break;
        }

    }

    /**
     * Removes the three listeners registered in initView so they stop calling into this fragment
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsManager.getInstance().unregisterAccountListener(this);
        NotifyManager.instance().unRegistOrgLsnr(mOrgListener);
        ScheduleManager.getInstance().unregisterMeetingListener(mMeetingListener);
    }

    /**
     * Maps CloudProfile.state to the UI. 2 (logged in) shows the user panel, sets login state 2
     * and asks again whether the password button should appear. 0 shows account entry and toasts
     * the login error when LoginError gives a message. 3 or 4 show account entry. 1 shows waiting.
     * Any other state, or a missing profile, changes nothing. Each of 0, 2, 3 and 4 removes the
     * pending mRunnable first, and every path returns false.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == STATUS_CHANGE) {
            CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
            if (cloudProfile == null) {
                return false;
            }
            YLog.e(TAG, "Cloud state:" + cloudProfile.state);
            if (cloudProfile.state == 2) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
                mViewSwitcher.showViewByIndex(TAG_USER);
                //停止动画
                mWaitingPanelCreator.stopAnimator();
                Constant.setLoginState(2);
                //不管支不支持，都先隐藏再说
                mBtnForgetPwd.setVisibility(View.GONE);

                //关注支持修改密码的接口
                CloudManager.getInstance().supportChangePwd(new CallBack<Boolean, String>() {
                    @Override
                    public void onSuccess(Boolean supportChangePwd) {
                        if (mBtnForgetPwd == null) {
                            return;
                        }
                        if (supportChangePwd) {
                            mBtnForgetPwd.setVisibility(View.VISIBLE);
                        } else {
                            mBtnForgetPwd.setVisibility(View.GONE);
                        }
                    }

                });
            } else if (cloudProfile.state == 0) {
                //未登录
                mHandler.removeCallbacks(mRunnable);
                mViewSwitcher.showViewByIndex(TAG_ACCOUNT);
                int loginErrorCode = CloudManager.getInstance().getCloudErrorCode();
                YLog.i(TAG, "Login error code: " + loginErrorCode);
                // The toast and the password reset for code 60001 happen only when LoginError
                // returns a non-empty message for the code.
                String errorMsg = LoginError.getMsg(mResource, loginErrorCode);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.toast(mContext, errorMsg);
                    if (loginErrorCode == 60001) {
                        mAccountTypePanelCreator.resetPwdTextView();
                    }
                }
                //停止动画
                mWaitingPanelCreator.stopAnimator();
                mBtnForgetPwd.setVisibility(View.GONE);
            } else if (cloudProfile.state == 4
                    || cloudProfile.state == 3) {
                mHandler.removeCallbacks(mRunnable);
                mViewSwitcher.showViewByIndex(TAG_ACCOUNT);
                mBtnForgetPwd.setVisibility(View.GONE);
            } else if (cloudProfile.state == 1) {
                // 正在登录中
                mViewSwitcher.showViewByIndex(TAG_WAITING);
                //不管支不支持，都先隐藏再说
                mBtnForgetPwd.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Panel shown at TAG_USER; it inflates the user layout and keeps the name view found in
     * initView, which both update methods write to.
     */
    private class UserPanelCreator extends BaseViewCreator {

        private AutoSplitTextView mUserName;

        @Override
        public View createView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.setting_cloud_user_layout, parent, false);
        }

        @Override
        public void initView() {
            super.initView();
            mUserName = (AutoSplitTextView) getView(R.id.user_name);
        }

        /**
         * Reads the profile on a ThreadPool job and returns null unless state is 2, so a profile
         * that is no longer logged in leaves the labels unchanged; otherwise the user number goes
         * to user_info, the user name to user_name, and the name is also reported to analytics as
         * the signed-in profile.
         */
        public void updateAccountState() {
            ThreadPool.post(new Job<String[]>("updateAccountState") {
                @Override
                public String[] run() {
                    String[] params = new String[2];
                    CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
                    if (cloudProfile == null || cloudProfile.state != 2) {
                        return null;
                    }
                    params[0] = cloudProfile.userNumber;
                    params[1] = CloudManager.getInstance().getUserName();
                    return params;
                }

                @Override
                public void finish(String[] params) {
                    if (params != null && mUserName != null) {
                        AutoSplitTextView userInfo = (AutoSplitTextView) getView(R.id.user_info);
                        if (userInfo == null || mUserName == null) {
                            return;
                        }
                        userInfo.setText(params[0]);
                        mUserName.setText(params[1]);
                        MobclickAgent.onProfileSignIn("lanvilio_cloud", params[1]);
                    }
                }
            });

        }

        /**
         * Skips the refresh when mActivity is null; otherwise the name is read on a ThreadPool job
         * and applied only when both it and the name view are non-null.
         */
        public void updateUserName() {
            if (mActivity == null) {
                YLog.e(TAG, "updateUserName. mActivity is null");
                return;
            }
            ThreadPool.post(new Job<String>("updateUserName") {
                @Override
                public String run() {
                    return CloudManager.getInstance().getUserName();
                }

                @Override
                public void finish(String data) {
                    if (data != null && mUserName != null) {
                        mUserName.setText(data);
                    }
                }
            });
        }

        @Override
        public int getTag() {
            return TAG_USER;
        }
    }

    /**
     * The dialog cannot be cancelled, so only its positive button closes it with an action; a
     * later click reuses it and calls show() again only if it is not already showing.
     */
    private void loginOutDialog() {
        if (mYDialog == null) {
            mYDialog = new YDialog(mContext);
            mYDialog.setMessage(R.string.login_out_msg);
            mYDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calendar events are deleted on a ThreadPool job, and ThreadPool.destroy() is
                    // called when that job finishes.
                    ThreadPool.post(new Job<Boolean>("deleteAllCalendarEvent") {
                        @Override
                        public Boolean run() {
                            MeetingAlarmManager.getInstance().deleteAllCalendarEvent();
                            return true;
                        }

                        @Override
                        public void finish(Boolean data) {
                            ThreadPool.destroy();
                        }
                    });

                    // 发起事件前的注销
                    AppRuntime.getInstance().postEvent(UiEvent.PRE_LOGIN_OUT);

                    CloudManager.getInstance().loginOut();
                    ContactManager.getInstance().clearMyId();//退出登录清空登录用户id
                    ContactsSourceManager.getInstance().release();
                    MeetingNowSourceManager.getInstance().release();
                    MeetingInviteSourceManager.getInstance().release();

                    // Same reset as cancelling a login: login state 1 and last login type 0, then
                    // the account panel is emptied and analytics sign-off is recorded.
                    Constant.setLoginState(1);
                    AppCache.instance().setLastLoginType(0);
                    mViewSwitcher.showViewByIndex(TAG_ACCOUNT);
                    mAccountTypePanelCreator.reset();
                    MobclickAgent.onProfileSignOff();
                }
            });
            mYDialog.setCancelable(false);
            mYDialog.show();
        } else if (!mYDialog.isShowing()) {
            mYDialog.show();
        }
    }
}
