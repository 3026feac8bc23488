/*
 * Edits two general settings, the site name and whether to prompt about mobile data traffic,
 * against a baseline loaded from SettingsManager. Each edit to the name field or the switch
 * recomputes its own dirty flag by comparing with the stored value, then passes the combined flag
 * to toShow. Tapping the title bar's right button runs saveConfig, which writes the prompt flag
 * and a new CallSetting; on success the flags are cleared and the new setting becomes the
 * baseline. Switch state and both flags are saved in the instance state and restored in
 * onViewCreated.
 */
package com.lanvilio.videophone.settings;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CallSetting;
import com.lanvilio.videophone.R;

public class RegularFragment extends SettingBaseFragment implements View.OnClickListener {
    public static final String TAG = RegularFragment.class.getSimpleName();
    private CallSetting mCallSetting;
    private EditText mSiteName;
    private SwitchCompat mdSwitch;
    private boolean isSiteNameChange;
    private boolean isMobileDataChange;

    /**
     * 保存页面信息
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        YLog.i(TAG, "onSaveInstanceState");
        // These three keys must match the ones read back in onViewCreated.
        outState.putBoolean("isChecked", mdSwitch.isChecked());
        outState.putBoolean("SiteName", isSiteNameChange);
        outState.putBoolean("MobileData", isMobileDataChange);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_regular_layout_main;
    }

    @Override
    protected void initView(View mContentView) {
        super.initView(mContentView);
        initToolBar();
        // mCallSetting is both the baseline for isSiteNameChange and the source of the fields
        // saveConfig copies unchanged.
        mCallSetting = SettingsManager.getInstance().getCallSetting();
        mSiteName = (EditText) mContentView.findViewById(R.id.siteName);
        mSiteName.setText(mCallSetting.siteName);
        mSiteName.setSelection(mSiteName.length());
        // The watcher is attached after setText, so filling in the stored name does not mark the
        // name as changed.
        textChange();
        mdSwitch = (SwitchCompat) mContentView.findViewById(R.id.mobile_data_switch);
        // The switch is set before its listener is attached, so the initial state does not fire
        // isMobileDataChange.
        mdSwitch.setChecked(SettingsManager.getInstance().shouldPromptMobileTraffic());
        mdSwitchListener();
        toShow(isDataChange());
    }

    private void initToolBar() {
        mDelegate.setTitle(R.string.setting_normal_setting);
        mDelegate.setTitleBarOnClickListener(2, this);
    }

    @Override
    public void onViewCreated(View mContentView, Bundle savedInstanceState) {
        super.onViewCreated(mContentView, savedInstanceState);
        // If the restored switch state differs from the current one, the listener attached in
        // initView fires and recomputes isMobileDataChange against the stored prompt setting.
        if (savedInstanceState != null) {
            boolean isChecked = savedInstanceState.getBoolean("isChecked");
            isSiteNameChange = savedInstanceState.getBoolean("SiteName");
            isMobileDataChange = savedInstanceState.getBoolean("MobileData");
            YLog.i(TAG, "restore data from previous state:" + isChecked + ",isSiteNameChange:" + isSiteNameChange + ",isMobileDataChange:" + isMobileDataChange);
            //恢复开关状态
            mdSwitch.setChecked(isChecked);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showRegularSetting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    public void mdSwitchListener() {
        mdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Compares against the stored setting rather than toggling a flag, so switching
                // back to the original position clears the change.
                isMobileDataChange(b);
                toShow(isDataChange());
            }
        });
    }

    private void textChange() {
        mSiteName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int i2) {
                // Runs on every keystroke; typing the original name back clears the flag again.
                isSiteNameChange();
                toShow(isDataChange());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 判断站点名称是否改变
     */
    public boolean isSiteNameChange() {
        // For a stored name "Room A", the text "Room B" gives true and "Room A" gives false.
        isSiteNameChange = !mSiteName.getText().toString().equals(mCallSetting.siteName);
        return isSiteNameChange;
    }

    /**
     * 判断是否改变
     */
    @Override
    public boolean isDataChange() {
        return isSiteNameChange || isMobileDataChange;
    }

    /**
     * 保存后需要重置
     */
    public void reset() {
        isSiteNameChange = false;
        isMobileDataChange = false;
    }

    /**
     * 判断移动数据是否改变
     */
    public boolean isMobileDataChange(boolean isSwitchOn) {
        // For a stored prompt setting of true, passing false gives true (changed) and passing true
        // gives false.
        isMobileDataChange = SettingsManager.getInstance().shouldPromptMobileTraffic() != isSwitchOn;
        return isMobileDataChange;
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's right button triggers a save here.
        switch (view.getId()) {
            case R.id.title_rl_right:
                saveConfig();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean saveConfig() {
        // A fresh CallSetting is built: only siteName comes from the screen, and the other listed
        // fields are copied from the baseline.
        CallSetting mSet = new CallSetting();
        mSet.siteName = mSiteName.getText().toString();
        mSet.callType = mCallSetting.callType;
        mSet.downlinkBandwidth = mCallSetting.downlinkBandwidth;
        mSet.uplinkBandwidth = mCallSetting.uplinkBandwidth;
        mSet.downlinkBandwidth3G = mCallSetting.downlinkBandwidth3G;
        mSet.uplinkBandwidth3G = mCallSetting.uplinkBandwidth3G;
        mSet.videoQualityMode = mCallSetting.videoQualityMode;

        SettingsManager mSettingsManager = SettingsManager.getInstance();
        // The prompt flag is written before setCallSetting and whatever its result.
        if (mdSwitch.isChecked()) {
            mSettingsManager.setPromptMobileTraffic(true);
        } else {
            mSettingsManager.setPromptMobileTraffic(false);
        }

        boolean result = SettingsManager.getInstance().setCallSetting(mSet);
        if (result) {
            // An analytics event is sent only when the switch differs from the value loaded,
            // naming the direction of the change.
            if (isMobileDataChange && mdSwitch.isChecked()) {
                MobclickAgent.onEvent(mActivity, "mobileDataWarnEnable");
            } else if (isMobileDataChange && !mdSwitch.isChecked()) {
                MobclickAgent.onEvent(mActivity, "mobileDataWarnDisable");
            }
            toShow(false);
            ToastUtil.toast(mActivity, R.string.save_success);
            // Clearing the flags and adopting mSet as the baseline makes later edits compare
            // against what was just saved.
            reset();
            mCallSetting = mSet;
            return true;
        } else {
            ToastUtil.toast(mActivity, R.string.save_fail);
            return false;
        }
    }

}
