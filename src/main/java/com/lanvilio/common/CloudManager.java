package com.lanvilio.common;

import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.data.AdHistoryRecord;
import com.lanvilio.common.data.CloudProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud account (account 1): sign-in to the cloud, a YMS server ("premise") or with an AD
 * account, PIN sign-in, cancel, log out, password change, and the remembered sign-ins per kind.
 * <p>
 * A login call only hands the request to the engine and returns whether it was taken; the outcome
 * arrives later through SettingsManager's AccountStateListener (account 1, protocol 2): state 1
 * logging in, 2 logged in, 0 failed (getCloudErrorCode() gives the LoginError code) or logged out.
 */
public class CloudManager {
    private static final String TAG = "CloudManager";

    static final String TYPE_CLOUD = "cloud";
    static final String TYPE_YMS = "yms";
    static final String TYPE_AD = "ad";

    private static CloudManager sInstance;

    public static synchronized CloudManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudManager();
        }
        return sInstance;
    }

    private CloudManager() {
    }

    // ------------------------------------------------------------------------------------ profile

    CloudRpc.ProfileResult profile() {
        return CloudRpc.call("cloud.profile", null, CloudRpc.ProfileResult.class);
    }

    /**
     * A fresh copy of the account state; never null.
     */
    public CloudProfile getCloudProfile() {
        CloudRpc.ProfileResult r = profile();
        CloudProfile profile = new CloudProfile();
        profile.isEnabled = r.ok() && r.enabled;
        profile.state = r.ok() ? r.state : 0;
        profile.userNumber = r.userNumber;
        profile.errorMsg = r.errorMsg;
        return profile;
    }

    public boolean getCloudEnable() {
        CloudRpc.ProfileResult r = profile();
        return r.ok() && r.enabled;
    }

    /**
     * Turning the cloud account off signs it out; turning it on signs in again with the last
     * session, if one was kept.
     */
    public void setCloudEnable(boolean enable) {
        YLog.i(TAG, "setCloudEnable " + enable);
        prepareListeners();
        CloudRpc.call("cloud.setEnable", CloudRpc.params("enable", enable));
    }

    public int getCloudErrorCode() {
        return profile().errorCode;
    }

    /**
     * 1 while the account is logged in and its network is set up, 0 otherwise.
     */
    public int getAccountNatInfo() {
        return profile().natInfo;
    }

    /**
     * The logged-in user's display name, or null when nobody is logged in.
     */
    public String getUserName() {
        CloudRpc.ProfileResult r = profile();
        if (!r.ok() || r.state != 2) {
            return null;
        }
        return !TextUtils.isEmpty(r.userName) ? r.userName : r.user;
    }

    /**
     * True when the account in use is a YMS (premise) or AD account rather than a cloud one.
     */
    public boolean isUsingYmsAccount() {
        String type = profile().type;
        return TYPE_YMS.equals(type) || TYPE_AD.equals(type);
    }

    // ------------------------------------------------------------------------------------ sign-in

    public boolean loginByAccount(String user, String pwd, boolean remember, String server) {
        return login(TYPE_CLOUD, user, pwd, remember, server, "");
    }

    public boolean premiseLoginByAccount(String user, String pwd, boolean remember, String server, String outbound) {
        return login(TYPE_YMS, user, pwd, remember, server, outbound);
    }

    public boolean loginByAdmin(String number, String pwd, boolean remember, String server, String outbound) {
        return login(TYPE_AD, number, pwd, remember, server, outbound);
    }

    private boolean login(String type, String user, String pwd, boolean remember, String server, String outbound) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            return false;
        }
        YLog.i(TAG, "login type:" + type + " user:" + user + " server:" + server);
        prepareListeners();
        CloudRpc.Result r = CloudRpc.call("cloud.login", CloudRpc.params("type", type, "user", user.trim(),
                "password", pwd, "remember", remember, "server", server != null ? server.trim() : "",
                "outbound", outbound != null ? outbound.trim() : ""));
        if (!r.ok()) {
            YLog.e(TAG, "login not taken: " + r.code + " " + r.msg);
        }
        return r.ok();
    }

    /**
     * Sign-in with a 9-digit PIN given to a cloud account.
     */
    public boolean loginByPinCode(String pin, String server) {
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        prepareListeners();
        CloudRpc.Result r = CloudRpc.call("cloud.loginPin", CloudRpc.params("pin", pin.trim(),
                "server", server != null ? server.trim() : ""));
        return r.ok();
    }

    public void cancelLogin() {
        YLog.i(TAG, "cancelLogin");
        CloudRpc.call("cloud.cancel", null);
    }

    public void loginOut() {
        YLog.i(TAG, "loginOut");
        CloudRpc.call("cloud.logout", null);
    }

    /**
     * The listeners that turn account changes into directory and schedule events must exist before
     * the first change arrives.
     */
    private static void prepareListeners() {
        NotifyManager.instance();
        ScheduleManager.getInstance();
    }

    // ------------------------------------------------------------------------------------ password

    /**
     * onSuccess(true) once the server took the new password (the caller then logs out);
     * onFailure(code) otherwise, e.g. LoginError.ERROR_CODE_PASSWORD_ERROR for a wrong old one.
     */
    public void changePwd(final String oldPwd, final String newPwd, CallBack<Boolean, Integer> callBack) {
        new CloudRpc.Task<Boolean, Integer>(callBack) {
            @Override
            Boolean work() throws CloudRpc.Failure {
                CloudRpc.Result r = CloudRpc.call("cloud.changePwd",
                        CloudRpc.params("oldPassword", oldPwd, "newPassword", newPwd));
                r.check();
                return true;
            }

            @Override
            Integer error(CloudRpc.Failure failure) {
                return failure.code;
            }
        }.start();
    }

    /**
     * onSuccess(whether the logged-in account may change its password here).
     */
    public void supportChangePwd(CallBack<Boolean, String> callBack) {
        new CloudRpc.Task<Boolean, String>(callBack) {
            @Override
            Boolean work() {
                CloudRpc.FlagResult r = CloudRpc.call("cloud.supportChangePwd", null, CloudRpc.FlagResult.class);
                return r.ok() && r.support;
            }
        }.start();
    }

    // ------------------------------------------------------------------------------------ history

    private List<CloudRpc.HistoryItem> history(String type) {
        CloudRpc.HistoryResult r = CloudRpc.call("cloud.history", CloudRpc.params("type", type),
                CloudRpc.HistoryResult.class);
        return r.ok() && r.items != null ? r.items : new ArrayList<CloudRpc.HistoryItem>();
    }

    /**
     * The remembered sign-in whose name, or whose account's own number, is user.
     */
    private CloudRpc.HistoryItem historyItem(String user, boolean yms) {
        if (user == null) {
            return null;
        }
        String[] types = yms ? new String[]{TYPE_YMS, TYPE_AD} : new String[]{TYPE_CLOUD};
        for (String type : types) {
            for (CloudRpc.HistoryItem item : history(type)) {
                if (user.equals(item.user) || user.equals(item.number)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Remembered user names, the last signed-in first.
     */
    public String[] getHistroyUserList(boolean yms) {
        List<CloudRpc.HistoryItem> items = history(yms ? TYPE_YMS : TYPE_CLOUD);
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).user;
        }
        return names;
    }

    /**
     * yms covers the YMS and the AD records (the AD form deletes through here too).
     */
    public void delHistoryUser(String user, boolean yms) {
        if (yms) {
            CloudRpc.call("cloud.history.delete", CloudRpc.params("type", TYPE_YMS, "user", user));
            CloudRpc.call("cloud.history.delete", CloudRpc.params("type", TYPE_AD, "user", user));
        } else {
            CloudRpc.call("cloud.history.delete", CloudRpc.params("type", TYPE_CLOUD, "user", user));
        }
    }

    /**
     * The remembered password, or "" when it was not remembered.
     */
    public String getPwdByUserName(String user, boolean yms) {
        CloudRpc.HistoryItem item = historyItem(user, yms);
        return item != null && item.password != null ? item.password : "";
    }

    public String getCloudServer(String user, boolean yms) {
        CloudRpc.HistoryItem item = historyItem(user, yms);
        return item != null && item.server != null ? item.server : "";
    }

    public String getCloudOutboundServer(String user, boolean yms) {
        CloudRpc.HistoryItem item = historyItem(user, yms);
        return item != null && item.outbound != null ? item.outbound : "";
    }

    /**
     * Remembered AD sign-ins, the last first.
     */
    public List<AdHistoryRecord> getADHistoryList() {
        List<AdHistoryRecord> list = new ArrayList<>();
        for (CloudRpc.HistoryItem item : history(TYPE_AD)) {
            list.add(new AdHistoryRecord(item.user, item.password, item.server, item.outbound));
        }
        return list;
    }

    public void deleteADHistoryRecord(String number) {
        CloudRpc.call("cloud.history.delete", CloudRpc.params("type", TYPE_AD, "user", number));
    }
}
