/*
 * Shows the network settings screen of the videophone and saves its edits: the UDP and TCP port
 * ranges, the static NAT mode and manual address, and the STUN switch, server and port. Editing
 * starts in initView, where the stored NetworkSetting and the first SipProfile fill the views and
 * become the baseline. Each text watcher, the STUN switch listener and onActivityResult call
 * isDataChange, which compares the views against that baseline and drives toShow. saveConfig
 * validates the views, persists through SettingsManager and moves the baseline to the saved
 * values. NAT state notifications arrive through NetworkNotifier and are passed through a Handler
 * to update the detected address.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.common.NetworkSetting;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.common.notifier.NetworkNotifier;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NetworkFragment extends SettingBaseFragment implements View.OnClickListener,
        NetworkNotifier.NatStateChangedListener, Handler.Callback {
    public static final String TAG = NetworkFragment.class.getSimpleName();
    /**
     * Message code used by onNatStateChanged and handleMessage to carry a NAT mode in arg1 and an
     * address in obj.
     */
    private static final int MSG_UPDATE_NAT = 200;          //更新 NatIP
    private static final int NAT_IP = 1;
    private static final int STUN_SERVER = 2;
    private static final int STUN_PORT = 3;
    private TextView mTvUdpPort;
    private TextView mTvTcpPort;
    private TextView mTvStaticNat;
    private EditText mEtNatIp;
    private TextView mTvNatIp;
    private SwitchCompat mSwitchStun;
    private EditText mEtStunServer;
    private EditText mEtStunPort;
    private View mNatIpLayout;
    private View mNatAutoIpLayout;
    private View mStunServerLayout;
    private View mStunPortLayout;
    /**
     * Baseline for the port and NAT change checks; saveConfig replaces it with the saved config
     * after a successful save.
     */
    private NetworkSetting mNetworkSetting;
    /**
     * Labels in mode order, so index 0, 1 and 2 match the modes 0, 1 and 2 used by updateNatIpView
     * and natMatch.
     */
    private List<String> mStaticNatList;

    private Resources mResource;
    /**
     * Baseline for the STUN change checks; saveConfig updates this object in place before
     * persisting it.
     */
    private SipProfile mSipProfile;

    /**
     * Default configuration no change
     */
    private boolean isStaticNatChange;
    /**
     * Each flag holds the last result of its check, and isDataChange ORs them all;
     * isStunSwitchChange is set only by the switch listener.
     */
    private boolean isNatIpChange;
    private boolean isUdpPortChange;
    private boolean isTcpPortChange;
    private boolean isStunSwitchChange;
    private boolean isStunServerChange;
    private boolean isStunPortChange;
    /**
     * Created in initView, so NAT notifications that arrive before the view exists are dropped by
     * onNatStateChanged.
     */
    private Handler mHandler;

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        YLog.i(TAG, "onSaveInstanceState");
        // Stores the string resource ID of the shown NAT label, or -1 when it matches none of the
        // three labels.
        int nat = match();
        outstate.putInt("nat", nat);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so notifications cover the whole fragment
        // lifetime.
        NetworkNotifier.getInstance().registerNatStateChangeListener(this);
        mResource = mDelegate.getResources();
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        mDelegate.setTitle(mResource.getString(R.string.network));
        mDelegate.setTitleBarOnClickListener(2, this);

        mNetworkSetting = SettingsManager.getInstance().getNetworkSetting();
        v.findViewById(R.id.rllt_udp_port).setOnClickListener(this);
        v.findViewById(R.id.rllt_tcp_port).setOnClickListener(this);
        v.findViewById(R.id.rllt_static_nat).setOnClickListener(this);
        mTvUdpPort = (TextView) v.findViewById(R.id.tv_udp_port);
        mTvTcpPort = (TextView) v.findViewById(R.id.tv_tcp_port);
        mTvStaticNat = (TextView) v.findViewById(R.id.tv_static_nat);
        mNatIpLayout = v.findViewById(R.id.llyt_nat_ip);
        mNatAutoIpLayout = v.findViewById(R.id.llyt_auto_ip);
        mEtNatIp = (EditText) v.findViewById(R.id.nat_ip);
        mTvNatIp = (TextView) v.findViewById(R.id.nat_auto_ip);
        mSwitchStun = (SwitchCompat) v.findViewById(R.id.stun_status_switch);
        mStunServerLayout = v.findViewById(R.id.llyt_stun_server);
        mStunPortLayout = v.findViewById(R.id.llyt_stun_port);
        mEtStunServer = (EditText) v.findViewById(R.id.stun_server);
        mEtStunPort = (EditText) v.findViewById(R.id.stun_port);
        // Runs before the listeners below are attached, so filling the views does not trigger
        // change checks or the save button.
        setDefaultConfig();
        // Handler(Callback) binds to the looper of the thread running initView, so handleMessage
        // touches the views on that thread.
        mHandler = new Handler(this);
        mSwitchStun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The switch flag must be refreshed before isDataChange, which reads the field
                // rather than recomputing it.
                isSwitchStunChange(isChecked);
                toShow(isDataChange());
                if (isChecked) {
                    mStunServerLayout.setVisibility(View.VISIBLE);
                    mStunPortLayout.setVisibility(View.VISIBLE);
                } else {
                    mStunServerLayout.setVisibility(View.GONE);
                    mStunPortLayout.setVisibility(View.GONE);
                }
            }
        });
        textChange(mEtNatIp, NAT_IP);
        textChange(mEtStunServer, STUN_SERVER);
        textChange(mEtStunPort, STUN_PORT);
        // Starts with the save action hidden, since the views equal the baseline at this point.
        toShow(false);
        mStaticNatList = new ArrayList<String>();
        mStaticNatList.add(mResource.getString(R.string.disable));
        mStaticNatList.add(mResource.getString(R.string.manual));
        mStaticNatList.add(mResource.getString(R.string.auto));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showNetworkSetting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    /**
     * Every watcher reruns the full change check on each keystroke, so the save action tracks
     * whether any field differs; the type argument is not read by the watcher.
     */
    public void textChange(EditText et, final int type) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                toShow(isDataChange());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Falls back to a new SipProfile when account 0 has none, so the STUN views and later checks
     * always have a profile to compare against.
     */
    private void setDefaultConfig() {
        if (mNetworkSetting != null) {
            YLog.i(TAG, "Default NetworkSetting enable state:" + mNetworkSetting.mode + ",Default IP Address:" + mNetworkSetting.manualNatAddress + ",public ip address:" + mNetworkSetting.realAddress);
            updateNatIpView(mNetworkSetting.mode);
            // Ranges are shown as "start~end", e.g. "5060~5260"; saveConfig and the port checks
            // parse and compare this exact format.
            mTvUdpPort.setText(mNetworkSetting.udpStartPort + "~" + mNetworkSetting.udpEndPort);
            mTvTcpPort.setText(mNetworkSetting.tcpStartPort + "~" + mNetworkSetting.tcpEndPort);
            mEtNatIp.setText(mNetworkSetting.manualNatAddress);
        }
        mSipProfile = SettingsManager.getInstance().getSipProfile(0);
        if (mSipProfile == null) {
            mSipProfile = new SipProfile();
        }
        mSwitchStun.setChecked(mSipProfile.isStunEnabled);
        if (mSipProfile.isStunEnabled) {
            mStunServerLayout.setVisibility(View.VISIBLE);
            mStunPortLayout.setVisibility(View.VISIBLE);
        } else {
            mStunServerLayout.setVisibility(View.GONE);
            mStunPortLayout.setVisibility(View.GONE);
        }
        mEtStunServer.setText(mSipProfile.stunServer);
        // The port is kept as text, so isStunPortChange compares strings: "5060" equals 5060 but
        // "05060" counts as a change.
        mEtStunPort.setText(String.valueOf(mSipProfile.stunPort));
    }

    /**
     * Maps mode 0 to disabled with no address row, 1 to manual with the editable address, and 2 to
     * auto with the detected address shown; other values leave the views unchanged.
     */
    private void updateNatIpView(int mode) {
        if (mode == 0) {
            mTvStaticNat.setText(R.string.disable);
            mNatIpLayout.setVisibility(View.GONE);
            mNatAutoIpLayout.setVisibility(View.GONE);
        } else if (mode == 1) {
            mTvStaticNat.setText(R.string.manual);
            mNatIpLayout.setVisibility(View.VISIBLE);
            mNatAutoIpLayout.setVisibility(View.GONE);
        } else if (mode == 2) {
            mTvStaticNat.setText(R.string.auto);
            mNatIpLayout.setVisibility(View.GONE);
            mNatAutoIpLayout.setVisibility(View.VISIBLE);
            mTvNatIp.setText(mNetworkSetting.realAddress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The selector and port range screens return the chosen text under this key, and it is
            // written straight into the matching label.
            String select = data.getStringExtra("key_result_select_item");
            switch (requestCode) {
                case Param.REQUEST_CODE_STATIC_NAT: {
                    mTvStaticNat.setText(select);
                    // The label is turned back into a mode number so the address rows match the
                    // new choice before the change check runs.
                    updateNatIpView(natMatch());
                    break;
                }
                case Param.REQUEST_CODE_UDP_PORT_RANGE: {
                    mTvUdpPort.setText(select);
                    break;
                }
                case Param.REQUEST_CODE_TCP_PORT_RANGE: {
                    mTvTcpPort.setText(select);
                    break;
                }
            }
            // Runs for every OK result with data, including request codes not handled above.
            toShow(isDataChange());
        }
    }

    @Override
    public void onClick(View v) {
        Param param = null;
        switch (v.getId()) {
            case R.id.rllt_static_nat: {
                // Passes the current label so the selector can mark it; the result returns through
                // onActivityResult with the same request code.
                SelectParam selectParam = new SelectParam(mStaticNatList, mTvStaticNat.getText().toString(),
                        mResource.getString(R.string.static_nat),
                        mResource.getString(R.string.network), Param.REQUEST_CODE_STATIC_NAT);
                SelectorActivity.start(mDelegate, selectParam);
                break;
            }
            case R.id.rllt_udp_port: {
                param = new Param(mResource.getString(R.string.udp_port_range),
                        mResource.getString(R.string.network), Param.REQUEST_CODE_UDP_PORT_RANGE);
                PortRangeActivity.start(mDelegate, param, mTvUdpPort.getText().toString());

                break;
            }
            case R.id.rllt_tcp_port: {
                param = new Param(mResource.getString(R.string.tcp_port_range),
                        mResource.getString(R.string.network), Param.REQUEST_CODE_TCP_PORT_RANGE);
                PortRangeActivity.start(mDelegate, param, mTvTcpPort.getText().toString());
                break;
            }
            // The right side of the title bar acts as the save action.
            case R.id.title_rl_right: {
                saveConfig();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean saveConfig() {
        NetworkSetting config = new NetworkSetting();
        int udpStartPort = 0;
        int udpEndPort = 0;
        String[] udpPort = mTvUdpPort.getText().toString().split("~");
        int len = udpPort.length;
        String udpStart = "";
        String udpEnd = "";
        // Text that does not split into exactly two parts leaves both strings empty, so parseInt
        // throws and the catch reports an illegal port.
        if (len == 2) {
            udpStart = udpPort[0];
            udpEnd = udpPort[1];
        }
        try {
            udpStartPort = Integer.parseInt(udpStart);
            if (udpStartPort < 1 || udpStartPort > 65535) {
                ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
                return false;
            } else {
                config.udpStartPort = udpStartPort;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
            e.printStackTrace();
            return false;
        }
        try {
            udpEndPort = Integer.parseInt(udpEnd);
            if (udpEndPort < 1 || udpEndPort > 65535) {
                ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
                return false;
            } else {
                config.udpEndPort = udpEndPort;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
            e.printStackTrace();
            return false;
        }

        YLog.i(TAG, "udpStartPort:" + udpStartPort + ",udpEndPort:" + udpEndPort);
        // After the range checks above both ports are at least 1, so this check always runs.
        if (udpStartPort != 0 && udpEndPort != 0) {
            //端口范围至少要预留200个
            if ((udpEndPort - udpStartPort) < 200) {
                ToastUtil.toast(mActivity, R.string.retain_maxport_minport);
                return false;
            }
        }

        int tcpStartPort = 0;
        int tcpEndPort = 0;
        String[] tcpStr = mTvTcpPort.getText().toString().split("~");
        int tcpLen = tcpStr.length;
        String tcpStart = "";
        String tcpEnd = "";
        if (tcpLen == 2) {
            tcpStart = tcpStr[0];
            tcpEnd = tcpStr[1];
        }
        try {
            tcpStartPort = Integer.parseInt(tcpStart);
            if (tcpStartPort < 1 || tcpStartPort > 65535) {
                ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
                return false;
            } else {
                config.tcpStartPort = tcpStartPort;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
            e.printStackTrace();
            return false;
        }
        try {
            tcpEndPort = Integer.parseInt(tcpEnd);
            if (tcpEndPort < 1 || tcpEndPort > 65535) {
                ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
                return false;
            } else {
                config.tcpEndPort = tcpEndPort;
            }
        } catch (Exception e) {
            ToastUtil.toast(mActivity, R.string.retatin_port_illegal);
            e.printStackTrace();
            return false;
        }
        YLog.i(TAG, "tcpStartPort:" + tcpStartPort + ",tcpEndPort:" + tcpEndPort);

        if (tcpStartPort != 0 && tcpEndPort != 0) {
            //端口范围至少要预留200个
            if ((tcpEndPort - tcpStartPort) < 200) {
                ToastUtil.toast(mActivity, R.string.retain_maxport_minport);
                return false;
            }
        }

        // natMatch returns -1 when the label matches no choice, and then mode keeps the value a
        // new NetworkSetting holds.
        int nat = natMatch();
        if (nat != -1) {
            config.mode = nat;
        }

        // When the manual row is hidden, invalid hidden text is replaced with the stored address,
        // so it cannot block saving a mode that does not use it.
        if (mNatIpLayout.getVisibility() != View.VISIBLE) {
            String ip = mEtNatIp.getText().toString();
            if (!ip.isEmpty() && !Utils.isValidIpv4(ip)) {
                mEtNatIp.setText(mNetworkSetting.manualNatAddress);
            }
        }
        String address = mEtNatIp.getText().toString();
        // An empty address is saved as is; a non-empty one must pass Utils.isValidIpv4.
        if (address.isEmpty()) {
            config.manualNatAddress = address;
        } else {
            if (Utils.isValidIpv4(address)) {
                config.manualNatAddress = address;
            } else {
                ToastUtil.toast(mActivity, R.string.invalid_ip);
                return false;
            }
        }


        // The server text is saved even when STUN is off, but it must be non-empty only when STUN
        // is on.
        String stunAddress = mEtStunServer.getText().toString();
        if (mSwitchStun.isChecked()) {
            if (stunAddress.isEmpty()) {
                ToastUtil.toast(mActivity, R.string.invalid_server);
                return false;
            }
        }
        // With STUN off the typed port is ignored and the previous port is kept, so a bad port
        // does not block saving.
        int newStunPort = mSipProfile.stunPort;
        if (mSwitchStun.isChecked()) {
            try {
                int stunPort = Integer.parseInt(mEtStunPort.getText().toString());
                // Accepts 1024 to 65000 inclusive: 1023 and 65001 are rejected as out of range,
                // while non-numeric text is rejected as illegal.
                if (stunPort < 1024 || stunPort > 65000) {
                    ToastUtil.toast(mActivity, R.string.not_in_range);
                    return false;
                } else {
                    newStunPort = stunPort;
                }
            } catch (Exception e) {
                ToastUtil.toast(mActivity, R.string.illegal_port);
                e.printStackTrace();
                return false;
            }

        }

        // The profile is changed before the save calls, which also moves the baseline for the STUN
        // server, port and switch checks.
        mSipProfile.isStunEnabled = mSwitchStun.isChecked();
        mSipProfile.stunServer = stunAddress;
        mSipProfile.stunPort = newStunPort;
        boolean r = SettingsManager.getInstance().setNetworkSetting(config);
        // The STUN save runs only when the network save succeeded, because of the short-circuit
        // &&.
        boolean r1 = r && SettingsManager.getInstance().setSipStun(mSipProfile);
        if (r && r1) {
            // Reads the stored setting back only to get realAddress, then makes the saved config
            // the new baseline with that address copied in.
            mNetworkSetting = SettingsManager.getInstance().getNetworkSetting();
            mTvNatIp.setText(mNetworkSetting.realAddress);
            toShow(false);
            config.realAddress = mNetworkSetting.realAddress;
            mNetworkSetting = config;
            // Clears the flags so isDataChange starts from no change against the new baseline.
            reset();
            ToastUtil.toast(mActivity, R.string.save_success);
            return true;
        }
        ToastUtil.toast(mActivity, R.string.save_fail);
        return false;
    }

    /**
     * Keeps the previous flag value when the label matches no mode, instead of resetting it.
     */
    private boolean isStaticNatChange() {
        int nat = natMatch();
        YLog.i(TAG, "nat:" + nat + ",NetworkSetting:" + mNetworkSetting.mode);
        if (nat != -1) {
            isStaticNatChange = (nat != mNetworkSetting.mode);
        }
        return isStaticNatChange;
    }

    /**
     * Returns string resource IDs rather than mode numbers; natMatch is the one that returns 0, 1
     * or 2.
     */
    public int match() {
        String nat = mTvStaticNat.getText().toString();
        if (nat.equals(mResource.getString(R.string.disable))) {
            return R.string.disable;
        } else if (nat.equals(mResource.getString(R.string.manual))) {
            return R.string.manual;
        } else if (nat.equals(mResource.getString(R.string.auto))) {
            return R.string.auto;
        }
        return -1;
    }

    /**
     * Returns the mode number for the shown label, using the same order as updateNatIpView, or -1
     * for empty or unmatched text.
     */
    private int natMatch() {
        int state = -1;
        String nat = mTvStaticNat.getText().toString();
        if (!TextUtils.isEmpty(nat)) {
            if (nat.equals(mResource.getString(R.string.disable))) {
                state = 0;
            } else if (nat.equals(mResource.getString(R.string.manual))) {
                state = 1;
            } else if (nat.equals(mResource.getString(R.string.auto))) {
                state = 2;
            }
        }
        return state;
    }

    private boolean isNatIpChange() {
        String ip = mEtNatIp.getText().toString();
        isNatIpChange = !ip.equals(mNetworkSetting.manualNatAddress);
        return isNatIpChange;
    }

    private boolean isStunServerChange() {
        String stunServer = mEtStunServer.getText().toString();
        isStunServerChange = !stunServer.equals(mSipProfile.stunServer);
        return isStunServerChange;
    }

    private boolean isStunPortChange() {
        String stunPort = mEtStunPort.getText().toString();
        isStunPortChange = !stunPort.equals(String.valueOf(mSipProfile.stunPort));
        return isStunPortChange;
    }

    private boolean isUdpPortChange() {
        String udpStart = mTvUdpPort.getText().toString();
        // Rebuilds the stored range in the same "start~end" form the label uses, e.g. 5060 and
        // 5260 give "5060~5260".
        isUdpPortChange = !udpStart.equals(String.valueOf(mNetworkSetting.udpStartPort) + "~"
                + mNetworkSetting.udpEndPort);
        YLog.i(TAG, "isUdpStartChange:" + isUdpPortChange);
        return isUdpPortChange;
    }

    private boolean isTcpPortChange() {
        String tcpStart = mTvTcpPort.getText().toString();
        isTcpPortChange = !tcpStart.equals(String.valueOf(mNetworkSetting.tcpStartPort) + "~"
                + mNetworkSetting.tcpEndPort);
        YLog.i(TAG, "isUdpStartChange:" + isTcpPortChange);
        return isTcpPortChange;
    }

    private boolean isSwitchStunChange(boolean isSwitch) {
        // A change exists only when the switch differs from the profile's stored STUN state.
        isStunSwitchChange = false;
        if ((isSwitch && (mSipProfile.isStunEnabled == false))
                || (isSwitch == false && (mSipProfile.isStunEnabled == true))) {
            isStunSwitchChange = true;
        }
        return isStunSwitchChange;
    }

    @Override
    public boolean isDataChange() {
        YLog.i(TAG, "isUdpPortChange:" + isUdpPortChange());
        YLog.i(TAG, "isTcpPortChange:" + isTcpPortChange());
        YLog.i(TAG, "isStaticNatChange:" + isStaticNatChange());
        YLog.i(TAG, "isNatIpChange:" + isNatIpChange());
        YLog.i(TAG, "isStunSwitchChange:" + isStunSwitchChange);
        YLog.i(TAG, "isStunServerChange:" + isStunServerChange());
        YLog.i(TAG, "isStunPortChange:" + isStunPortChange());
        if (isStaticNatChange || isNatIpChange || isUdpPortChange || isTcpPortChange
                || isStunSwitchChange || isStunServerChange || isStunPortChange) {
            return true;
        }
        return false;
    }

    private void reset() {
        isStaticNatChange = false;
        isNatIpChange = false;
        isUdpPortChange = false;
        isTcpPortChange = false;
        isStunSwitchChange = false;
        isStunServerChange = false;
        isStunPortChange = false;
    }

    @Override
    public void onNatStateChanged(int mode, String ip) {
        YLog.i(TAG, "natType:" + mode + ",ip:" + ip);
        // Copies the mode and address into a message so the view update runs in handleMessage on
        // the handler's thread.
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_NAT;
        msg.arg1 = mode;
        msg.obj = ip;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_UPDATE_NAT: {
                int mode = msg.arg1;
                String ip = (String) msg.obj;
                // Only auto mode writes the detected address, into the auto-address view.
                if (mode == 2) {
                    mTvNatIp.setText(ip);
                }
                break;
            }
            default:
                break;
        }
        // Returning false lets Handler also call its own handleMessage after this callback.
        return false;
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_network_layout_main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkNotifier.getInstance().unregisterNatStateChangeListener(this);
    }
}
