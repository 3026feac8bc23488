/*
 * Edits the SIP profile of account 0 held by SettingsManager. initView binds the widgets, fills
 * them from the stored profile (or from a blank SipProfile) through getSipStatus, and only then
 * attaches listeners. After that, every edit recomputes one dirty flag against that baseline, and
 * toShow(isDataChange()) shows or hides the save action. Choice rows open SelectorActivity with a
 * request code, and onActivityResult writes the picked label back. saveConfig validates the
 * widgets, builds a fresh profile, stores it and adopts it as the new baseline. Registration-state
 * callbacks go through mHandler to refresh the status line.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.YlUtils;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.AccountUtils;
import com.lanvilio.videophone.util.PortInputFilter;
import com.lanvilio.videophone.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SIP account Fragment
 * Shows the SIP profile of account 0 and saves the edited settings back to it.
 */
public class SipFragment extends SettingBaseFragment implements View.OnClickListener,
        SettingsManager.AccountStateListener, Handler.Callback, CompoundButton.OnCheckedChangeListener {
    /**
     * Used both as the log tag and as the analytics page name passed to MobclickAgent in onResume
     * and onPause.
     */
    public static final String     TAG                   = SipFragment.class.getSimpleName();
    /**
     * The message code that onAccountStateChanged posts and handleMessage checks before re-reading
     * the registration state.
     */
    private static final int       STATE_CHANGE          = 1;

    private SwitchCompat           mSipSwitch;
    private EditText               mUserName;
    private EditText               mReqName;
    private EditText               mPassword;
    private EditText               mServer;
    private EditText               mPort;

    private SwitchCompat           mOutboundSwitch;
    private EditText               mOutServer;
    private EditText               mOutPort;
    private ImageView              mAdvanceImage;

    private TextView               mTvSipStatus;
    private TextView               mTvTransfer;
    private TextView               mTvNat;
    private TextView               mTvSrtp;
    private TextView               mTvDtmf;
    private TextView               mTvDtmfInfoType;
    private SwitchCompat           mBfcpSwitch;
    private EditText               mEtDtmfLoad;
    /**
     * Row that holds the outbound port field; it is visible only while the outbound switch is
     * checked.
     */
    private View                   mOutPortLayout;

    /**
     * Row that holds the outbound server field; it follows the outbound switch the same way as the
     * port row.
     */
    private View                   mOutServerLayout;
    /**
     * Collapsible block of advanced settings; getSipStatus collapses it and the advance-setting
     * row toggles it.
     */
    private View                   mAdvanceSettingContent;
    /**
     * Holds all account fields; it is shown while the SIP switch is checked and hidden otherwise.
     */
    private View                   mSipContentLayout;
    /**
     * Row for the DTMF info type; it is visible when the DTMF type label equals the SIP INFO
     * string.
     */
    private View                   mDtmfInfoLayout;

    /**
     * Localized option labels built by initList and handed to SelectorActivity. The match methods
     * map these labels back to stored codes by comparing them with the same string resources.
     */
    private List<String>           mTransferTypeList;
    private List<String>           mNatTypeList;
    private List<String>           mSrtpList;
    private List<String>           mDtmfList;
    private List<String>           mDtmfInfoList;

    /**
     * The baseline that every dirty flag is compared against. It is never null after initView, and
     * saveConfig replaces it with the profile it just stored.
     */
    private SipProfile             mSipProfile;
    private Resources              mResource;
    /**
     * One flag per editable setting. isDataChange ORs them together and reset clears them all
     * after a successful save.
     */
    private boolean                isReqNameChange;
    private boolean                isUsernameChange;
    private boolean                isPasswordChange;
    private boolean                isServerChange;
    private boolean                isPortChange;
    private boolean                isOutServerChange;
    private boolean                isOutPortChange;
    private boolean                isOutboundChange;
    private boolean                isTransferTypeChange;
    private boolean                isNatChange;
    private boolean                isStunChange;
    private boolean                isSrtpChange;
    private boolean                isDtmfChange;
    private boolean                isDitChange;
    private boolean                isBfcpChange;
    private boolean                isSipSwitchChange;

    /**
     * Created in onViewCreated with this fragment as its Callback, so STATE_CHANGE messages arrive
     * in handleMessage on the handler's thread.
     */
    private Handler                mHandler;
    private boolean                isDtmfLoadChange;

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestore.
     */
    private static final String    KEY_SIP_SWITCH        = "SIP_SWITCH";
    private static final String    KEY_USERNAME          = "USERNAME";
    private static final String    KEY_REGISTER_NAME     = "REGISTER_NAME";
    private static final String    KEY_PASSWORD          = "PASSWORD";
    private static final String    KEY_SIP_SERVER        = "SIP_SERVER";
    private static final String    KEY_SIP_SERVER_PORT   = "SIP_SERVER_PORT";
    private static final String    KEY_TRANSFER          = "transfer";
    private static final String    KEY_NAT               = "NAT";

    private static final String    KEY_SRTP              = "SRTP";
    private static final String    KEY_DTMF              = "DTMF";
    private static final String    KEY_DTMFINFO          = "DTMFINFO";
    private static final String    KEY_BFCP              = "BFCP";
    private static final String    KEY_DTMF_LOAD         = "DTMF_LOAD";
    /**
     * A tag, not a setting value. It identifies the DTMF payload field to textChange and
     * isTextChange, and 8 keeps it apart from the tags 1 to 7 below.
     */
    private static final int       DTMF_LOAD             = 8;

    /**
     * Tags that tell isTextChange which field a watcher belongs to and which profile field to
     * compare with.
     */
    private static final int       USERNAME              = 1;
    private static final int       REGNAME               = 2;
    private static final int       PASSWORD              = 3;
    private static final int       SIP_SERVER            = 4;
    private static final int       SIP_PORT              = 5;
    private static final int       OUTBOUND_SERVER       = 6;
    private static final int       OUTBOUND_PORT         = 7;

    @Override
    protected void initView(View v) {
        super.initView(v);
        mResource = mDelegate.getResources();
        mDelegate.setTitle(mResource.getString(R.string.setting_sip_account));
        mDelegate.setTitleBarOnClickListener(2, this);
        // Nothing differs from the profile yet, so the save action starts hidden.
        toShow(false);
        mTvSipStatus = (TextView) v.findViewById(R.id.sip_status);
        mSipSwitch = (SwitchCompat) v.findViewById(R.id.sip_switch);
        mSipContentLayout = v.findViewById(R.id.llyt_sip_account_content);
        mUserName = (EditText) v.findViewById(R.id.sip_name);
        mReqName = (EditText) v.findViewById(R.id.sip_register_name);
        mPassword = (EditText) v.findViewById(R.id.sip_password);
        mServer = (EditText) v.findViewById(R.id.sip_server);
        mPort = (EditText) v.findViewById(R.id.sip_port);
        mAdvanceSettingContent = v.findViewById(R.id.llyt_advance_setting_content);
        mOutboundSwitch = (SwitchCompat) v.findViewById(R.id.outband_active_switch);
        mOutServerLayout = v.findViewById(R.id.llyt_outbound_server);
        mOutServer = (EditText) v.findViewById(R.id.outbound_server);
        mOutPortLayout = v.findViewById(R.id.llyt_outbound_port);
        mOutPort = (EditText) v.findViewById(R.id.outbound_port);
        mTvTransfer = (TextView) v.findViewById(R.id.tv_transfer_type);
        v.findViewById(R.id.rllt_transfer_type).setOnClickListener(this);

        mTvNat = (TextView) v.findViewById(R.id.tv_nat_traversal);
        v.findViewById(R.id.rllt_nat_traversal).setOnClickListener(this);

        mTvSrtp = (TextView) v.findViewById(R.id.tv_srtp);
        v.findViewById(R.id.rllt_srtp).setOnClickListener(this);

        mTvDtmf = (TextView) v.findViewById(R.id.tv_dtmf_type);
        v.findViewById(R.id.rllt_dtmf_type).setOnClickListener(this);

        mTvDtmfInfoType = (TextView) v.findViewById(R.id.tv_dtmf_info_type);
        mDtmfInfoLayout = v.findViewById(R.id.rllt_dtmf_info_type);
        mDtmfInfoLayout.setOnClickListener(this);

        mBfcpSwitch = (SwitchCompat) v.findViewById(R.id.sip_bfcp_switch);

        v.findViewById(R.id.rllt_advance_setting).setOnClickListener(this);
        mAdvanceImage = (ImageView) v.findViewById(R.id.advance_setting_arrow);

        mTvDtmf = (TextView) v.findViewById(R.id.tv_dtmf_type);
        mEtDtmfLoad = (EditText) v.findViewById(R.id.dtmf_load);

        // Both port fields get a PortInputFilter built with the bounds 0 and 65535; any filters
        // the layout already set are kept.
        addPortInputFilter(mOutPort);
        addPortInputFilter(mPort);

        YlUtils.initHintEditText(mPassword);

        // Registered here and unregistered in onDestroy, so registration-state callbacks reach
        // this fragment while it exists.
        SettingsManager.getInstance().registerAccountListener(this);
        // The widgets are filled before any change listener is attached below, so loading the
        // stored values sets no dirty flag. If no profile exists, a blank SipProfile becomes the
        // baseline and the widgets keep their layout defaults.
        mSipProfile = SettingsManager.getInstance().getSipProfile(0);
        if (mSipProfile != null) {
            getSipStatus();
        } else {
            mSipProfile = new SipProfile();
        }
        mSipSwitch.setOnCheckedChangeListener(this);
        mBfcpSwitch.setOnCheckedChangeListener(this);
        mOutboundSwitch.setOnCheckedChangeListener(this);

        // Rewrites the server text through StringUtils.serverStringFilter. setText is called only
        // when the filtered text differs, which stops the re-entrant onTextChanged from looping,
        // and the cursor is moved to the end of the rewritten text.
        mServer.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sip = mServer.getText().toString();
                String transString = StringUtils.serverStringFilter(sip);
                if (!sip.equals(transString)) {
                    mServer.setText(transString);
                    mServer.setSelection(transString.length());
                }
            }
        });
        // Each field gets a watcher that re-evaluates its own dirty flag and the save action on
        // every text change.
        textChange(mUserName, USERNAME);
        textChange(mReqName, REGNAME);
        textChange(mPassword, PASSWORD);
        textChange(mServer, SIP_SERVER);
        textChange(mPort, SIP_PORT);
        textChange(mOutServer, OUTBOUND_SERVER);
        textChange(mOutPort, OUTBOUND_PORT);
        textChange(mEtDtmfLoad, DTMF_LOAD);
        initList();
    }

    /**
     * On models flagged by isNotSupportUdpDev(Build.MODEL), UDP and DNS are left out, so the
     * transfer list is just [TCP, TLS]. getSipStatus and matchNat also recognize ICE and TURN, so
     * a stored value of either is displayed but cannot be picked from this NAT list. The DTMF info
     * labels map to codes 1 to 3 in matchDit.
     */
    private void initList() {
        mTransferTypeList = new ArrayList<String>();
        boolean notSupportUdp = SettingsManager.getInstance().isNotSupportUdpDev(Build.MODEL);
        if (!notSupportUdp) {
            mTransferTypeList.add(mResource.getString(R.string.udp));//add udp if supported
        }
        mTransferTypeList.add(mResource.getString(R.string.tcp));//add tcp by default
        mTransferTypeList.add(mResource.getString(R.string.tls));//add tls by default
        if (!notSupportUdp) {
            mTransferTypeList.add(mResource.getString(R.string.dns));//add dns if supported
        }

        mNatTypeList = new ArrayList<>();
        mNatTypeList.add(mResource.getString(R.string.disable));//add disable by default
        mNatTypeList.add(mResource.getString(R.string.stun));//add stun by default
        mNatTypeList.add(mResource.getString(R.string.nat_static));//add nat_static by default

        mSrtpList = new ArrayList<>();
        mSrtpList.add(mResource.getString(R.string.disable));//add disable by default
        mSrtpList.add(mResource.getString(R.string.able));//add able by default
        mSrtpList.add(mResource.getString(R.string.limit));//add limit by default

        mDtmfList = new ArrayList<>();
        mDtmfList.add(mResource.getString(R.string.inband));//add inband by default
        mDtmfList.add(mResource.getString(R.string.rfc2833));//add rfc2833 by default
        mDtmfList.add(mResource.getString(R.string.sipinfo));//add sipinfo by default
        mDtmfInfoList = new ArrayList<>();
        mDtmfInfoList.add(mResource.getString(R.string.dit_relay));//add dit relay by default
        mDtmfInfoList.add(mResource.getString(R.string.dtmf));//add dtmf by default
        mDtmfInfoList.add(mResource.getString(R.string.dit_event));//add dit event by default
    }

    /**
     * When savedInstanceState is non-null, onRestore overwrites the widgets with the saved values.
     * Because the listeners are already attached, those setText and setChecked calls also fire the
     * watchers.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHandler = new Handler(this);
        onRestore(savedInstanceState);
    }

    /**
     * Saves what the widgets show, not the stored profile, so unsaved edits survive recreation.
     * Transfer, NAT and SRTP are saved as string resource ids from the *Match helpers. DTMF and
     * DTMF info are saved as their displayed text.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        YLog.i(TAG, "onSaveInstanceState:" + hashCode());
        bundle.putBoolean(KEY_SIP_SWITCH, mSipSwitch.isChecked());
        bundle.putString(KEY_USERNAME, mUserName.getText().toString());
        bundle.putString(KEY_REGISTER_NAME, mReqName.getText().toString());
        bundle.putString(KEY_PASSWORD, mPassword.getText().toString());
        bundle.putString(KEY_SIP_SERVER, mServer.getText().toString());
        bundle.putString(KEY_SIP_SERVER_PORT, mPort.getText().toString());
        bundle.putInt(KEY_TRANSFER, matchTransfer());
        bundle.putBoolean(KEY_BFCP, mBfcpSwitch.isChecked());
        bundle.putInt(KEY_NAT, natMatch());
        bundle.putInt(KEY_SRTP, SrtpMatch());
        bundle.putString(KEY_DTMF, mTvDtmf.getText().toString());
        bundle.putString(KEY_DTMFINFO, mTvDtmfInfoType.getText().toString());
        bundle.putString(KEY_DTMF_LOAD, mEtDtmfLoad.getText().toString());

    }

    /**
     * Returns the R.string id of the displayed transfer label, or -1 when none matches. onRestore
     * feeds this id to TextView.setText(int). matchTransferType, by contrast, returns the stored
     * protocol code 0 to 3.
     */
    public int matchTransfer() {
        int match = -1;
        String mTransTpye = mTvTransfer.getText().toString();
        if (mTransTpye.equals(mResource.getString(R.string.udp))) {
            match = R.string.udp;
        } else if (mTransTpye.equals(mResource.getString(R.string.tcp))) {
            match = R.string.tcp;
        } else if (mTransTpye.equals(mResource.getString(R.string.tls))) {
            match = R.string.tls;
        } else if (mTransTpye.equals(mResource.getString(R.string.dns))) {
            match = R.string.dns;
        }
        return match;
    }

    /**
     * Like matchTransfer, but for NAT. It recognizes all five NAT labels, including ICE and TURN,
     * which the picker does not offer.
     */
    public int natMatch() {
        int match = -1;
        String nat = mTvNat.getText().toString();
        if (nat.equals(mResource.getString(R.string.disable))) {
            match = R.string.disable;
        } else if (nat.equals(mResource.getString(R.string.stun))) {
            match = R.string.stun;
        } else if (nat.equals(mResource.getString(R.string.ice))) {
            match = R.string.ice;
        } else if (nat.equals(mResource.getString(R.string.nat_static))) {
            match = R.string.nat_static;
        } else if (nat.equals(mResource.getString(R.string.turn))) {
            match = R.string.turn;
        }
        return match;
    }

    /**
     * Returns the resource id of the SRTP label, or -1. The variable is named nat, but it holds
     * the SRTP text.
     */
    public int SrtpMatch() {
        int match = -1;
        String nat = mTvSrtp.getText().toString();
        if (nat.equals(mResource.getString(R.string.able))) {
            match = R.string.able;
        } else if (nat.equals(mResource.getString(R.string.disable))) {
            match = R.string.disable;
        } else if (nat.equals(mResource.getString(R.string.limit))) {
            match = R.string.limit;
        }
        return match;
    }

    /**
     * Each widget is set and its flag recomputed explicitly. The TextViews have no watchers, so
     * for them these calls are the only update. The DTMF info row is made visible when the
     * restored DTMF text is SIP INFO, and it is not hidden here otherwise. At the end, the save
     * action is shown if any flag is set.
     */
    public void onRestore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String userName = savedInstanceState.getString(KEY_USERNAME);
            String registerName = savedInstanceState.getString(KEY_REGISTER_NAME);
            String password = savedInstanceState.getString(KEY_PASSWORD);
            String server = savedInstanceState.getString(KEY_SIP_SERVER);
            String port = savedInstanceState.getString(KEY_SIP_SERVER_PORT);
            int transfer = savedInstanceState.getInt(KEY_TRANSFER);
            int nat = savedInstanceState.getInt(KEY_NAT);
            int srtp = savedInstanceState.getInt(KEY_SRTP);
            String dtmf = savedInstanceState.getString(KEY_DTMF);
            String dtmfInfo = savedInstanceState.getString(KEY_DTMFINFO);
            boolean bfcp = savedInstanceState.getBoolean(KEY_BFCP);
            String dtmfLoad = savedInstanceState.getString(KEY_DTMF_LOAD);
            mSipSwitch.setChecked(savedInstanceState.getBoolean(KEY_SIP_SWITCH));
            // setChecked fires onCheckedChanged only when the value actually changes, so the flag
            // is recomputed here for the case where it does not.
            isSipSwitchChange(mSipSwitch.isChecked());
            YLog.i(TAG, "onRestore," + hashCode() + ", userName:" + userName);
            mUserName.setText(userName);
            isTextChange(userName, USERNAME);
            mReqName.setText(registerName);
            isTextChange(registerName, REGNAME);
            mPassword.setText(password);
            isTextChange(password, PASSWORD);
            mServer.setText(server);
            isTextChange(server, SIP_SERVER);
            mPort.setText(port);
            isTextChange(port, SIP_PORT);
            mTvTransfer.setText(transfer);
            isTransferChange();
            mTvNat.setText(nat);
            isNatChange();
            mTvSrtp.setText(srtp);
            isSrtpChange();
            mTvDtmf.setText(dtmf);
            // The DTMF visibility and flag update are skipped when no DTMF string was saved.
            if (dtmf != null) {
                if (dtmf.equals(mResource.getString(R.string.sipinfo))) {
                    mDtmfInfoLayout.setVisibility(View.VISIBLE);
                }
                isDtmfChange();
            }
            mTvDtmfInfoType.setText(dtmfInfo);
            isDitChange();
            mBfcpSwitch.setChecked(bfcp);
            isBfcpChange();
            mEtDtmfLoad.setText(dtmfLoad);
            isTextChange(dtmfLoad, DTMF_LOAD);
            toShow(isDataChange());
        }
    }

    /**
     * Every branch recomputes its flag from the current switch state against the profile and then
     * refreshes the save action. The outbound switch also shows or hides both outbound rows, and
     * the SIP switch shows or hides the whole account block.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        YLog.i(TAG, "isChecked:" + isChecked + ", view:" + buttonView.toString());
        switch (buttonView.getId()) {
            case R.id.outband_active_switch:
                isOutboundChange();
                toShow(isDataChange());
                if (isChecked) {
                    mOutServerLayout.setVisibility(View.VISIBLE);
                    mOutPortLayout.setVisibility(View.VISIBLE);
                } else {
                    mOutServerLayout.setVisibility(View.GONE);
                    mOutPortLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.sip_switch:
                if (isChecked) {
                    mSipContentLayout.setVisibility(View.VISIBLE);
                } else {
                    mSipContentLayout.setVisibility(View.GONE);
                }
                isSipSwitchChange(isChecked);
                toShow(isDataChange());
                break;
            case R.id.sip_bfcp_switch:
                isBfcpChange();
                toShow(isDataChange());
                break;
            default:
                break;
        }
    }

    /**
     * True if any setting differs from mSipProfile. Every change handler passes this value to
     * toShow.
     */
    @Override
    public boolean isDataChange() {
        return isUsernameChange || isReqNameChange || isPasswordChange || isServerChange || isPortChange
                || isOutServerChange || isOutPortChange || isOutboundChange || isTransferTypeChange
                || isNatChange || isStunChange || isSrtpChange || isDtmfChange || isDitChange
                || isBfcpChange || isSipSwitchChange || isDtmfLoadChange;
    }

    /**
     * Called after a successful save, so the newly stored profile becomes a clean baseline with no
     * pending changes.
     */
    private void reset() {
        isUsernameChange = false;
        isReqNameChange = false;
        isPasswordChange = false;
        isServerChange = false;
        isPortChange = false;
        isOutServerChange = false;
        isOutPortChange = false;
        isOutboundChange = false;
        isTransferTypeChange = false;
        isNatChange = false;
        isStunChange = false;
        isSrtpChange = false;
        isDtmfChange = false;
        isDitChange = false;
        isBfcpChange = false;
        isSipSwitchChange = false;
        isDtmfLoadChange = false;
    }

    /**
     * The comparison uses the whole current text, so undoing an edit clears the flag. Example:
     * with a stored port of 5060, typing "50601" sets the flag, and deleting back to "5060" clears
     * it. Programmatic setText triggers this watcher too.
     */
    public void textChange(EditText text, final int tag) {
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTextChange(s.toString(), tag);
                toShow(isDataChange());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Numeric fields are compared as strings through String.valueOf, so "05060" counts as a change
     * against a stored 5060. If a profile string field is null, equals returns false, so even an
     * empty field counts as changed.
     */
    private void isTextChange(String string, int tag) {
        switch (tag) {
            case USERNAME:
                isUsernameChange = !string.equals(mSipProfile.userName);
                break;
            case REGNAME:
                isReqNameChange = !string.equals(mSipProfile.registerName);
                break;
            case PASSWORD:
                isPasswordChange = !string.equals(mSipProfile.password);
                break;
            case SIP_SERVER:
                isServerChange = !string.equals(mSipProfile.server);
                break;
            case SIP_PORT:
                isPortChange = !string.equals(String.valueOf(mSipProfile.port));
                break;
            case OUTBOUND_SERVER:
                isOutServerChange = !string.equals(mSipProfile.outboundServer);
                break;
            case OUTBOUND_PORT:
                isOutPortChange = !string.equals(String.valueOf(mSipProfile.outboundPort));
                break;
            case DTMF_LOAD:
                isDtmfLoadChange = !string.equals(String.valueOf(mSipProfile.dtmfPayLoad));
                break;
        }
    }

    /**
     * This works out to isChecked != isEnabled. Checked and enabled gives false, unchecked and
     * disabled gives false, and any mismatch gives true.
     */
    private void isSipSwitchChange(boolean isChecked) {
        if (isChecked && mSipProfile.isEnabled) {
            isSipSwitchChange = false;
        } else {
            isSipSwitchChange = isChecked || mSipProfile.isEnabled;
        }
    }

    /**
     * Copies mSipProfile into the widgets. Integer codes become labels in the same order that
     * matchTransferType, matchNat, matchSrtp, matchDtmf and matchDit use in reverse. A code
     * outside the listed values leaves the label at its layout default. The DTMF info row is
     * hidden first and shown again only for DTMF type 2.
     */
    private void getSipStatus() {
        getRegisterStatus(mSipProfile);
        YLog.i(TAG, "getSipStatus " + mSipProfile);
        mSipSwitch.setChecked(mSipProfile.isEnabled);
        if (mSipProfile.isEnabled) {
            mSipContentLayout.setVisibility(View.VISIBLE);
        } else {
            mSipContentLayout.setVisibility(View.GONE);
        }
        mUserName.setText(mSipProfile.userName);
        mReqName.setText(mSipProfile.registerName);
        mPassword.setText(mSipProfile.password);
        mServer.setText(mSipProfile.server);
        mPort.setText("" + mSipProfile.port);
        YLog.d(TAG, "mSipProfile:" + mSipProfile.registerName
                + ",server:" + mSipProfile.server + ",port:" + mSipProfile.port + ",type:"
                + mSipProfile.transPort);
        if (mSipProfile.transPort == 0) {
            mTvTransfer.setText(R.string.udp);
        } else if (mSipProfile.transPort == 1) {
            mTvTransfer.setText(R.string.tcp);
        } else if (mSipProfile.transPort == 2) {
            mTvTransfer.setText(R.string.tls);
        } else if (mSipProfile.transPort == 3) {
            mTvTransfer.setText(R.string.dns);
        }
        mOutboundSwitch.setChecked(mSipProfile.isEnableOutbound);
        mAdvanceSettingContent.setVisibility(View.GONE);

        if (mSipProfile.isEnableOutbound) {
            mOutServerLayout.setVisibility(View.VISIBLE);
            mOutPortLayout.setVisibility(View.VISIBLE);
        } else {
            mOutServerLayout.setVisibility(View.GONE);
            mOutPortLayout.setVisibility(View.GONE);
        }
        mOutServer.setText(mSipProfile.outboundServer);
        mOutPort.setText("" + mSipProfile.outboundPort);

        if (mSipProfile.natTraversalType == 0) {
            mTvNat.setText(R.string.disable);
        } else if (mSipProfile.natTraversalType == 1) {
            mTvNat.setText(R.string.stun);
        } else if (mSipProfile.natTraversalType == 2) {
            mTvNat.setText(R.string.ice);
        } else if (mSipProfile.natTraversalType == 3) {
            mTvNat.setText(R.string.nat_static);
        } else if (mSipProfile.natTraversalType == 4) {
            mTvNat.setText(R.string.turn);
        }
        if (mSipProfile.srtpType == 1) {
            mTvSrtp.setText(R.string.able);
        } else if (mSipProfile.srtpType == 0) {
            mTvSrtp.setText(R.string.disable);
        } else if (mSipProfile.srtpType == 2) {
            mTvSrtp.setText(R.string.limit);
        }

        YLog.i(TAG, "mSipProfile.dtmfType:" + mSipProfile.dtmfType);
        mDtmfInfoLayout.setVisibility(View.GONE);
        if (mSipProfile.dtmfType == 0) {
            mTvDtmf.setText(R.string.inband);
        } else if (mSipProfile.dtmfType == 1) {
            mTvDtmf.setText(R.string.rfc2833);
        } else if (mSipProfile.dtmfType == 2) {
            mTvDtmf.setText(R.string.sipinfo);
            mDtmfInfoLayout.setVisibility(View.VISIBLE);
        }
        YLog.i(TAG, "mSipProfile.dtmfInfoType:" + mSipProfile.dtmfInfoType);
        // DTMF info codes start at 1, so a stored 0 leaves this label unset.
        if (mSipProfile.dtmfInfoType == 1) {
            mTvDtmfInfoType.setText(R.string.dit_relay);
        } else if (mSipProfile.dtmfInfoType == 2) {
            mTvDtmfInfoType.setText(R.string.dtmf);
        } else if (mSipProfile.dtmfInfoType == 3) {
            mTvDtmfInfoType.setText(R.string.dit_event);
        }
        mEtDtmfLoad.setText(String.valueOf(mSipProfile.dtmfPayLoad));
        mBfcpSwitch.setChecked(mSipProfile.isBFCPEnabled);
    }

    /**
     * A disabled profile shows the plain disabled text, whatever its state. Otherwise state codes
     * -1 to 6 are formatted into the R.string.state template. Any other state leaves the previous
     * text in place.
     */
    private void getRegisterStatus(SipProfile sipProfile) {
        YLog.i(TAG, "state:" + sipProfile.state);
        if (!sipProfile.isEnabled) {
            mTvSipStatus.setText(R.string.state_disabled);
        } else if (sipProfile.state == -1) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_unknown)));
        } else if (sipProfile.state == 0) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_disabled)));
        } else if (sipProfile.state == 1) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_reging)));
        } else if (sipProfile.state == 2) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_reged)));
        } else if (sipProfile.state == 3) {
            //如果当前配置的服务器地址为空
            if (TextUtils.isEmpty(sipProfile.server)) {
                mTvSipStatus.setText(mResource.getString(R.string.state,
                        mResource.getString(R.string.state_unreged)));
            } else {
                mTvSipStatus.setText(mResource.getString(R.string.state,
                        mResource.getString(R.string.state_reg_failed)));
            }
        } else if (sipProfile.state == 4) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_unreging)));
        } else if (sipProfile.state == 5) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_unreged)));
        } else if (sipProfile.state == 6) {
            mTvSipStatus.setText(mResource.getString(R.string.state,
                    mResource.getString(R.string.state_reg_on_boot)));
        }
    }

    /**
     * Request codes 108 to 112 match the ones onClick passes to SelectorActivity. The extra
     * "key_result_select_item" carries the chosen label text. A label that matches no known option
     * maps to -1 and so counts as changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("key_result_select_item");
            switch (requestCode) {
                case 108:
                    mTvTransfer.setText(result);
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
                    // The DTMF info row follows the DTMF choice: it is visible for SIP INFO and
                    // hidden for the other types.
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
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page that onPause ends, and records that the SIP settings page was
        // shown.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showSipSetting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * The title bar's right button saves. Each choice row opens SelectorActivity with its option
     * list, the current label, two caption strings and the request code that onActivityResult
     * switches on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_rl_right:
                saveConfig();
                break;
            case R.id.rllt_transfer_type:
                SelectorActivity.start(
                        mDelegate,
                        new SelectParam(mTransferTypeList, mTvTransfer.getText().toString(), mResource
                                .getString(R.string.transfer_type), mResource.getString(R.string.sip),
                                108));
                break;
            case R.id.rllt_nat_traversal:
                SelectorActivity.start(
                        mDelegate,
                        new SelectParam(mNatTypeList, mTvNat.getText().toString(), mResource
                                .getString(R.string.nat_traversal), mResource.getString(R.string.sip),
                                109));
                break;

            case R.id.rllt_srtp:
                SelectorActivity.start(
                        mDelegate,
                        new SelectParam(mSrtpList, mTvSrtp.getText().toString(), mResource
                                .getString(R.string.sptr), mResource.getString(R.string.sip),
                                110));
                break;

            case R.id.rllt_dtmf_type:

                SelectorActivity.start(
                        mDelegate,
                        new SelectParam(mDtmfList, mTvDtmf.getText().toString(), mResource
                                .getString(R.string.dtmf_type), mResource.getString(R.string.sip),
                                111));
                break;

            case R.id.rllt_dtmf_info_type:
                SelectorActivity.start(
                        mDelegate,
                        new SelectParam(mDtmfInfoList, mTvDtmfInfoType.getText().toString(), mResource
                                .getString(R.string.dtmf_info_type), mResource.getString(R.string.sip),
                                112));

                break;

            // Toggles the advanced block. The down arrow is set when the block expands and the up
            // arrow when it collapses.
            case R.id.rllt_advance_setting:
                if (mAdvanceSettingContent.getVisibility() == View.GONE) {
                    mAdvanceImage.setBackgroundResource(R.drawable.setting_arrow_down);
                    mAdvanceSettingContent.setVisibility(View.VISIBLE);
                } else if (mAdvanceSettingContent.getVisibility() == View.VISIBLE) {
                    mAdvanceImage.setBackgroundResource(R.drawable.setting_arrow_up);
                    mAdvanceSettingContent.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * A -1 result (an unrecognized or empty label) counts as a change. Example: with stored
     * transPort 1 (TCP), picking TLS gives 2, which differs from 1, so the flag is set.
     */
    private void isTransferChange() {
        int value = matchTransferType(mTvTransfer);
        isTransferTypeChange = (value == -1 ? true : value != mSipProfile.transPort);
    }

    /**
     * Same rule as isTransferChange, against natTraversalType with codes 0 to 4.
     */
    private void isNatChange() {
        int value = matchNat(mTvNat);
        isNatChange = (value == -1 ? true : value != mSipProfile.natTraversalType);
    }

    /**
     * Same rule, against srtpType. Note that "able" maps to 1 and "disable" to 0.
     */
    private void isSrtpChange() {
        int value = matchSrtp(mTvSrtp);
        isSrtpChange = (value == -1 ? true : value != mSipProfile.srtpType);
    }

    /**
     * Same rule, against dtmfType with codes 0 to 2.
     */
    private void isDtmfChange() {
        int value = matchDtmf(mTvDtmf);
        isDtmfChange = (value == -1 ? true : value != mSipProfile.dtmfType);
    }

    /**
     * Same rule, against dtmfInfoType with codes 1 to 3.
     */
    private void isDitChange() {
        int value = matchDit(mTvDtmfInfoType);
        isDitChange = (value == -1 ? true : value != mSipProfile.dtmfInfoType);
    }

    /**
     * Works out to switch state != isEnableOutbound, the same pattern as isSipSwitchChange.
     */
    private void isOutboundChange() {
        if (mOutboundSwitch.isChecked() && mSipProfile.isEnableOutbound) {
            isOutboundChange = false;
        } else {
            isOutboundChange = mOutboundSwitch.isChecked() || mSipProfile.isEnableOutbound;
        }
    }

    /**
     * Works out to switch state != isBFCPEnabled.
     */
    private void isBfcpChange() {
        if (mBfcpSwitch.isChecked() && mSipProfile.isBFCPEnabled) {
            isBfcpChange = false;
        } else {
            isBfcpChange = mBfcpSwitch.isChecked() || mSipProfile.isBFCPEnabled;
        }
    }

    /**
     * Checks run in widget order. The first failure shows a toast and returns false before
     * anything is stored, leaving the baseline and flags untouched. The server text is stored as
     * typed with no check. A choice whose label matches nothing keeps whatever default the new
     * SipProfile has.
     */
    @Override
    public boolean saveConfig() {
        SipProfile profile = new SipProfile();
        //Switch
        profile.isEnabled = mSipSwitch.isChecked();
        //userName
        String userName = mUserName.getText().toString();
        if (!AccountUtils.isValidAccountName(userName)) {
            ToastUtil.toast(mActivity, R.string.sip_illegal_hint);
            return false;
        }
        profile.userName = userName;

        //register name
        String registerName = mReqName.getText().toString();
        if (!AccountUtils.isValidAccountName(registerName)) {
            ToastUtil.toast(mActivity, R.string.sip_illegal_hint);
            return false;
        }
        profile.registerName = registerName;

        //Password
        String password = mPassword.getText().toString();
        if (!AccountUtils.isValidSipPassword(password)) {
            ToastUtil.toast(mActivity, R.string.sip_password_illegal);
            return false;
        }
        profile.password = password;

        //Server
        profile.server = mServer.getText().toString();

        //Port
        int port;
        // The port must parse as an integer between 0 and 65535 inclusive. Empty or non-numeric
        // text throws and gives the illegal-port toast instead of the range toast.
        try {
            port = Integer.parseInt(mPort.getText().toString());
            if (port >= 0 && port <= 65535) {
                profile.port = port;
            } else {
                ToastUtil.toast(mActivity, R.string.sip_port_not_in_range);
                return false;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.illegal_port);
            e.printStackTrace();
            return false;
        }
        if (mOutboundSwitch.isChecked()) {
            profile.isEnableOutbound = true;
        } else {
            profile.isEnableOutbound = false;
        }
        profile.outboundServer = mOutServer.getText().toString();

        // The outbound port is parsed and range-checked whether or not the outbound switch is
        // checked, so an empty outbound port field blocks the save.
        try {
            port = Integer.parseInt(mOutPort.getText().toString());
            if (port >= 0 && port <= 65535) {
                profile.outboundPort = port;
            } else {
                ToastUtil.toast(mActivity, R.string.sip_port_not_in_range);
                return false;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.illegal_port);
            e.printStackTrace();
            return false;
        }

        //transPort
        int transfer = matchTransferType(mTvTransfer);
        YLog.i(TAG, "transPort:" + transfer);
        if (transfer != -1) { //匹配到了则使用匹配到的
            profile.transPort = transfer;
        }

        //nat
        int nat = matchNat(mTvNat);
        if (nat != -1) {//匹配到了则使用匹配到的
            profile.natTraversalType = nat;
        }

        //srtp
        int srtp = matchSrtp(mTvSrtp);
        if (srtp != -1) {//匹配到了则使用匹配到的
            profile.srtpType = srtp;
        }

        //dtmf
        int dtmf = matchDtmf(mTvDtmf);
        YLog.i(TAG, "dtmfCount:" + dtmf);
        if (dtmf != -1) {//匹配到了则使用匹配到的
            profile.dtmfType = dtmf;
        }

        //dit type
        int dit = matchDit(mTvDtmfInfoType);
        YLog.i(TAG, "ditCount:" + dit);
        if (dit != -1) {
            profile.dtmfInfoType = dit;
        }
        // The DTMF payload must be within 96 to 127, the dynamic RTP payload type range. For
        // example, 101 is stored, 95 gives the range toast, and "abc" gives the illegal-value
        // toast.
        try {
            int dtmfLoad = Integer.parseInt(mEtDtmfLoad.getText().toString());
            if (dtmfLoad >= 96
                    && dtmfLoad <= 127) {
                profile.dtmfPayLoad = dtmfLoad;
            } else {
                ToastUtil.toast(mActivity, R.string.sip_dtmf_load_not_in_range);
                return false;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.illegal_dtmf_load);
            e.printStackTrace();
            return false;
        }

        //BFCP Switch
        profile.isBFCPEnabled = mBfcpSwitch.isChecked();
        YLog.d(TAG, "mSipProfile:" + profile.registerName
                + ",server:" + profile.server + ",port:" + profile.port + ",type:"
                + profile.transPort);
        // Stores the profile as account 0. If this returns false, mSipProfile and the flags are
        // left as they were, so the save action stays visible.
        boolean result = SettingsManager.getInstance().setSipProfile(0, profile);

        if (result) {
            ToastUtil.toast(mActivity, R.string.save_success);
            toShow(false);
            reset();
            // Adopting the stored profile means later edits are compared against what was just
            // saved.
            mSipProfile = profile;
        } else {
            ToastUtil.toast(mActivity, R.string.save_fail);
            return false;
        }
        return true;
    }

    /**
     * Turns the displayed transfer label into the stored code: UDP 0, TCP 1, TLS 2, DNS 3,
     * otherwise -1. This is the reverse of the mapping in getSipStatus.
     */
    public int matchTransferType(TextView tv) {
        int matchType = -1;
        String tpye = tv.getText().toString();
        if (tpye.equals(mResource.getString(R.string.udp))) {
            matchType = 0;
        } else if (tpye.equals(mResource.getString(R.string.tcp))) {
            matchType = 1;
        } else if (tpye.equals(mResource.getString(R.string.tls))) {
            matchType = 2;
        } else if (tpye.equals(mResource.getString(R.string.dns))) {
            matchType = 3;
        }
        return matchType;
    }

    /**
     * Turns the displayed DTMF label into its code: in-band 0, RFC 2833 1, SIP INFO 2, otherwise
     * -1.
     */
    public int matchDtmf(TextView tv) {
        int matchType = -1;
        String tpye = tv.getText().toString();
        YLog.i(TAG, "DTMF str:" + tpye);
        if (tpye.equals(mResource.getString(R.string.inband))) {
            matchType = 0;
        } else if (tpye.equals(mResource.getString(R.string.rfc2833))) {
            matchType = 1;
        } else if (tpye.equals(mResource.getString(R.string.sipinfo))) {
            matchType = 2;
        }
        return matchType;
    }

    /**
     * Turns the displayed DTMF info label into its code, 1 to 3, or -1. No label maps to 0.
     */
    public int matchDit(TextView tv) {
        int matchType = -1;
        String tpye = tv.getText().toString();
        if (tpye.equals(mResource.getString(R.string.dit_relay))) {
            matchType = 1;
        } else if (tpye.equals(mResource.getString(R.string.dtmf))) {
            matchType = 2;
        } else if (tpye.equals(mResource.getString(R.string.dit_event))) {
            matchType = 3;
        }
        return matchType;
    }

    /**
     * Turns the displayed SRTP label into its code: disable 0, able 1, limit 2, otherwise -1.
     */
    public int matchSrtp(TextView tv) {
        int matchType = -1;
        String tpye = tv.getText().toString();
        if (tpye.equals(mResource.getString(R.string.able))) {
            matchType = 1;
        } else if (tpye.equals(mResource.getString(R.string.disable))) {
            matchType = 0;
        } else if (tpye.equals(mResource.getString(R.string.limit))) {
            matchType = 2;
        }
        return matchType;
    }

    /**
     * Turns the displayed NAT label into its code: disable 0, STUN 1, ICE 2, static 3, TURN 4,
     * otherwise -1.
     */
    public int matchNat(TextView tv) {
        String tpye = tv.getText().toString();
        if (tpye.equals(mResource.getString(R.string.disable))) {
            return 0;
        } else if (tpye.equals(mResource.getString(R.string.stun))) {
            return 1;
        } else if (tpye.equals(mResource.getString(R.string.ice))) {
            return 2;
        } else if (tpye.equals(mResource.getString(R.string.nat_static))) {
            return 3;
        } else if (tpye.equals(mResource.getString(R.string.turn))) {
            return 4;
        } else {
            return -1;
        }
    }


    @Override
    public void onAccountStateChanged(int accountId, int accountType, int state) {
        // The third argument is the protocol (SettingsManager passes account, state, protocol), so
        // every SIP (2) state change triggers a refresh. The callback posts to mHandler instead of
        // touching views directly, so the status text is updated on the thread that created the
        // handler.
        if (state == 2) {
            // accountId is not checked; handleMessage re-reads the profile of account 0 either
            // way.
            mHandler.sendEmptyMessage(STATE_CHANGE);
        }
    }

    @Override
    public void onAccountNatInfoChaned(int accountId, int natType) {
    }

    /**
     * Fetches a fresh profile instead of using mSipProfile, so only the status line changes; the
     * edited fields and the baseline are untouched. Returning false lets the Handler run its own
     * handleMessage afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == STATE_CHANGE) {
            SipProfile sipProfile = SettingsManager.getInstance().getSipProfile(0);
            if (sipProfile != null) {
                YLog.i(TAG, "sip state " + sipProfile.state);
                getRegisterStatus(sipProfile);
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsManager.getInstance().unregisterAccountListener(this);
    }

    /**
     * setFilters replaces the whole array, so the existing filters are copied into an array one
     * element longer with the port filter appended. For example, a field that already has a length
     * filter ends up with both filters.
     */
    private void addPortInputFilter(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters;
        if (filters != null) {
            newFilters = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            newFilters[filters.length] = new PortInputFilter(0, 65535.0, 0);
        } else {
            newFilters = new InputFilter[] {
                    new PortInputFilter(0, 65535.0, 0)
            };
        }
        editText.setFilters(newFilters);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_sip_layout_main;
    }

}
