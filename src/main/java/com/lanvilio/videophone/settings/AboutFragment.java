/*
 * Builds the About settings page: initView looks up the page's views, sets this fragment as their
 * click listener, and passes several rows to CustomUtils hide helpers. onClick routes each tap by
 * view id to opening a web link, clearing the cache behind a loading indicator, opening feedback,
 * checking for updates, or counting icon taps toward the developer-mode toggle. mUiObserver is
 * registered with AppRuntime in initView and removed in onDestroyView, where mUpdateUtil is also
 * released. onResume and onPause bracket the page for analytics.
 */
package com.lanvilio.videophone.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.NetworkSetting;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.event.AppRuntime;
import com.lanvilio.upgrade.UpdateManager;
import com.lanvilio.upgrade.UpdateUtil;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.CallBack;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.extend.CustomUtils;
import com.lanvilio.videophone.main.CacheManager;
import com.lanvilio.videophone.service.UiObserver;

import ylLogic.LogicInterface;

public class AboutFragment extends SettingBaseFragment implements View.OnClickListener {
    public static final String TAG = AboutFragment.class.getSimpleName();
    private TextView mUserAgreementTv;
    private TextView mPrivacyPolicyTv;
    private ViewGroup mFeedbackContainer;
    private ViewGroup mUserAgreeAndPrivatePolicyContainer;
    private ViewGroup mHelpContainer;
    private ViewGroup mClearCacheContainer;
    private ViewGroup mVersionUpdateContainer;
    private UpdateUtil mUpdateUtil;
    /**
     * Number of icon taps in the current quick run, where 0 means no run is in progress; only a
     * pause over 1000 ms resets it, so after reaching 5 it keeps rising and further quick taps do
     * not toggle again.
     */
    public int mClickNumber = 0;
    /**
     * Time in ms of the previous icon tap, or 0 after a reset.
     */
    public long mLastClickTick = 0;

