package com.lanvilio.videophone.common.wrapper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvilio.videophone.common.notifier.NetworkNotifier;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.debug.PerformanceTrack;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import ylLogic.LogicInterface;
import ylLogic.TalkListenerManager;
import ylLogic.TalkLogicEvent;

/***
 * 和设备配置相关的接口，和TalkLogic交互的接口
 ***/
public class SettingsManager implements TalkLogicEvent.AccountEvent,TalkLogicEvent.NetworkChangedEvent{
    /**
     * Process-wide singleton. Every getter and setter below checks NativeInit first; before init
     * they return an empty string, null or false and touch no settings.
     */
    private static final String TAG = SettingsManager.class.getSimpleName();
    private static SettingsManager sInstance = null;

    private List<AccountStateListener> mLsnrs = new ArrayList<AccountStateListener>();

    private static final String KEY_PROMPT_MOBILE_TRAFFIC = "KEY_PROMPT_MOBILE_TRAFFIC";

    /**
     * Registering here wires the account and network callbacks the first time getInstance is
     * called. Nothing in this class unregisters them.
     */
    private SettingsManager() {
        TalkListenerManager.setAccountEventListener(this);
        TalkListenerManager.setNetworkChangeListener(this);
    }

    /**
     * Synchronized so two threads racing on first use cannot build two instances and register the
     * callbacks twice.
     */
    public static synchronized SettingsManager getInstance() {
        if(null == sInstance) {
            sInstance = new SettingsManager();
        }
        return sInstance;
    }

