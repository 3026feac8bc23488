/*
 * Shows and edits the call settings: protocol type, video quality mode, and two switches for noise
 * suppression and auto auxi renegotiation. initView loads the stored CallSetting and copies it
 * into the views. After that, each edit recomputes per-field change flags and passes their OR to
 * toShow; edits come from a switch, from SelectorActivity (request 100) or from
 * CallQualityActivity (request 101). The title bar click runs saveConfig, which writes everything
 * back and makes the saved values the new baseline. The call type label and the mode survive
 * recreation through onSaveInstanceState and onRestore.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CallSetting;
import com.lanvilio.videophone.R;

import java.util.ArrayList;

public class CallFeatureFragment extends SettingBaseFragment implements View.OnClickListener {

    public static final String TAG = CallFeatureFragment.class.getSimpleName();
    /**
     * The selected call type is kept only as this label's text; the change check and saveConfig
     * both read it back from here.
     */
    private TextView mCallType;
    private TextView mTvVideoQuality;
    private SwitchCompat mSwitchNoiseSuppression;
    private SwitchCompat mSwitchAutoAuxiRenegotiate;
    private ArrayList<String> mCallTypeList;
    private Resources mResource;

    /**
     * Each flag is true while its view differs from the stored value; isDataChange ORs all four.
     */
    private boolean isCallTypeChange;
    private boolean isWlanChange;
    private boolean isNoiseBlockChange;
    private boolean isAutoAuxiRenegotiateChange;
    /**
     * The baseline the views are compared against; it is replaced by the saved copy after a
     * successful save.
     */
    private CallSetting mCallSetting;

    /**
     * The video quality mode: 0 is smooth, 1 is standard, and any other value is HD, as setMode
     * maps it.
     */
    private int mMode;


    @Override
    protected int getLayoutResID() {
        return R.layout.setting_feature_layout_main;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initToolBar();
        mResource = mDelegate.getResources();
        view.findViewById(R.id.rllt_call_type).setOnClickListener(this);
        view.findViewById(R.id.rllt_wlan_bandwidth).setOnClickListener(this);
        mCallType = (TextView) view.findViewById(R.id.callType);
        mTvVideoQuality = (TextView) view.findViewById(R.id.wlan_bandwidth);
        mSwitchNoiseSuppression = (SwitchCompat) view.findViewById(R.id.switch_noise_suppression);
        mSwitchAutoAuxiRenegotiate = (SwitchCompat) view.findViewById(R.id.switch_auto_auxi_renegotiate);
        // This must be loaded before getStatus, which fills the views from it.
        mCallSetting = SettingsManager.getInstance().getCallSetting();
        getStatus();
        mCallTypeList = new ArrayList<>();
        mCallTypeList.add(mResource.getString(R.string.auto));
        mCallTypeList.add(mResource.getString(R.string.h323));
        mCallTypeList.add(mResource.getString(R.string.sip));
        toShow(isDataChange());
        // The listeners are attached after getStatus, so its setChecked calls do not fire them.
        mSwitchNoiseSuppression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isNoiseBlockChange();
                toShow(isDataChange());
            }
        });
        mSwitchAutoAuxiRenegotiate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAutoAuxiRenegotiateChange();
                toShow(isDataChange());
            }
        });
    }


    private void initToolBar() {
        mDelegate.setTitle(R.string.setting_call_function);
        mDelegate.setTitleBarOnClickListener(2, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRestore(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the string resource id of the shown label rather than its text, so onRestore can
        // apply it with setText(int); the value is -1 if the text matches no label.
        outState.putInt("CallType", matchCallType(mCallType));
        outState.putString("WLAN", mTvVideoQuality.getText().toString());
        outState.putInt("Mode", mMode);

    }

    /**
     * Maps the label back by comparing it with each localized string; for example, the text of
     * R.string.sip returns R.string.sip.
     */
    public int matchCallType(TextView textView) {
        String type = textView.getText().toString();
        if (type.equals(mResource.getString(R.string.auto))) {
            return R.string.auto;
        } else if (type.equals(mResource.getString(R.string.h323))) {
            return R.string.h323;
        } else if (type.equals(mResource.getString(R.string.sip))) {
            return R.string.sip;
        }
        return -1;
    }

    /**
     * Reapplies the saved label and mode over what getStatus loaded and recomputes the flags, so a
     * recreated screen still reports unsaved edits.
     */
    public void onRestore(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            int CallType = savedInstanceState.getInt("CallType");
            String WLAN = savedInstanceState.getString("WLAN");
            mCallType.setText(CallType);
            isCallTypeChange();
            mTvVideoQuality.setText(WLAN);
            // Falls back to the mode getStatus already loaded if the key is absent.
            mMode = savedInstanceState.getInt("Mode", mMode);
            isVideoQualityChange();
            toShow(isDataChange());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final String selectContent = data.getStringExtra("key_result_select_item");
            switch (requestCode) {
                case 100:
                    // Only the text changes here; isDataChange below recomputes the call type
                    // flag.
                    mCallType.setText(selectContent);
                    break;
                case 101:
                    // A result without a mode gives 0, which is smooth.
                    mMode = data.getIntExtra(CallQualityActivity.KEY_MODE, 0);
                    setMode(mMode, mTvVideoQuality);
                    break;
            }
            toShow(isDataChange());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showCallFeature");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        YLog.d(TAG, "onClick. view:" + v.toString());

        switch (v.getId()) {
            // This is the id registered through setTitleBarOnClickListener in initToolBar.
            case R.id.title_rl_right:
                saveConfig();
                break;

            case R.id.rllt_call_type:
                // Passes the three labels, the current one as preselected, the titles, and request
                // code 100, which onActivityResult routes back to the call type label.
                SelectParam selectParam = new SelectParam(mCallTypeList
                        , mCallType.getText().toString(), mResource
                        .getString(R.string.callType), mResource
                        .getString(R.string.setting_call_function), 100);
                SelectorActivity.start(mDelegate, selectParam);
                break;
            case R.id.rllt_wlan_bandwidth:
                // Request 101 comes back with the chosen mode under CallQualityActivity.KEY_MODE.
                CallQualityActivity.start(mActivity, 101, mMode);
                break;
        }
    }

    public void getStatus() {

        YLog.i(TAG, "callType:" + mCallSetting.callType);
        // Any stored value other than "Auto" or "SIP", null included, is shown as H.323.
        if ("Auto".equals(mCallSetting.callType)) {
            mCallType.setText(R.string.auto);
        } else if ("SIP".equals(mCallSetting.callType)) {
            mCallType.setText(R.string.sip);
        } else {
            mCallType.setText(R.string.h323);
        }
        mMode = mCallSetting.videoQualityMode;
        setMode(mMode, mTvVideoQuality);
        mSwitchNoiseSuppression.setChecked(SettingsManager.getInstance().isNoiceBlockEnable());
        mSwitchAutoAuxiRenegotiate.setChecked(SettingsManager.getInstance().getExtvAddOnceEnable());
    }

    /**
     * For example, 1 shows standard, while 2 or an unexpected value such as 5 shows HD.
     */
    private void setMode(int mode, TextView tvMode) {
        if (mode == 0) {
            tvMode.setText(R.string.smooth_mode);
        } else if (mode == 1) {
            tvMode.setText(R.string.standard_mode);
        } else {
            tvMode.setText(R.string.hd_mode);
        }
    }

    @Override
    public boolean isDataChange() {
        YLog.d(TAG, "isCallTypeChange:" + isCallTypeChange());
        YLog.d(TAG, "isWlanUpChange:" + isVideoQualityChange());
        YLog.d(TAG, "isNoiseBlockChange:" + isNoiseBlockChange());
        return isCallTypeChange || isWlanChange || isNoiseBlockChange || isAutoAuxiRenegotiateChange;
    }

    /**
     * isNoiseBlockChange is not cleared here; the next isDataChange call recomputes it against the
     * saved value.
     */
    public void reset() {
        isCallTypeChange = false;
        isWlanChange = false;
        isAutoAuxiRenegotiateChange = false;
    }


    private boolean isCallTypeChange() {
        String type = mCallType.getText().toString();
        YLog.d(TAG, "type:" + type + ",CallSetting:" + mCallSetting.callType);

        // Only the auto label is turned back into "Auto". The other labels are compared as
        // displayed with the stored callType, so they count as unchanged only if they read exactly
        // like the stored value.
        return isCallTypeChange = !(type.equals(mResource.getString(R.string.auto)
        ) ? "Auto" : type).equals(mCallSetting.callType);
    }

    @Override
    public boolean saveConfig() {
        CallSetting callSetting = new CallSetting();
        String type = mCallType.getText().toString();
        if (mResource.getString(R.string.auto).equals(type)) {
            callSetting.callType = "Auto";
        } else if (mResource.getString(R.string.sip).equals(type)) {
            callSetting.callType = "SIP";
        } else {
            // Any label other than auto or SIP is saved as "H.323".
            callSetting.callType = "H.323";
        }
        YLog.d(TAG, "callType:" + callSetting.callType);

        // siteName is carried over from the baseline so the save does not drop it.
        callSetting.siteName = mCallSetting.siteName;
        callSetting.videoQualityMode = mMode;
        // The three writes are chained with &&, so a failed write skips the later ones and reports
        // failure, while any earlier writes stay applied.
        if (SettingsManager.getInstance().setCallSetting(callSetting)
                && SettingsManager.getInstance().setNoiceBlockEnable(mSwitchNoiseSuppression
                .isChecked())
                && SettingsManager.getInstance().setExtvAddOnceEnable(mSwitchAutoAuxiRenegotiate
                .isChecked())) {
            // An analytics event is sent only when the mode changed; it is picked by the label now
            // shown.
            if (isWlanChange && mResource.getString(R.string.smooth_mode).equals(mTvVideoQuality
                    .getText())) {
                MobclickAgent.onEvent(mActivity, "setWlanSmoothMode");
            } else if (isWlanChange && mResource.getString(R.string.standard_mode).equals
                    (mTvVideoQuality
                            .getText())) {
                MobclickAgent.onEvent(mActivity, "setWlanStandardMode");
            } else if (isWlanChange && mResource.getString(R.string.hd_mode).equals
                    (mTvVideoQuality
                            .getText())) {
                MobclickAgent.onEvent(mActivity, "setWlanHDMode");
            } else if (isWlanChange && mResource.getString(R.string.custom_mode).equals
                    (mTvVideoQuality
                            .getText())) {
                MobclickAgent.onEvent(mActivity, "setWlanCustomMode");
            }

            // The baseline swap and reset happen only on success, so after a failure the edits
            // still count as unsaved.
            toShow(false);
            mCallSetting = callSetting;
            reset();
            ToastUtil.toast(mActivity, R.string.save_success);
            return true;
        } else {
            ToastUtil.toast(mActivity, R.string.save_fail);
        }
        return false;
    }

    private boolean isVideoQualityChange() {
        // Compares the int mode, not the label, with the baseline.
        return isWlanChange = (mMode != mCallSetting.videoQualityMode);
    }

    private boolean isNoiseBlockChange() {
        // Compares against the live SettingsManager value rather than mCallSetting, so it follows
        // whatever setNoiceBlockEnable last stored.
        return isNoiseBlockChange = (SettingsManager.getInstance().isNoiceBlockEnable() !=
                mSwitchNoiseSuppression.isChecked());
    }

    private boolean isAutoAuxiRenegotiateChange() {
        return isAutoAuxiRenegotiateChange = (SettingsManager.getInstance().getExtvAddOnceEnable
                () != mSwitchAutoAuxiRenegotiate.isChecked());
    }
}