    @Override
    protected void initView(View decorView) {
        super.initView(decorView);
        mDelegate.setTitle(R.string.about);
        mTvSave.setVisibility(View.GONE);
        TextView mTvVersion = decorView.findViewById(R.id.version);
        mTvVersion.setText("1.28.0.79");
        TextView mCopyRightTv = decorView.findViewById(R.id.copy_right);
        mCopyRightTv.setText(CustomConfig.OemCopyRight);
        decorView.findViewById(R.id.rllt_about_help).setOnClickListener(this);

        mUserAgreementTv = decorView.findViewById(R.id.tv_user_agreement);
        mPrivacyPolicyTv = decorView.findViewById(R.id.tv_privacy_policy);
        mHelpContainer = decorView.findViewById(R.id.rllt_about_help);
        mFeedbackContainer = decorView.findViewById(R.id.rllt_about_feedback);
        mUserAgreeAndPrivatePolicyContainer = decorView.findViewById(R.id.help_contianer);
        mClearCacheContainer = decorView.findViewById(R.id.rllt_about_clear_cache);
        decorView.findViewById(R.id.about_app_icon).setOnClickListener(this);
        mVersionUpdateContainer = decorView.findViewById(R.id.rllt_about_version_update);

        mUserAgreementTv.setOnClickListener(this);
        mPrivacyPolicyTv.setOnClickListener(this);
        mFeedbackContainer.setOnClickListener(this);
        mClearCacheContainer.setOnClickListener(this);
        mVersionUpdateContainer.setOnClickListener(this);

        CustomUtils.hideUserAgreeAndPrivatePolicy(mUserAgreeAndPrivatePolicyContainer);
        CustomUtils.hideHelpContainer(mHelpContainer);
        CustomUtils.hideFeedbackContainer(mFeedbackContainer);
        CustomUtils.hideCopyRightContainer(mCopyRightTv);
        CustomUtils.hideVersionUpdateContainer(mVersionUpdateContainer);

        // Created for each view and released in onDestroyView; the version update row uses it for
        // its check.
        mUpdateUtil = new UpdateUtil(getActivity());
        AppRuntime.getInstance().addObserver(mUiObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUpdateUtil != null) {
            mUpdateUtil.onDestory();
        }
        AppRuntime.getInstance().removeObserver(mUiObserver);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_about_layout_main;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_app_icon:{
                //5 quick taps on the app icon toggle the developer mode
                if (mClickNumber == 0) {
                    mClickNumber++;
                    mLastClickTick = System.currentTimeMillis();
                    break;
                }
                // Takes the gap to the previous tap and stores this tap's time. Example: taps at
                // 0, 400, 800, 1200 and 1600 ms give gaps of 400 each, raising the count from 1 to
                // 5 and toggling on the fifth.
                long lastTick = mLastClickTick;
                mLastClickTick = System.currentTimeMillis();
                long tick = mLastClickTick - lastTick;
                if (tick > 1000) {//taps more than a second apart restart the count
                    // The slow tap is not counted itself: the count goes to 0, so the next tap
                    // starts a fresh run through the first branch.
                    mClickNumber = 0;
                    mLastClickTick = 0;
                    break;
                }
                mClickNumber++;
                if (mClickNumber == 5) {
                    // Passes the current flag; toggleDevelopMode stores its inverse.
                    toggleDevelopMode(SettingsManager.getInstance().getDevelopEnable());
                }
                break;
            }
            case R.id.rllt_about_help: {
                // Caught so that a bad URI string, or a device with no app able to view it, only
                // logs an error instead of crashing.
                try {
                    // 跳转
                    String url = getResources().getString(R.string.about_support_uri);
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    YLog.e(TAG, "start help page exception:" + e.getLocalizedMessage());
                }
                break;
            }
            case R.id.tv_user_agreement: {
                try {
                    // 跳转
                    String url = getResources().getString(R.string.about_user_agreement_uri);
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    YLog.e(TAG, "start help page exception:" + e.getLocalizedMessage());
                }
                break;
            }
            case R.id.tv_privacy_policy: {
                try {
                    // 跳转
                    String url = getResources().getString(R.string.about_privacy_policy_uri);
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    YLog.e(TAG, "start help page exception:" + e.getLocalizedMessage());
                }
                break;
            }
            case R.id.rllt_about_clear_cache: {
                // The indicator is dismissed only in the success callback, and only while the
                // fragment is still attached, since getActivity returns null for a detached
                // fragment.
                showLoading(false);
                CacheManager.clearAllCache(new CallBack<Void, Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (isAdded()) {
                            ToastUtil.toast(getActivity(), R.string.clear_cache_success);
                            dismissLoading();
                        }
                    }
                });
            }
            break;
            case R.id.rllt_about_feedback: {
                FeedBackActivity.start(mActivity);
            }
            break;
            case R.id.rllt_about_version_update: {
                mUpdateUtil.checkUpdate(true);
            }
            break;
            default: {
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, using TAG as the page name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * enabled is the current state, not the wanted one: the stored flag becomes its inverse, and
     * the RPC HTTP server is stopped when turning off or started when turning on, each with a
     * toast.
     */
    public void toggleDevelopMode(boolean enabled){
        SettingsManager.getInstance().setDevelopEnable(!enabled);
        if (enabled){
            ToastUtil.toast(getContext(), "关闭调试模式");
            NetworkSetting networkSetting = SettingsManager.getInstance().getNetworkSetting();
            SettingsManager.getInstance().setNetworkSetting(networkSetting);
            LogicInterface.stopRpcHttpServer();
        }else{
            LogicInterface.startRpcHttpServer();
            ToastUtil.toast(getContext(), "打开调试模式");
        }
    }

    /**
     * Handles only the update check result, and shows a toast only in the case where versionCode
     * is -1.
     */
    UiObserver mUiObserver = new UiObserver(){

        @Override
        public void updateCheckResult(UpdateManager.UpdateInfo info) {
            if (info.versionCode == -1) {
                ToastUtil.toast(getContext(), R.string.no_new_version);
            }
        }
    };
}