    /**
     * Whether prompt Mobile Traffic or not.
     * @return
     */
    public boolean shouldPromptMobileTraffic() {
        // Defaults to true, so the prompt shows until setPromptMobileTraffic(false) has been
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getInstance())
                .getBoolean(KEY_PROMPT_MOBILE_TRAFFIC, true);
    }

    /**
     * Whether prompt Mobile Traffic or not.
     * @param prompt
     */
    public void setPromptMobileTraffic(boolean prompt) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(MainApplication.getInstance());
        // commit writes synchronously and blocks the calling thread until the value is persisted.
        sp.edit().putBoolean(KEY_PROMPT_MOBILE_TRAFFIC, prompt).commit();
    }

    /**
     * 获取本地IP
     * @return String
     */
    public String getLocalIp() {
        // Returns an empty string, not null, before native init. OnNetworkChanged passes that
        // empty string on to NetworkNotifier.
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "getLocalIp:native init is not finished!");
            return "";
        }

        PerformanceTrack.startTrack("getLocalIp");
        String ip = LogicInterface.getLocalIP();
        PerformanceTrack.endTrackWithWarning("getLocalIp");
        return ip;
    }

    /***
     * 获取通话配置
     * @return CallSetting
     */
    public CallSetting getCallSetting() {
        // Null before native init, so callers must check before reading fields.
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "getCallSetting:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getCallSetting");
        CallSetting cs = new CallSetting();
        cs.downlinkBandwidth = Settings.User.AdvanceCall.getDownlinkBandwidth();
        cs.uplinkBandwidth = Settings.User.AdvanceCall.getUplinkBandwidth();
        cs.downlinkBandwidth3G = Settings.User.AdvanceCall.get3GDownlinkBandwidth();
        cs.uplinkBandwidth3G = Settings.User.AdvanceCall.get3GUplinkBandwidth();
        cs.callType = Settings.User.AdvanceCall.getCallType();
        cs.siteName = Settings.Default.Setting.getSiteName();
        PerformanceTrack.endTrackWithWarning("getCallSetting");
        return cs;
    }

    /***
     * 设置通话配置
     * @param cs
     * @return boolean
     */
    public boolean setCallSetting(CallSetting cs) {
        // The init check runs before cs is used. A null cs therefore returns false before init but
        // throws after it.
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "setCallSetting:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setCallSetting");
        Settings.User.AdvanceCall.setDownlinkBandwidth(cs.downlinkBandwidth);
        Settings.User.AdvanceCall.setUplinkBandwidth(cs.uplinkBandwidth);
        Settings.User.AdvanceCall.set3GDownlinkBandwidth(cs.downlinkBandwidth3G);
        Settings.User.AdvanceCall.set3GUplinkBandwidth(cs.uplinkBandwidth3G);
        Settings.User.AdvanceCall.setCallType(cs.callType);
        Settings.Default.Setting.setSiteName(cs.siteName);
        PerformanceTrack.endTrackWithWarning("setCallSetting");
        return true;
    }

    /***
     * 获取网络配置
     * @return NetworkSetting
     */
    public NetworkSetting getNetworkSetting() {
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "getNetworkSetting:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getNetworkSetting");
        NetworkSetting ns = new NetworkSetting();
        ns.enable = Settings.Network.StaticNat.getEnable();
        ns.manualNatAddress = Settings.Network.StaticNat.getManualNatAddress();
        // realAddress is only read. setNetworkSetting does not write it back, so it always
        // reflects the stored static NAT address.
        ns.realAddress = Settings.Network.StaticNat.getAddress();
        ns.udpStartPort = Settings.System.Network.getUdpStartPort();
        ns.udpEndPort = Settings.System.Network.getUdpEndPort();
        ns.tcpStartPort = Settings.System.Network.getTcpStartPort();
        ns.tcpEndPort = Settings.System.Network.getTcpEndPort();
        PerformanceTrack.endTrackWithWarning("getNetworkSetting");
        return ns;
    }

    /***
     * 设置网络配置
     * @param ns
     * @return boolean
     */
    public boolean setNetworkSetting(NetworkSetting ns) {
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "setNetworkSetting:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setNetworkSetting");
        Settings.Network.StaticNat.setEnabled(ns.enable);
        Settings.Network.StaticNat.setManualNatAddress(ns.manualNatAddress);
        Settings.System.Network.setUdpStartPort(ns.udpStartPort);
        Settings.System.Network.setUdpEndPort(ns.udpEndPort);
        Settings.System.Network.setTcpStartPort(ns.tcpStartPort);
        Settings.System.Network.setTcpEndPort(ns.tcpEndPort);
        PerformanceTrack.endTrackWithWarning("setNetworkSetting");
        return true;
    }

    /***
     * 获取sip账号配置
     * @param id
     * @return SipProfile
     */
    public SipProfile getSipProfile(int id) {
        // id selects the account. The STUN and BFCP fields are read from shared settings and come
        // out the same for every id.
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "getSipProfile:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getSipProfile");
        SipProfile sp = new SipProfile();
        sp.isEnabled = Settings.Account.isEnabled(id);
        sp.isEnableOutbound = Settings.Account.isEnableOutbound(id);
        sp.outboundPort = Settings.Account.getOutBoundPort(id);
        sp.outboundServer = Settings.Account.getOutBoundServer(id);
        sp.password = Settings.Account.getPassword(id);
        sp.port = Settings.Account.getPort(id);
        sp.registerName = Settings.Account.getAuthName(id);
        sp.server = Settings.Account.getServer(id);
        sp.state = Settings.Account.getState(id);
        sp.transPort = Settings.Account.getTransPort(id);
        sp.userName = Settings.Account.getUserName(id);
        sp.natTraversalType = Settings.Account.getNatTraversalType(id);
        sp.isStunEnabled = Settings.Sip.NatStun.isEnabled();
        sp.stunServer = Settings.Sip.NatStun.getServer();
        sp.stunPort = Settings.Sip.NatStun.getPort();
        sp.srtpType = Settings.Account.getSrtpType(id);
        sp.dtmfType = Settings.Account.getDtmfType(id);
        sp.dtmfInfoType = Settings.Account.getDtmfInfoType(id);
        sp.isBFCPEnabled = Settings.Sip.BFCP.isEnabled();
        PerformanceTrack.endTrackWithWarning("getSipProfile");
        return sp;
    }

    /***
     * 设置sip配置
     * 设置主账号的时候，NAT穿越类型相关的需要同步到公共账号中去
     * @param id ( 0 表示主账号)
     * @param sp
     * @return boolean
     */
    public boolean setSipProfile(int id, SipProfile sp) {
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "setSipProfile:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setSipProfile");
        // isStunEnabled, stunServer and stunPort are not written here, so changes to them in sp
        // are dropped.
        Settings.Account.setAuthName(id, sp.registerName);
        Settings.Account.setEnabled(id, sp.isEnabled);
        Settings.Account.setEnableOutbound(id, sp.isEnableOutbound);
        Settings.Account.setOutBoundPort(id, sp.outboundPort);
        Settings.Account.setOutBoundServer(id, sp.outboundServer);
        Settings.Account.setPassword(id, sp.password);
        Settings.Account.setPort(id, sp.port);
        Settings.Account.setServer(id, sp.server);
        Settings.Account.setState(id, sp.state);
        Settings.Account.setTransPort(id, sp.transPort);
        Settings.Account.setUserName(id, sp.userName);

        Settings.Account.setNatTraversalType(id, sp.natTraversalType);
        Settings.Account.setSrtpType(id, sp.srtpType);
        Settings.Account.setDtmfType(id, sp.dtmfType);
        Settings.Account.setDtmfInfoType(id, sp.dtmfInfoType);
        // BFCP is a single shared setting, so saving any account changes it for all accounts.
        Settings.Sip.BFCP.setEnabled(sp.isBFCPEnabled);

        // Only the main account mirrors transport, NAT, SRTP and DTMF settings into account 16.
        // Credentials, server and ports stay per account.
        if (id == 0) {
            // 主账号的NAT穿越类型相关的需要同步到公共账号中去
            int commonId = 16;
            Settings.Account.setTransPort(commonId, sp.transPort);
            Settings.Account.setNatTraversalType(commonId, sp.natTraversalType);
            Settings.Account.setSrtpType(commonId, sp.srtpType);
            Settings.Account.setDtmfType(commonId, sp.dtmfType);
            Settings.Account.setDtmfInfoType(commonId, sp.dtmfInfoType);
        }
        PerformanceTrack.endTrackWithWarning("setSipProfile");
        return true;
    }

    /***
     * 获取H323账号信息
     * @return H323Profile
     */
    public H323Profile getH323Profile() {
        // There is a single H.323 account, so no id is taken.
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "getH323Profile:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getH323Profile");
        H323Profile h323 = new H323Profile();
        h323.extension = Settings.Default.AccountH323.getExtension();
        h323.gatekeeperPassword = Settings.Default.AccountH323.getGkPassword();
        h323.gatekeeperServer1 = Settings.AccountH323.GkServer.getGkServer1();
        h323.gatekeeperServer1Port = Settings.AccountH323.GkServer.getGkServer1Port();
        h323.gatekeeperUsername = Settings.Default.AccountH323.getGkUserName();
        h323.gatekeeperVerify = Settings.AccountH323.GkAuth.getGkVerify();
        h323.h323Name = Settings.Default.AccountH323.getH323Name();
        h323.isEnabled = Settings.Default.AccountH323.getEnable();
        h323.isH460Active = Settings.AccountH323.H460.getH460Active();
        h323.isH235EncryptEnabled = Settings.Default.AccountH323.isH235EncryptEnabled();
        h323.state = Settings.Default.AccountH323.getState();
        PerformanceTrack.endTrackWithWarning("getH323Profile");
        return h323;
    }

    /***
     *  配置H323账号信息
     * @param h323
     * @return boolean
     */
    public boolean setH323Profile( H323Profile h323) {
        if(!NativeInit.isInited()) {

            DebugLog.e(TAG, "setH323Profile:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setH323Profile");
        Settings.Default.AccountH323.setExtension(h323.extension);
        Settings.Default.AccountH323.setGkPassword(h323.gatekeeperPassword);
        Settings.AccountH323.GkServer.setGkServer1(h323.gatekeeperServer1);
        Settings.AccountH323.GkServer.setGkServer1Port(h323.gatekeeperServer1Port);
        Settings.Default.AccountH323.setGkUserName(h323.gatekeeperUsername);
        Settings.AccountH323.GkAuth.setGkVerify(h323.gatekeeperVerify);
        Settings.Default.AccountH323.setH323Name(h323.h323Name);
        Settings.Default.AccountH323.setEnable(h323.isEnabled);
        Settings.AccountH323.H460.setH460Active(h323.isH460Active);
        Settings.Default.AccountH323.setH235EncryptEnabled(h323.isH235EncryptEnabled);
        Settings.Default.AccountH323.setState(h323.state);
        PerformanceTrack.endTrackWithWarning("setH323Profile");
        return true;
    }

    /***
     * 注册 AccountStateListener
     * @param lsnr
     */
    public synchronized void registerAccountListener(AccountStateListener lsnr) {
        // Duplicates by equals are ignored, so registering twice still gives one callback per
        // event.
        if(!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    /***
     * 注销 AccountStateListener
     * @param lsnr
     */
    public synchronized void unregisterAccountListener(AccountStateListener lsnr) {
        // Removing a listener that was never registered leaves the list unchanged.
        mLsnrs.remove(lsnr);
    }
    /***
     * TalkLogic回调AccountStateChanged
     * @param iAccount
     * @param iState
     * @param iProtocol
     */
    @Override
    public synchronized void OnAccountStateChaned(int iAccount, int iState, int iProtocol) {
        // Holds the same lock as register and unregister, so other threads wait until every
        // listener has run. If a listener throws, or registers or unregisters from inside its
        // callback, the loop stops. The exception is caught below and later listeners miss this
        // event.
        try {
            PerformanceTrack.startTrack("OnAccountStateChaned");
            DebugLog.i(TAG, "OnAccountStateChaned account:" + iAccount + " state:" + iState + " protocol:" + iProtocol);
            for(AccountStateListener lsnr : mLsnrs) {
                lsnr.onAccountStateChanged(iAccount, iState, iProtocol);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(TAG, "exception:OnAccountStateChaned " + e.getLocalizedMessage());
        }
        // Placed after the catch so the track started above is closed even when a listener throws.
        PerformanceTrack.endTrackWithWarning("OnAccountStateChaned");
    }

    @Override
    public void OnNetworkChanged() {
        // Not synchronized. The static NAT reads below skip the NativeInit check; only the local
        // IP goes through getLocalIp's guard.
        String ip = getLocalIp();
        String publicIp = Settings.Network.StaticNat.getAddress();
        NetworkNotifier.getInstance().updateIp(ip);
        NetworkNotifier.getInstance().updateNatState(Settings.Network.StaticNat.getEnable(), publicIp);
        DebugLog.i(TAG,"OnNetworkChanged ip:"+ip+" public ip:"+publicIp);
    }

    public interface AccountStateListener {
        void onAccountStateChanged(int iAccount, int iState, int iProtocol);
    }

    public void update3GNetworkState(){
        boolean isUsing3G = NetworkUtils.isUsingMobileNetwork(MainApplication.getInstance());
        DebugLog.i(TAG,"update3GNetworkState isUsing3G "+isUsing3G);
        // Writes straight to settings without the NativeInit check the other setters use.
        Settings.User.AdvanceCall.setIsUsing3GNetwork(isUsing3G);
    }
}
