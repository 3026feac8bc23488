/*
 * Runs the login screen: it picks the first login fragment from the CustomConfig flags and swaps
 * fragments into the content area through back-stack transactions. It listens to SettingsManager
 * for account state changes and hands each cloud-account change to a Handler built on this
 * activity, so the reaction runs on that handler's thread. handleAccountStateChange rereads the
 * cloud profile state. State 2 opens MainActivity and finishes, state 1 lays the logging fragment
 * over the form, and state 0 shows the error and pops the logging fragment. onDestroy unregisters
 * the listener and drops queued messages.
 */
package com.lanvilio.videophone.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.CloudManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.upgrade.UpdateUtil;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.common.LoginError;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.settings.FeedBackUtil;

public class LoginActivity extends BaseActivity implements SettingsManager.AccountStateListener ,Handler.Callback{
    private static final String TAG = "LoginActivity";
    private CloudFragment mCloudFragment;
    private LoggingFragment mLoggingFragment;
    private YmsFragment mYmsFragment;
    private ChooseTypeFragment mChooseTypeFragment;
    private AdminFragment mAdminFragment;
    private UpdateUtil mUpdateUtil;
    private Handler mHandler;
    private static final int MSG_ACCOUNT_STATE_CHANGE = 200;

    public static void launcher(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP means an existing LoginActivity in the task is brought forward
        // with the activities above it cleared, rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        // mUpdateUtil stays null when this flag is off, which is why onDestroy null-checks it.
        if (CustomConfig.OemNeedUpdateCheckMenu) {
            mUpdateUtil = new UpdateUtil(this);
            mUpdateUtil.checkUpdate(false);
        }
        // Both login kinds kept gives the chooser, cloud removed gives the Yms form, and only Yms
        // removed gives the cloud form; with both flags set the second branch wins and the Yms
        // form is shown.
        if (!CustomConfig.OemNeedRemoveYmsLogin && !CustomConfig.OemNeedRemoveCloudLogin) {
            transToChooseTypeFragment();
        } else if (CustomConfig.OemNeedRemoveCloudLogin) {
                transToYmsFragment();
        } else {
            transToCloudFragment();
        }
        // The handler exists before the listener is registered, so a callback arriving right after
        // registration never meets a null mHandler.
        mHandler = new Handler(this);
        SettingsManager.getInstance().registerAccountListener(this);
        FeedBackUtil.checkCrashReport(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingsManager.getInstance().unregisterAccountListener(this);
        // Drops queued state messages so handleAccountStateChange cannot run on a destroyed
        // activity.
        mHandler.removeMessages(MSG_ACCOUNT_STATE_CHANGE);
        if (mUpdateUtil != null) {
            mUpdateUtil.onDestory();
        }
    }

    @Override
    public void onBackPressed() {
        YLog.i(TAG, "BackStackEntryCount:" + getSupportFragmentManager().getBackStackEntryCount());
        // A count of 1 means only the first login fragment is on the back stack; popping it would
        // leave an empty screen, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each transTo method follows the same pattern: create lazily, return if already added, then
     * replace the content with a back-stack entry named like its tag. commitAllowingStateLoss lets
     * the change go through after state is saved, at the risk of losing it on restore.
     */
    public void transToChooseTypeFragment() {
        if (mChooseTypeFragment == null) {
            mChooseTypeFragment = new ChooseTypeFragment();
        }
        // Returning early stops a repeated tap from pushing the same fragment and another
        // back-stack entry.
        if (mChooseTypeFragment.isAdded()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(android.R.id.content, mChooseTypeFragment, "ChooseTypeFragment");
        ft.addToBackStack("ChooseTypeFragment");
        ft.commitAllowingStateLoss();
    }
    public void transToCloudFragment(){
        if (mCloudFragment == null) {
            mCloudFragment = new CloudFragment();
        }
        if(mCloudFragment.isAdded()){
            return ;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(android.R.id.content, mCloudFragment, "CloudFragment");
        ft.addToBackStack("CloudFragment");
        ft.commitAllowingStateLoss();
    }


    public void transToYmsFragment(){
        if(mYmsFragment == null){
            mYmsFragment = new YmsFragment();
        }
        if(mYmsFragment.isAdded()){
            return ;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(android.R.id.content, mYmsFragment, "YmsFragment");
        ft.addToBackStack("YmsFragment");
        ft.commitAllowingStateLoss();
    }


    public void transToAdminFragment() {
        if (mAdminFragment == null) {
            mAdminFragment = new AdminFragment();
        }
        if(mAdminFragment.isAdded()){
            return ;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        ft.replace(android.R.id.content, mAdminFragment, "AdminFragment");
        ft.addToBackStack("AdminFragment");
        ft.commitAllowingStateLoss();
    }

    public void transToLoggingFragment(){
        // Looking the fragment up by tag first reuses an instance the FragmentManager already
        // holds, such as one restored after recreation, instead of adding a second.
        mLoggingFragment = (LoggingFragment) getSupportFragmentManager().findFragmentByTag("LoggingFragment");
        if (mLoggingFragment == null) {
            mLoggingFragment = new LoggingFragment();
        }
        if(mLoggingFragment.isAdded()){
            return ;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Uses add rather than replace, so the login form stays underneath with its views alive;
        // popping this entry returns to it, and resetPwdTextView can still reach its fields.
        ft.add(android.R.id.content,mLoggingFragment,"LoggingFragment");
        ft.addToBackStack("LoggingFragment");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAccountNatInfoChaned(int account, int nType) {

    }

    @Override
    public void onAccountStateChanged(int account, int eState, int EReason) {
        YLog.i(TAG,"account : " + account + ",state:" + eState + ",protocol:" + EReason);
        // account 1 is the cloud account
        if(account == 1){
            // The state arguments are not passed along; handleAccountStateChange reads the current
            // cloud profile state when the message is processed.
            mHandler.sendEmptyMessage(MSG_ACCOUNT_STATE_CHANGE);
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        switch (msg.what){
            case MSG_ACCOUNT_STATE_CHANGE :
                handleAccountStateChange();
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, and the default one does
        // nothing.
        return false;
    }

    private void handleAccountStateChange(){
        // state: 0 = failed, 1 = in progress, 2 = registered
        switch (SettingsManager.getInstance().getCloudProfile().state){
            case 2 :
                Constant.setLoginState(2);
                toMainActivity();
                break;
            case 1:
                transToLoggingFragment();
                break;
            case 0:
                int errorCode = CloudManager.getInstance().getCloudErrorCode();
                YLog.i(TAG,"Login error code: " + errorCode);

                String msg = LoginError.getMsg(getResources(),errorCode);
                if(!TextUtils.isEmpty(msg)){
                    ToastUtil.toast(LoginActivity.this, msg);
                }
                // Clears the saved-state mark so the popBackStack below is accepted even if
                // onSaveInstanceState has already run.
                onStateNotSaved();
                // Only for this error code is the password cleared, in whichever login fragments
                // have been created.
                if (errorCode == 60001) {
                    if (mYmsFragment != null) {
                        mYmsFragment.resetPwdTextView();
                    }
                    if (mCloudFragment != null) {
                        mCloudFragment.resetPwdTextView();
                    }
                    if (mAdminFragment != null) {
                        mAdminFragment.resetPwdTextView();
                    }
                }
                // Inclusive pop removes the LoggingFragment entry and anything above it, which
                // uncovers the form the user came from; with no such entry nothing is popped.
                getSupportFragmentManager().popBackStack("LoggingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    protected void toMainActivity() {
        // Finishing means Back from the main screen does not return to login.
        MainActivity.launcher(LoginActivity.this);
        this.finish();
    }

}
