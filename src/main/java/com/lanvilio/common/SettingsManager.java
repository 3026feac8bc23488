/*
 * Fronts the engine's settings store (the Settings groups and LogicInterface) as one lazily
 * created singleton. It turns typed objects such as CallSetting, NetworkSetting, SipProfile,
 * H323Profile and codec lists into per-field setter calls, and builds them back from per-field
 * getters. Most profile and codec methods first check NativeInit.isInited() and return null, "" or
 * false when it is not done. Each profile method wraps its work in a PerformanceTrack start/end
 * pair keyed by its own name. Creating the instance subscribes it to TalkListenerManager, so the
 * engine's account-state callbacks update the stored state and are passed on to registered
 * AccountStateListeners, and network callbacks push addresses to NetworkNotifier.
 */
package com.lanvilio.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.CodecSetting;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.common.notifier.NetworkNotifier;
import com.lanvilio.base.util.YLog;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.videophone.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ylLogic.JavaInterface;
import ylLogic.LogicInterface;
import ylLogic.TalkListenerManager;
import ylLogic.TalkLogicEvent;

/***
 * 和设备配置相关的接口，和TalkLogic交互的接口
 ***/
public class SettingsManager implements TalkLogicEvent.AccountEvent,TalkLogicEvent.NetworkChangedEvent{
    private static final String TAG = SettingsManager.class.getSimpleName();
    /**
     * Created only inside the synchronized getInstance, so concurrent first calls still end up
     * sharing one instance.
     */
    private static SettingsManager sInstance = null;

    /**
     * Guarded by this object's lock in register, unregister and OnAccountStateChaned; the contains
     * check in register keeps each listener in it at most once.
     */
    private List<AccountStateListener> mLsnrs = new ArrayList<AccountStateListener>();

    /**
     * Lives in the app's default SharedPreferences rather than in the engine's Settings store.
     */
    private static final String KEY_PROMPT_MOBILE_TRAFFIC = "KEY_PROMPT_MOBILE_TRAFFIC";

    /**
     * Account ids of the engine: 0 the main SIP account, 1 the cloud account, 16 the common one.
     */
    private static final int MAIN_ACCOUNT_ID = 0;
    private static final int CLOUD_ACCOUNT_ID = 1;
    /**
     * AccountConstant.PROTOCOL_H323 (the constant lives with the older copies).
     */
    private static final int AccountConstant_PROTOCOL_H323 = 1;

    /**
     * Last cloud-account NAT value passed to listeners. It starts at -1 so the first report of 0
     * or 1 counts as a change: first natInfo 0 gives 0 != -1, so listeners are notified and this
     * becomes 0; a second 0 notifies no one.
     */
    private int mCloudNatInfo = -1;

