/*
 * Edits the SIP profile that SettingsManager holds under number 16. initView loads that profile as
 * a baseline and fills the switches, labels and DTMF payload field through getSipStatus. Tapping a
 * row opens SelectorActivity with a request code from 108 to 112, and onActivityResult writes the
 * picked label back. Each edit recomputes one change flag by mapping the shown label to its number
 * and comparing it with the baseline; isDataChange ORs the flags and toShow enables Save.
 * saveConfig builds a new profile from the views, checks the payload range, stores it, then clears
 * the flags and adopts it as the new baseline.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.videophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles row and title bar clicks through onClick, and the three switches through
 * onCheckedChanged.
 */
public class SipDirectDialFragment extends SettingBaseFragment implements View.OnClickListener
        , CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SipDirectDialFragment";
    private SwitchCompat mSwitchBfcp;
    private SwitchCompat mSwitchSip;
    private SwitchCompat mSwitchRPort;
    private View mSipContentLayout;

    private TextView mTvTransferType;
    private TextView mTvNat;
    private TextView mTvSrtp;
    private TextView mTvDtmf;
    private TextView mTvDtmfInfoType;
    private EditText mEtDtmfLoad;

    private List<String> mTransferTypeList;
    private List<String> mNatTypeList;
    private List<String> mSrtpList;
    private List<String> mDtmfList;
    private List<String> mDtmfInfoList;

    private Resources mResource;
    private View mDtmfInfoLayout;


    @Override
    protected int getLayoutResID() {
        return R.layout.setting_sip_direct_dial_layout_main;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Baseline for every change check: the stored profile, or the profile saved most recently. It
     * is replaced only after a successful save.
     */
    private SipProfile mSipProfile;

    /**
     * Each flag is true while the value on screen differs from the matching field of mSipProfile.
     * reset clears them all after a save.
     */
    private boolean isTransferTypeChange;
    private boolean isNatChange;
    private boolean isStunChange;
    private boolean isSrtpChange;
    private boolean isDtmfChange;
    private boolean isDtmfLoadChange;
    private boolean isDitChange;
    private boolean isBfcpChange;
    private boolean isSipSwitchChange;
    private boolean isRPortChange;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // All labels are looked up through this Resources object, and the match methods compare
        // the shown text with these strings.
        mResource = mDelegate.getResources();
        mDelegate.setTitle(mResource.getString(R.string.setting_sip_direct_dial));
        // Title bar clicks reach onClick, where the title_rl_right id triggers saveConfig.
        mDelegate.setTitleBarOnClickListener(2, this);
        // Save starts disabled because nothing has changed yet.
        toShow(false);

        //SIP switch
        mSwitchSip = (SwitchCompat) view.findViewById(R.id.sip_switch);
        mSipContentLayout = view.findViewById(R.id.llyt_sip_direct_dial_content);
        //transfer type
        mTvTransferType = (TextView) view.findViewById(R.id.tv_transfer_type);
        view.findViewById(R.id.rllt_transfer_type).setOnClickListener(this);
        //Srtp
        mTvSrtp = (TextView) view.findViewById(R.id.tv_srtp);
        view.findViewById(R.id.rllt_srtp).setOnClickListener(this);
        //DTMF
        mTvDtmf = (TextView) view.findViewById(R.id.tv_dtmf_type);
        view.findViewById(R.id.rllt_dtmf_type).setOnClickListener(this);
        //DIT
        mTvDtmfInfoType = (TextView) view.findViewById(R.id.tv_dtmf_info_type);
        mDtmfInfoLayout = view.findViewById(R.id.rllt_dtmf_info_type);
        mDtmfInfoLayout.setOnClickListener(this);

        mEtDtmfLoad = (EditText) view.findViewById(R.id.dtmf_load);
        //NAT
        mTvNat = (TextView) view.findViewById(R.id.tv_nat_traversal);
        view.findViewById(R.id.rllt_nat_traversal).setOnClickListener(this);
        //BFCP
        mSwitchBfcp = (SwitchCompat) view.findViewById(R.id.bfcp_switch);
        mSwitchRPort = (SwitchCompat) view.findViewById(R.id.switch_rport);

        // With no stored profile, a default SipProfile becomes the baseline and the views keep
        // their layout defaults.
        mSipProfile = SettingsManager.getInstance().getSipProfile(16);
        if (mSipProfile != null) {
            getSipStatus();
        } else {
            mSipProfile = new SipProfile();
        }


        // Listeners are attached only after getSipStatus has set the initial values, so filling
        // the views does not raise change flags.
        mSwitchSip.setOnCheckedChangeListener(this);
        mSwitchBfcp.setOnCheckedChangeListener(this);
        mSwitchRPort.setOnCheckedChangeListener(this);
        mEtDtmfLoad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the raw text with the stored number as a string. For a stored 101,
                // typing "10" sets the flag, "101" clears it, and "0101" still counts as a change.
                isDtmfLoadChange = !(s.toString().equals(String.valueOf(mSipProfile.dtmfPayLoad)));
                toShow(isDataChange());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The option lists are only needed once a row is tapped, so they are built last.
        initList();
    }

    private void getSipStatus() {
        mSwitchSip.setChecked(mSipProfile.isEnabled);
        if (mSipProfile.isEnabled) {
            mSipContentLayout.setVisibility(View.VISIBLE);
        } else {
            mSipContentLayout.setVisibility(View.GONE);
        }

        // Numeric codes map to display labels. A code outside the handled values leaves the label
        // at its layout default, which the match methods then read as -1.
        if (mSipProfile.transPort == 0) {
            mTvTransferType.setText(R.string.udp);
        } else if (mSipProfile.transPort == 1) {
            mTvTransferType.setText(R.string.tcp);
        } else if (mSipProfile.transPort == 2) {
            mTvTransferType.setText(R.string.tls);
        } else if (mSipProfile.transPort == 3) {
            mTvTransferType.setText(R.string.dns);
        }

        if (mSipProfile.srtpType == 1) {
            mTvSrtp.setText(R.string.able);
        } else if (mSipProfile.srtpType == 0) {
            mTvSrtp.setText(R.string.disable);
        } else if (mSipProfile.srtpType == 2) {
            mTvSrtp.setText(R.string.limit);
        }

        YLog.i(TAG, "mSipProfile.dtmfType:" + mSipProfile.dtmfType);
        // The DTMF info row stays hidden unless dtmfType is 2, the SIP INFO case.
        mDtmfInfoLayout.setVisibility(View.GONE);
        if (mSipProfile.dtmfType == 0) {
            mTvDtmf.setText(R.string.inband);
        } else if (mSipProfile.dtmfType == 1) {
            mTvDtmf.setText(R.string.rfc2833);
        } else if (mSipProfile.dtmfType == 2) {
            mTvDtmf.setText(R.string.sipinfo);
            mDtmfInfoLayout.setVisibility(View.VISIBLE);
        }

        YLog.i(TAG,"mSipProfile.dtmfInfoType:" + mSipProfile.dtmfInfoType);
        // The info type is numbered from 1 to 3, unlike the other fields, which start at 0.
        if (mSipProfile.dtmfInfoType == 1) {
            mTvDtmfInfoType.setText(R.string.dit_relay);
        } else if (mSipProfile.dtmfInfoType == 2) {
            mTvDtmfInfoType.setText(R.string.dtmf);
        } else if (mSipProfile.dtmfInfoType == 3) {
            mTvDtmfInfoType.setText(R.string.dit_event);
        }

        if (mSipProfile.natTraversalType == 0) {
            mTvNat.setText(R.string.disable);
        } else if (mSipProfile.natTraversalType == 1) {
            mTvNat.setText(R.string.stun);
        } else if (mSipProfile.natTraversalType == 2) {
            mTvNat.setText(R.string.ice);
        } else if (mSipProfile.natTraversalType == 3) {
            mTvNat.setText(R.string.nat_static);
        } else if(mSipProfile.natTraversalType == 4) {
            mTvNat.setText(R.string.turn);
        }
        mEtDtmfLoad.setText(String.valueOf(mSipProfile.dtmfPayLoad));
        // Puts the cursor after the loaded digits.
        mEtDtmfLoad.setSelection(mEtDtmfLoad.length());

        mSwitchBfcp.setChecked(mSipProfile.isBFCPEnabled);
        mSwitchRPort.setChecked(mSipProfile.isRPortEnabled);
    }

    /**
     * Builds the choices shown by the selector. They must use the same resource strings as the
     * match methods, or picked values map to -1.
     */
    private void initList() {
        mTransferTypeList = new ArrayList<String>();
        // On a model for which isNotSupportUdpDev is true, the transfer list holds only TCP;
        // otherwise it holds UDP, TCP and DNS. TLS is never offered.
        boolean notSupportUdpDev = SettingsManager.getInstance()
                .isNotSupportUdpDev(Build.MODEL);
        if (!notSupportUdpDev) {
            mTransferTypeList.add(mResource.getString(R.string.udp));
        }
        mTransferTypeList.add(mResource.getString(R.string.tcp));
        if (!notSupportUdpDev) {
            mTransferTypeList.add(mResource.getString(R.string.dns));
        }

        // The NAT list offers only three of the five labels that getSipStatus and matchNat handle.
        mNatTypeList = new ArrayList<String>();
        mNatTypeList.add(mResource.getString(R.string.disable));
        mNatTypeList.add(mResource.getString(R.string.stun));
        mNatTypeList.add(mResource.getString(R.string.nat_static));

        mSrtpList = new ArrayList<String>();
        mSrtpList.add(mResource.getString(R.string.disable));
        mSrtpList.add(mResource.getString(R.string.able));
        mSrtpList.add(mResource.getString(R.string.limit));

        mDtmfList = new ArrayList<String>();
        mDtmfList.add(mResource.getString(R.string.inband));
        mDtmfList.add(mResource.getString(R.string.rfc2833));
        mDtmfList.add(mResource.getString(R.string.sipinfo));

        mDtmfInfoList = new ArrayList<String>();
        mDtmfInfoList.add(mResource.getString(R.string.dit_relay));
        mDtmfInfoList.add(mResource.getString(R.string.dtmf));
        mDtmfInfoList.add(mResource.getString(R.string.dit_event));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed picks are applied. The request code tells which row the selector was
        // opened for.
        if (resultCode == Activity.RESULT_OK) {
            // The result is the label text itself; the numeric code is recovered later by the
            // match methods.
            String result = data.getStringExtra("key_result_select_item");
            switch (requestCode) {
                case 108:
                    mTvTransferType.setText(result);
                    isTransferChange();
                    toShow(isDataChange());
                    break;

                case 109:
                    mTvNat.setText(result);
                    isNatChange();
                    toShow(isDataChange());
                    break;

                case 110:
                    mTvSrtp.setText(result);
                    isSrtpChange();
                    toShow(isDataChange());
                    break;

                case 111:
                    mTvDtmf.setText(result);
                    isDtmfChange();
                    toShow(isDataChange());
                    // The info row follows the chosen DTMF type: it is shown only when the SIP
                    // INFO label was picked.
                    if (mResource.getString(R.string.sipinfo).equals(result)) {
                        mDtmfInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        mDtmfInfoLayout.setVisibility(View.GONE);
                    }
                    break;

                case 112:
                    mTvDtmfInfoType.setText(result);
                    isDitChange();
                    toShow(isDataChange());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isCheck) {
        YLog.i(TAG, "isChecked:" + isCheck + ", view:" + button.toString());
        switch (button.getId()) {
            case R.id.sip_switch:
                // Turning SIP off hides the detailed settings without clearing them, so saveConfig
                // still reads and saves their values.
                if (isCheck) {
                    mSipContentLayout.setVisibility(View.VISIBLE);
                } else {
                    mSipContentLayout.setVisibility(View.GONE);
                }
                isSipSwitchChange(isCheck);
                toShow(isDataChange());
                break;

            case R.id.bfcp_switch:
                isBfcpChange();
                toShow(isDataChange());
                break;

            case R.id.switch_rport:
                isRPortChange();
                toShow(isDataChange());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showSipDirectDialSetting");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);

    }

    @Override
    public void onClick(View view) {
        YLog.i(TAG, "onClick. view:" + view.toString());
        switch (view.getId()) {
            // Right title bar area; only clickable while toShow(true) is in effect.
            case R.id.title_rl_right:
                saveConfig();
                break;

            case R.id.rllt_transfer_type:
                // Passes the list, the label shown now, two resource strings and request code 108,
                // which comes back to onActivityResult.
                SelectParam transferParam = new SelectParam(mTransferTypeList,
                        mTvTransferType.getText().toString(),
                        mResource.getString(R.string.transfer_type),
                        mResource.getString(R.string.sip),
                        108);
                SelectorActivity.start(mDelegate, transferParam);
                break;

            case R.id.rllt_nat_traversal:
                SelectParam natParam = new SelectParam(mNatTypeList, mTvNat.getText().toString(),
                        mResource.getString(R.string.nat_traversal),
                        mResource.getString(R.string.sip),
                        109);
                SelectorActivity.start(mDelegate, natParam);
                break;

            case R.id.rllt_srtp:
                SelectParam srtpParam = new SelectParam(mSrtpList, mTvSrtp.getText().toString(),
                        mResource.getString(R.string.sptr),
                        mResource.getString(R.string.sip),
                        110);
                SelectorActivity.start(mDelegate, srtpParam);
                break;

            case R.id.rllt_dtmf_type:
                SelectParam dtmfParam = new SelectParam(mDtmfList, mTvDtmf.getText().toString(),
                        mResource.getString(R.string.dtmf_type),
                        mResource.getString(R.string.sip),
                        111);
                SelectorActivity.start(mDelegate, dtmfParam);
                break;

            case R.id.rllt_dtmf_info_type:
                SelectParam ditParam = new SelectParam(mDtmfInfoList, mTvDtmfInfoType.getText().toString(),
                        mResource.getString(R.string.dtmf_info_type),
                        mResource.getString(R.string.sip),
                        112);
                SelectorActivity.start(mDelegate, ditParam);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean saveConfig() {

        // A fresh profile is filled from the views, so a rejected payload leaves mSipProfile
        // untouched. Fields the views do not cover, and labels that map to -1, keep the defaults
        // of a new SipProfile.
        SipProfile sipProfile = new SipProfile();
        sipProfile.isEnabled = mSwitchSip.isChecked();
        int transPortCount = matchTransferType(mTvTransferType);
        YLog.i(TAG, "transPort:" + transPortCount);
        if (transPortCount != -1) {
            sipProfile.transPort = transPortCount;
        }
        int natCount = matchNat(mTvNat);
        if (natCount != -1) {
            sipProfile.natTraversalType = natCount;
        }

        int srtpCount = matchSrtp(mTvSrtp);
        if (srtpCount != -1) {
            sipProfile.srtpType = srtpCount;
        }

        int dtmfCount = matchDtmf(mTvDtmf);
        YLog.i(TAG, "dtmfCount:" + dtmfCount);
        if (dtmfCount != -1) {
            sipProfile.dtmfType = dtmfCount;
        }

        int dtmfInfoCount = matchDit(mTvDtmfInfoType);
        YLog.i(TAG, "ditCount:" + dtmfInfoCount);
        if (dtmfInfoCount != -1) {
            sipProfile.dtmfInfoType = dtmfInfoCount;
        }

        try {
            // Empty or non-numeric text throws, which shows the illegal-payload toast and returns
            // false; the back prompt in the base class then does not finish.
            int dtmfLoad = Integer.parseInt(mEtDtmfLoad.getText().toString());
            // Accepts 96 to 127 inclusive. For example, 95 and 128 are rejected with a toast and
            // nothing is stored.
            if (dtmfLoad < 96 || dtmfLoad > 127) {
                ToastUtil.toast(mActivity, R.string.sip_dtmf_load_not_in_range);
                return false;
            }
            sipProfile.dtmfPayLoad = dtmfLoad;
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.illegal_dtmf_load);
            e.printStackTrace();
            return false;
        }

        sipProfile.isBFCPEnabled = mSwitchBfcp.isChecked();
        sipProfile.isRPortEnabled = mSwitchRPort.isChecked();

        // registerName, server and port are never set in this method, so the log shows their
        // SipProfile defaults.
        YLog.d(TAG, "mSipProfile:" + sipProfile.registerName + ",server:"
                + sipProfile.server + ",port:" + sipProfile.port + ",type:" + sipProfile.transPort);
        // Only after the store succeeds are Save disabled, the flags cleared and the saved profile
        // adopted as the baseline, so later edits compare against it.
        if (SettingsManager.getInstance().setSipProfile(16, sipProfile)) {
            ToastUtil.toast(mActivity, R.string.save_success);
            toShow(false);
            reset();
            mSipProfile = sipProfile;
            return true;
        } else {
            ToastUtil.toast(mActivity, R.string.save_fail);
        }
        return false;
    }

    @Override
    public boolean isDataChange() {
        // True if any single field differs from the baseline.
        return isTransferTypeChange || isNatChange || isStunChange || isSrtpChange || isDtmfChange || isDitChange || isBfcpChange || isSipSwitchChange || isDtmfLoadChange || isRPortChange;
    }

    private void reset() {
        isTransferTypeChange = false;
        isNatChange = false;
        isStunChange = false;
        isSrtpChange = false;
        isDtmfChange = false;
        isDitChange = false;
        isBfcpChange = false;
        isRPortChange = false;
        isSipSwitchChange = false;
        isDtmfLoadChange = false;
    }

    /**
     * Reverse of the label mapping in getSipStatus. Returns -1 for unknown text, for example an
     * empty label left by an unhandled code.
     */
    public int matchTransferType(TextView tvTransPort) {
        String type = tvTransPort.getText().toString();
        if (type.equals(mResource.getString(R.string.udp))) {
            return 0;
        } else if (type.equals(mResource.getString(R.string.tcp))) {
            return 1;
        } else if (type.equals(mResource.getString(R.string.tls))) {
            return 2;
        } else if (type.equals(mResource.getString(R.string.dns))) {
            return 3;
        }
        return -1;
    }

    public int matchDtmf(TextView tvDtmf) {
        String type = tvDtmf.getText().toString();
        YLog.i(TAG, "DTMF str:" + type);
        if (type.equals(mResource.getString(R.string.inband))) {
            return 0;
        } else if (type.equals(mResource.getString(R.string.rfc2833))) {
            return 1;
        } else if (type.equals(mResource.getString(R.string.sipinfo))) {
            return 2;
        }
        return -1;
    }

    /**
     * Returns 1 to 3, matching the numbering used for dtmfInfoType.
     */
    public int matchDit(TextView tvDit) {
        String dit = tvDit.getText().toString();
        if (dit.equals(mResource.getString(R.string.dit_relay))) {
            return 1;
        } else if (dit.equals(mResource.getString(R.string.dtmf))) {
            return 2;
        } else if (dit.equals(mResource.getString(R.string.dit_event))) {
            return 3;
        }
        return -1;
    }


    public int matchSrtp(TextView tvSrtp) {
        String srtp = tvSrtp.getText().toString();
        if (srtp.equals(mResource.getString(R.string.able))) {
            return 1;
        }
        // The disable label is also the first NAT choice, so the same text maps to 0 in both
        // matchSrtp and matchNat.
        if (srtp.equals(mResource.getString(R.string.disable))) {
            return 0;
        }
        if (srtp.equals(mResource.getString(R.string.limit))) {
            return 2;
        }
        return -1;
    }

    public int matchNat(TextView tvNat) {
        String nat = tvNat.getText().toString();
        if (nat.equals(mResource.getString(R.string.disable))) {
            return 0;
        } else if (nat.equals(mResource.getString(R.string.stun))) {
            return 1;
        } else if (nat.equals(mResource.getString(R.string.ice))) {
            return 2;
        } else if (nat.equals(mResource.getString(R.string.nat_static))) {
            return 3;
        } else if (nat.equals(mResource.getString(R.string.turn))){
            return 4;
        }
        return -1;
    }

    /**
     * Works as an inequality test: true when the switch differs from the stored isEnabled. Checked
     * with stored true gives false, checked with stored false gives true, unchecked with stored
     * true gives true, and unchecked with stored false gives false.
     */
    private void isSipSwitchChange(boolean isCheck) {
        if (isCheck && mSipProfile.isEnabled) {
            isSipSwitchChange = false;
        } else {
            isSipSwitchChange = isCheck || mSipProfile.isEnabled;
        }
    }

    /**
     * Same inequality test, comparing the BFCP switch with the stored isBFCPEnabled.
     */
    private void isBfcpChange() {
        if (mSwitchBfcp.isChecked() && mSipProfile.isBFCPEnabled) {
            isBfcpChange = false;
        } else {
            isBfcpChange = mSwitchBfcp.isChecked() || mSipProfile.isBFCPEnabled;
        }
    }

    /**
     * Same inequality test, comparing the rport switch with the stored isRPortEnabled.
     */
    private void isRPortChange() {
        if (mSwitchRPort.isChecked() && mSipProfile.isRPortEnabled) {
            isRPortChange = false;
        } else {
            isRPortChange = mSwitchRPort.isChecked() || mSipProfile.isRPortEnabled;
        }
    }

    private void isTransferChange() {
        int transfer = matchTransferType(mTvTransferType);
        // An unrecognised label counts as a change, so Save becomes available. saveConfig then
        // skips that field and keeps the SipProfile default.
        if (transfer == -1 || transfer != mSipProfile.transPort) {
            isTransferTypeChange = true;
        } else {
            isTransferTypeChange = false;
        }
    }

    private void isNatChange() {
        int nat = matchNat(mTvNat);
        // Same rule as for the transfer type, comparing against natTraversalType.
        if (nat == -1 || nat != mSipProfile.natTraversalType) {
            isNatChange = true;
        } else {
            isNatChange = false;
        }
    }

    private void isSrtpChange() {
        int srtp = matchSrtp(mTvSrtp);
        // Same rule, comparing against srtpType.
        if (srtp == -1 || srtp != mSipProfile.srtpType) {
            isSrtpChange = true;
        } else {
            isSrtpChange = false;
        }
    }

    private void isDtmfChange() {
        int dtmf = matchDtmf(mTvDtmf);
        // Same rule, comparing against dtmfType. The info row's visibility is handled in
        // onActivityResult.
        if (dtmf == -1 || dtmf != mSipProfile.dtmfType) {
            isDtmfChange = true;
        } else {
            isDtmfChange = false;
        }
    }

    private void isDitChange() {
        int dit = matchDit(mTvDtmfInfoType);
        // Same rule, comparing against dtmfInfoType, which is numbered from 1.
        if (dit == -1 || dit != mSipProfile.dtmfInfoType) {
            isDitChange = true;
        } else {
            isDitChange = false;
        }
    }
}