    /**
     * Registering here means account and network callbacks reach this class only after the first
     * getInstance call.
     */
    private SettingsManager() {
        TalkListenerManager.setAccountEventListener(this);
        TalkListenerManager.setNetworkChangeListener(this);
    }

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
        // Defaults to true, so the prompt is shown until setPromptMobileTraffic(false) has been
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp())
                .getBoolean(KEY_PROMPT_MOBILE_TRAFFIC, true);
    }

    /**
     * Whether prompt Mobile Traffic or not.
     * @param prompt
     */
    public void setPromptMobileTraffic(boolean prompt) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(AppWrapper.getApp());
        // commit() writes synchronously, so the value is on disk when this returns; its boolean
        // result is not checked.
        sp.edit().putBoolean(KEY_PROMPT_MOBILE_TRAFFIC, prompt).commit();
    }

    /**
     * 获取本地IP
     * @return String
     */
    public String getLocalIp() {
        // Returns an empty string rather than null before native init, and OnNetworkChanged passes
        // that empty value on to NetworkNotifier.
        if(!NativeInit.isInited()) {

            YLog.e(TAG, "getLocalIp:native init is not finished!");
            return "";
        }

        // The start and end calls use the same key string, which is how the two are paired.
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
        // Returns null before native init, so callers must check the result before reading fields.
        if(!NativeInit.isInited()) {

            YLog.e(TAG, "getCallSetting:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getCallSetting");
        CallSetting cs = new CallSetting();
        cs.downlinkBandwidth = Settings.User.AdvanceCall.getDownlinkBandwidth();
        cs.uplinkBandwidth = Settings.User.AdvanceCall.getUplinkBandwidth();
        // Both the normal and the mobile-network bandwidth pairs are returned;
        // update3GNetworkState stores separately whether mobile data is currently in use.
        cs.downlinkBandwidth3G = Settings.User.AdvanceCall.get3GDownlinkBandwidth();
        cs.uplinkBandwidth3G = Settings.User.AdvanceCall.get3GUplinkBandwidth();
        cs.callType = Settings.User.AdvanceCall.getCallType();
        // The site name comes from the Default.Setting group, not AdvanceCall, though it travels
        // in the same object.
        cs.siteName = Settings.Default.Setting.getSiteName();
        cs.videoQualityMode = Settings.User.AdvanceCall.getVideoQualityMode();
        PerformanceTrack.endTrackWithWarning("getCallSetting");
        return cs;
    }

    /***
     * 设置通话配置
     * @param cs
     * @return boolean
     */
    public boolean setCallSetting(CallSetting cs) {
        if(!NativeInit.isInited()) {

            YLog.e(TAG, "setCallSetting:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setCallSetting");
        // Each field is written by its own setter in turn; a false return happens only before
        // native init, never after a partial write.
        Settings.User.AdvanceCall.setDownlinkBandwidth(cs.downlinkBandwidth);
        Settings.User.AdvanceCall.setUplinkBandwidth(cs.uplinkBandwidth);
        Settings.User.AdvanceCall.set3GDownlinkBandwidth(cs.downlinkBandwidth3G);
        Settings.User.AdvanceCall.set3GUplinkBandwidth(cs.uplinkBandwidth3G);
        Settings.User.AdvanceCall.setCallType(cs.callType);
        Settings.Default.Setting.setSiteName(cs.siteName);
        Settings.User.AdvanceCall.setVideoQualityMode(cs.videoQualityMode);
        PerformanceTrack.endTrackWithWarning("setCallSetting");
        return true;
    }

    /***
     * 获取网络配置
     * @return NetworkSetting
     */
    public NetworkSetting getNetworkSetting() {
        if(!NativeInit.isInited()) {

            YLog.e(TAG, "getNetworkSetting:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getNetworkSetting");
        NetworkSetting ns = new NetworkSetting();
        // mode and enable are both filled from the single static-NAT enable flag, so they always
        // match on read.
        ns.mode = Settings.Network.StaticNat.getEnable();
        ns.enable = ns.mode;
        // isNetPacketEnabled and realAddress are only reported here; setNetworkSetting writes
        // neither.
        ns.isNetPacketEnabled = Settings.Network.isPacketCaptureEnabled();
        ns.manualNatAddress = Settings.Network.StaticNat.getManualNatAddress();
        // The same StaticNat address that OnNetworkChanged sends to NetworkNotifier as the public
        // IP.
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

            YLog.e(TAG, "setNetworkSetting:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setNetworkSetting");
        // Only ns.mode is written as the static-NAT switch; ns.enable is not read, so a caller
        // changing the switch must set mode.
        Settings.Network.StaticNat.setEnabled(ns.mode);
        Settings.Network.StaticNat.setManualNatAddress(ns.manualNatAddress);
        // Port bounds are stored exactly as given; nothing here compares a start port with its end
        // port.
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
        if(!NativeInit.isInited()) {

            YLog.e(TAG, "getSipProfile:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getSipProfile");
        // Per-account fields are read by id, while STUN and BFCP come from the shared Sip group
        // and are the same whatever id is passed.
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
        sp.dtmfPayLoad = Settings.Account.getDtmfPayload(id);
        sp.isRPortEnabled = Settings.Account.isRPortEnabled(id);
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

            YLog.e(TAG, "setSipProfile:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setSipProfile");
        // The STUN fields of sp are not written here; setSipStun stores them.
        Settings.Account.setAuthName(id, sp.registerName);
        Settings.Account.setEnabled(id, sp.isEnabled);
        Settings.Account.setEnableOutbound(id, sp.isEnableOutbound);
        Settings.Account.setOutBoundPort(id, sp.outboundPort);
        Settings.Account.setOutBoundServer(id, sp.outboundServer);
        Settings.Account.setPassword(id, sp.password);
        Settings.Account.setPort(id, sp.port);
        Settings.Account.setServer(id, sp.server);
        // The stored state is overwritten again by OnAccountStateChaned whenever the engine
        // reports a new registration state for this id.
        Settings.Account.setState(id, sp.state);
        Settings.Account.setTransPort(id, sp.transPort);
        Settings.Account.setUserName(id, sp.userName);

        Settings.Account.setNatTraversalType(id, sp.natTraversalType);
        Settings.Account.setSrtpType(id, sp.srtpType);
        Settings.Account.setDtmfType(id, sp.dtmfType);
        Settings.Account.setDtmfInfoType(id, sp.dtmfInfoType);
        Settings.Account.setDtmfPayload(id, sp.dtmfPayLoad);
        Settings.Account.setRPortEnabled(id, sp.isRPortEnabled);
        // BFCP is one shared switch, so saving the profile of any id changes it for every account.
        Settings.Sip.BFCP.setEnabled(sp.isBFCPEnabled);

        // The literal 0 is MAIN_ACCOUNT_ID. Only the transport, NAT, SRTP, DTMF and rport fields
        // are copied to the common account; its server, credentials and enabled flag are left as
        // they were.
        if (id == 0) {
            // 主账号的NAT穿越类型相关的需要同步到公共账号中去
            int commonId = 16;
            Settings.Account.setTransPort(commonId, sp.transPort);
            Settings.Account.setNatTraversalType(commonId, sp.natTraversalType);
            Settings.Account.setSrtpType(commonId, sp.srtpType);
            Settings.Account.setDtmfType(commonId, sp.dtmfType);
            Settings.Account.setDtmfInfoType(commonId, sp.dtmfInfoType);
            Settings.Account.setDtmfPayload(commonId, sp.dtmfPayLoad);
            Settings.Account.setRPortEnabled(commonId, sp.isRPortEnabled);
        }
        PerformanceTrack.endTrackWithWarning("setSipProfile");
        return true;
    }

    /***
     * 获取H323账号信息
     * @return H323Profile
     */
    public H323Profile getH323Profile() {
        if(!NativeInit.isInited()) {

            YLog.e(TAG, "getH323Profile:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getH323Profile");
        // The single H.323 account takes no id; its fields are spread over Default.AccountH323 and
        // the GkServer, GkAuth and H460 sub-groups, and the setter writes back to the same places.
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
        h323.dtmfType = Settings.Default.AccountH323.getDtmfType();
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

            YLog.e(TAG, "setH323Profile:native init is not finished!");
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
        // Also written by OnAccountStateChaned when the engine reports an event with the H.323
        // protocol.
        Settings.Default.AccountH323.setState(h323.state);
        Settings.Default.AccountH323.setDtmfType(h323.dtmfType);
        PerformanceTrack.endTrackWithWarning("setH323Profile");
        return true;
    }

    /***
     * 注册 AccountStateListener
     * @param lsnr
     */
    public synchronized void registerAccountListener(AccountStateListener lsnr) {
        // contains uses equals, so registering the same listener twice still gives one call per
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
        // listener has run. The loops walk a copy, so a listener that registers or unregisters
        // from inside its callback does not stop them. If a listener throws, the loop stops; the
        // exception is caught below and later listeners miss this event.
        try {
            PerformanceTrack.startTrack("OnAccountStateChaned");
            YLog.i(TAG, "OnAccountStateChaned account:" + iAccount + " state:" + iState + " protocol:" + iProtocol);
            // The live registration state is kept where getSipProfile/getH323Profile/getSipState
            // read it.
            if (iProtocol == AccountConstant_PROTOCOL_H323) {
                // For H.323 events iAccount is not used to store the state, because there is a
                // single H.323 state.
                Settings.Default.AccountH323.setState(iState);
            } else {
                // For every other protocol, iAccount selects which SIP account's state is stored,
                // the value getSipState(iAccount) returns afterwards.
                Settings.Account.setState(iAccount, iState);
            }
            for(AccountStateListener lsnr : new ArrayList<>(mLsnrs)) {
                lsnr.onAccountStateChanged(iAccount, iState, iProtocol);
            }
            // The cloud account's network set-up follows its registration; listeners hear when
            // it changes.
            if (iAccount == CLOUD_ACCOUNT_ID) {
                // Read only after the state listeners have run, and only for the cloud account id.
                int natInfo = CloudManager.getInstance().getAccountNatInfo();
                if (natInfo != mCloudNatInfo) {
                    mCloudNatInfo = natInfo;
                    for (AccountStateListener lsnr : new ArrayList<>(mLsnrs)) {
                        lsnr.onAccountNatInfoChaned(iAccount, natInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(TAG, "exception:OnAccountStateChaned " + e.getLocalizedMessage());
        }
        // Outside the try, so the tracking pair is closed even when a listener threw.
        PerformanceTrack.endTrackWithWarning("OnAccountStateChaned");
    }

    @Override
    public void OnNetworkChanged() {
        // Not synchronized and not guarded by NativeInit itself; before init the local address
        // sent on is the empty string from getLocalIp.
        String ip = getLocalIp();
        String publicIp = Settings.Network.StaticNat.getAddress();
        NetworkNotifier.getInstance().updateIp(ip);
        // The NAT state and public address are read from the stored StaticNat settings, not
        // queried from the network.
        NetworkNotifier.getInstance().updateNatState(Settings.Network.StaticNat.getEnable(), publicIp);
        YLog.i(TAG,"OnNetworkChanged ip:"+ip+" public ip:"+publicIp);
    }

    /**
     * Callbacks arrive on whatever thread the engine reports on, while the manager's lock is held.
     */
    public interface AccountStateListener {
        /**
         * iProtocol 1 marks H.323; any other value is handled as SIP. iAccount follows the account
         * ids above.
         */
        void onAccountStateChanged(int iAccount, int iState, int iProtocol);

        /**
         * The network set-up of an account changed (for the cloud account:
         * CloudManager.getAccountNatInfo(), 1 set up, 0 not). Empty by default, for listeners
         * that do not care.
         */
        default void onAccountNatInfoChaned(int account, int natInfo) {
        }
    }

    // ------------------------------------------------------------------ cloud and accounts

    public CloudProfile getCloudProfile() {
        return CloudManager.getInstance().getCloudProfile();
    }

    public boolean isCloudLogin() {
        // Delegates to a freshly fetched CloudProfile on each call, so the result follows
        // CloudManager's current login.
        return getCloudProfile().isLoged();
    }

    public boolean getCloudEnable() {
        return CloudManager.getInstance().getCloudEnable();
    }

    public void setCloudEnable(boolean enable) {
        CloudManager.getInstance().setCloudEnable(enable);
    }

    public boolean isUsingYMSAccount() {
        return CloudManager.getInstance().isUsingYmsAccount();
    }

    /**
     * True when the H.323 account is switched on.
     */
    public boolean isH323Enable() {
        return Settings.Default.AccountH323.getEnable();
    }

    /**
     * True when the main SIP account is switched on.
     */
    public boolean isSipEnable() {
        // Reads only the enabled flag of account 0, not its registration state.
        return Settings.Account.isEnabled(MAIN_ACCOUNT_ID);
    }

    /**
     * Registration state of a SIP account (AccountConstant STATE_*: 0 disabled, 1 registering,
     * 2 registered, 3 failed) as the engine last reported it.
     */
    public int getSipState(int id) {
        // Unlike the profile getters this has no native-init check; it reads the stored value
        // directly.
        return Settings.Account.getState(id);
    }

    /**
     * Stores the STUN part of a SIP profile (shared by all SIP accounts), which setSipProfile
     * leaves alone.
     */
    public boolean setSipStun(SipProfile sp) {
        if(!NativeInit.isInited()) {
            YLog.e(TAG, "setSipStun:native init is not finished!");
            return false;
        }
        // The three STUN values are global to the Sip group, so they apply to every SIP account at
        // once.
        Settings.Sip.NatStun.setEnabled(sp.isStunEnabled);
        Settings.Sip.NatStun.setServer(sp.stunServer);
        Settings.Sip.NatStun.setPort(sp.stunPort);
        return true;
    }

    /**
     * True for device models (Build.MODEL) that cannot carry SIP over UDP, so the transport list
     * leaves UDP out.
     */
    public boolean isNotSupportUdpDev(String model) {
        // Null or empty model means "supported" and returns false.
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        // The setting is a comma-separated list; each entry and the model are trimmed and compared
        // ignoring case, so list "X1, X2" with model " x2" returns true. A whitespace-only model
        // trims to "" and matches an empty entry, such as the one an empty list string splits
        // into.
        for (String m : Settings.System.getNotSupportUdpModels().split(",")) {
            if (model.trim().equalsIgnoreCase(m.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On hook (true) puts the accounts in do-not-disturb: incoming calls are turned away; off hook
     * (false) takes calls again.
     */
    public void setOnHook(boolean onHook) {
        YLog.i(TAG, "setOnHook " + onHook);
        // Stored under the Feature key "OnHook"; this method only records the flag.
        Settings.User.Feature.set("OnHook", onHook);
    }

    // ------------------------------------------------------------------ codecs

    /**
     * Audio codecs of an account (0 main, 1 cloud, 16 common), a new list on each call; null before
     * native init.
     */
    public List<CodecSetting> getAudioCodecSettings(int id) {
        if(!NativeInit.isInited()) {
            YLog.e(TAG, "getAudioCodecSettings:native init is not finished!");
            return null;
        }
        // Always a newly built list, so changing it does not alter the stored setting until
        // setAudioCodecSettings is called.
        return parseCodecs(Settings.Account.getAudioCodecs(id), DEFAULT_AUDIO_CODECS);
    }

    public boolean setAudioCodecSettings(int id, List<CodecSetting> codecs) {
        // A null list is rejected, but an empty list is stored as "[]", which parseCodecs reads
        // back as an empty list and not the defaults, because only an empty string or bad JSON
        // falls back.
        if(!NativeInit.isInited() || codecs == null) {
            YLog.e(TAG, "setAudioCodecSettings:native init is not finished or no list!");
            return false;
        }
        Settings.Account.setAudioCodecs(id, formatCodecs(codecs));
        return true;
    }

    public List<CodecSetting> getVideoCodecSettings(int id) {
        if(!NativeInit.isInited()) {
            YLog.e(TAG, "getVideoCodecSettings:native init is not finished!");
            return null;
        }
        return parseCodecs(Settings.Account.getVideoCodecs(id), DEFAULT_VIDEO_CODECS);
    }

    public boolean setVideoCodecSettings(int id, List<CodecSetting> codecs) {
        if(!NativeInit.isInited() || codecs == null) {
            YLog.e(TAG, "setVideoCodecSettings:native init is not finished or no list!");
            return false;
        }
        // Replaces the whole stored video list for this id with the JSON text of codecs; order in
        // the list is kept in the array.
        Settings.Account.setVideoCodecs(id, formatCodecs(codecs));
        return true;
    }

    /**
     * Codecs an account starts with: name, enabled, priority (disabled ones -1).
     */
    private static final Object[][] DEFAULT_AUDIO_CODECS = {
            {"OPUS-FB(48KHZ)", true, 1},
            {"G722.1C(48KHZ)", true, 2},
            {"G722.1(16KHZ)", true, 3},
            {"G722", true, 4},
            {"PCMU", true, 5},
            {"PCMA", true, 6},
            {"G729", true, 7},
            {"OPUS-WB(16KHZ)", false, -1},
            {"ARES", false, -1},
            {"G723.1", false, -1},
            {"ILBC", false, -1},
    };

    /**
     * Same row shape as the audio table: name, enabled, priority, with -1 for disabled rows.
     */
    private static final Object[][] DEFAULT_VIDEO_CODECS = {
            {"H264HP", true, 1},
            {"H264BP", true, 2},
            {"H263", false, -1},
    };

    /**
     * Reads a JSON array of objects with name, enable, priority and para. A missing enable gives
     * false, a missing priority -1 and a missing para "", but a missing name throws and sends the
     * whole list to the defaults.
     */
    private static List<CodecSetting> parseCodecs(String stored, Object[][] defaults) {
        List<CodecSetting> list = new ArrayList<CodecSetting>();
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(new CodecSetting(o.getString("name"), o.optBoolean("enable"),
                            o.optInt("priority", -1), o.optString("para", "")));
                }
                return list;
            } catch (JSONException e) {
                YLog.e(TAG, "bad codec list, back to defaults:" + e.getLocalizedMessage());
                // Drops entries parsed before the bad one, so the result is the defaults alone and
                // never a partial list followed by defaults.
                list.clear();
            }
        }
        // Reached for a null or empty stored string or after a parse error. The casts rely on each
        // row holding String, Boolean and Integer in that order, and each call builds new
        // CodecSetting objects.
        for (Object[] d : defaults) {
            list.add(new CodecSetting((String) d[0], (Boolean) d[1], (Integer) d[2], ""));
        }
        return list;
    }

    /**
     * Inverse of parseCodecs, using the same four keys. On a JSONException the array keeps the
     * entries added before it and is still returned as text.
     */
    private static String formatCodecs(List<CodecSetting> codecs) {
        JSONArray array = new JSONArray();
        try {
            for (CodecSetting c : codecs) {
                JSONObject o = new JSONObject();
                // A null name leaves the key out, since org.json's put with a null value removes
                // it; parseCodecs would then fail on that entry and return the defaults.
                o.put("name", c.name);
                o.put("enable", c.enable);
                o.put("priority", c.priority);
                // Stored as "" so every object carries a para string, matching parseCodecs'
                // default.
                o.put("para", c.para == null ? "" : c.para);
                array.put(o);
            }
        } catch (JSONException e) {
            YLog.e(TAG, "formatCodecs " + e.getLocalizedMessage());
        }
        return array.toString();
    }

    // ------------------------------------------------------------------ switches

    /**
     * Noise suppression of the microphone; on by default.
     */
    public boolean isNoiceBlockEnable() {
        // Feature values are read with a default that applies until the key is first set; here
        // noise suppression counts as on.
        return Settings.User.Feature.get("NoiseBlock", true);
    }

    public boolean setNoiceBlockEnable(boolean enable) {
        Settings.User.Feature.set("NoiseBlock", enable);
        // Always true; the return value says nothing about whether the store accepted the write.
        return true;
    }

    /**
     * Whether a call renegotiates once to add the auxiliary (content) stream.
     */
    public boolean getExtvAddOnceEnable() {
        return Settings.User.Feature.get("ExtvAddOnce", false);
    }

    public boolean setExtvAddOnceEnable(boolean enable) {
        Settings.User.Feature.set("ExtvAddOnce", enable);
        return true;
    }

    /**
     * Answer incoming calls without ringing (a developer option).
     */
    public boolean isAutoAnswer() {
        return Settings.User.Feature.get("AutoAnswer", false);
    }

    public void setAutoAnswer(boolean autoAnswer) {
        Settings.User.Feature.set("AutoAnswer", autoAnswer);
    }

    /**
     * Whether the developer options are shown.
     */
    public boolean getDevelopEnable() {
        return Settings.User.Feature.get("Develop", false);
    }

    public void setDevelopEnable(boolean enable) {
        Settings.User.Feature.set("Develop", enable);
    }

    /**
     * Remembered choice for joining a meeting straight away: microphone on.
     */
    public void setAudioOpen(boolean open) {
        Settings.User.Feature.set("JoinAudioOpen", open);
    }

    /**
     * Remembered choice for joining a meeting straight away: camera on.
     */
    public void setCameraOpen(boolean open) {
        Settings.User.Feature.set("JoinCameraOpen", open);
    }

    /**
     * The "my meetings" tab needs a logged-in cloud account.
     */
    public boolean isShowMeetingTab() {
        // Exactly the cloud login check, evaluated anew on each call.
        return isCloudLogin();
    }

    // ------------------------------------------------------------------ paths and misc

    /**
     * The engine's work dir (set by MainApplication through JavaInterface.setWorkDir).
     */
    public String getWorkDir() {
        return JavaInterface.getInstance().getWorkDir();
    }

    /**
     * Where audio dumps for diagnosis are written.
     */
    public String getAudioDumpDir() {
        // Plain string concatenation onto the work dir, for example "/w" gives "/w/audioDump"; the
        // directory is not created here.
        return getWorkDir() + "/audioDump";
    }

    /**
     * Re-reads what depends on the network: whether mobile data is in use (bandwidth limits) and
     * the local and public addresses (NetworkNotifier).
     */
    public void notifyNetworkChanged() {
        // Records the mobile-data flag first, then runs the same OnNetworkChanged path the
        // engine's network callback uses.
        update3GNetworkState();
        OnNetworkChanged();
    }

    /**
     * The user's answer to the user policy, as the app layer keeps it.
     */
    public void setAgreeUserPolicy(boolean agree) {
        // A separate key from the one setLogicAgreeUserPolicy writes; setting one leaves the other
        // unchanged.
        Settings.User.Feature.set("AgreeUserPolicy", agree);
    }

    /**
     * The same answer for the logic layer, which uploads nothing before it is given.
     */
    public void setLogicAgreeUserPolicy(boolean agree) {
        Settings.User.Feature.set("LogicAgreeUserPolicy", agree);
    }

    public void update3GNetworkState(){
        // Stores only whether a mobile network is in use; reading that flag back is left to the
        // AdvanceCall settings group.
        boolean isUsing3G = NetworkUtils.isUsingMobileNetwork(AppWrapper.getApp());
        YLog.i(TAG,"update3GNetworkState isUsing3G "+isUsing3G);
        Settings.User.AdvanceCall.setIsUsing3GNetwork(isUsing3G);
    }
}
