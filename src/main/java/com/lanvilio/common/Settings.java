/*
 * Persists device configuration as string key/value pairs in one java.util.Properties, which is
 * loaded lazily from disk on first access and rewritten in full after every single put. The typed
 * getters all read that cached Properties and fall back to the caller's default when a key is
 * absent or cannot be parsed. The typed putters all funnel into putString, which stores the text
 * and then calls save. The nested classes only build key strings and supply defaults, so adding an
 * option means choosing a new key and a default. Registration states go to a separate in-memory
 * map and never reach the file, and every static synchronized method shares the Settings.class
 * lock, so a put and its save run as one step against other readers and writers.
 */
package com.lanvilio.common;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ylLogic.JavaInterface;

/**
 * The device configuration SettingsManager reads and writes, grouped the way the engine names its
 * options. Values are kept in {@code <workDir>/config/settings.properties} (a plain properties
 * file, written through a temporary file on each change) and read back after a restart; a key
 * never written reads as its default. Registration states are the engine's live view and are kept
 * in memory only.
 * <p>
 * Account ids: 0 the main SIP account, 1 the cloud account, 16 the common account used for direct
 * IP calls.
 */
class Settings {
    private static final String TAG = "Settings";
    private static final String FILE_NAME = "settings.properties";

    /**
     * Null until the first props() call and never replaced afterwards, even when loading failed,
     * so the file is read at most once per process.
     */
    private static Properties sProps;
    /**
     * Set together with sProps inside props(). save() dereferences it, so save must only run after
     * props() has been called, which putString ensures by calling props() first.
     */
    private static File sFile;
    /**
     * Live registration states keyed like the stored options, e.g. "Account0.State". They are
     * guarded by the Settings.class lock through getState/setState and are lost on restart.
     */
    private static final Map<String, Integer> sStates = new HashMap<String, Integer>();

    private Settings() {
    }

    // ------------------------------------------------------------------ store

    private static synchronized Properties props() {
        // Lazy initialisation under the class lock. The path comes from baseDir() only here, so a
        // work dir that appears or changes later does not move the file for the rest of the
        // process.
        if (sProps == null) {
            sProps = new Properties();
            sFile = new File(new File(baseDir(), "config"), FILE_NAME);
            // A missing file is not an error: every key then reads as its default, and the first
            // put creates the directory and the file.
            if (sFile.isFile()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(sFile);
                    sProps.load(in);
                } catch (IOException e) {
                    // On a read error, whatever Properties.load had already parsed is kept, and
                    // loading is not retried because sProps is already non-null.
                    YLog.e(TAG, "load " + sFile + " failed:" + e.getLocalizedMessage());
                } finally {
                    close(in);
                }
            }
        }
        return sProps;
    }

    /**
     * The engine's work dir; before it is set, the app's files dir under the same name.
     */
    private static String baseDir() {
        String dir = null;
        try {
            // The engine call may throw, or may return empty before the engine has a work dir;
            // either way control falls through to the fallbacks below.
            dir = JavaInterface.getInstance().getWorkDir();
        } catch (Exception e) {
            YLog.e(TAG, "getWorkDir failed:" + e.getLocalizedMessage());
        }
        // Fallback order: the engine work dir, then the app's files dir plus "/lanvilio", then the
        // JVM temp dir plus "/lanvilio" when no Application is available yet.
        if (TextUtils.isEmpty(dir)) {
            Context app = AppWrapper.getApp();
            if (app != null) {
                dir = app.getFilesDir() + "/lanvilio";
            } else {
                dir = java.lang.System.getProperty("java.io.tmpdir") + "/lanvilio";
            }
        }
        return dir;
    }

    private static synchronized void save() {
        // sFile is already set here because the only caller, putString, calls props() before save.
        File dir = sFile.getParentFile();
        // If the config directory cannot be created, the new value stays only in memory and is
        // gone after a restart; the caller gets no signal.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            YLog.e(TAG, "mkdirs " + dir + " failed");
            return;
        }
        // Writing a sibling temp file and renaming it over sFile means a crash mid-write leaves
        // the old file whole rather than truncated.
        File tmp = new File(dir, FILE_NAME + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            // store writes every key, not just the changed one, so each put rewrites the whole
            // file.
            sProps.store(out, "device settings");
            // The stream is closed before the rename so the data is complete on disk; clearing out
            // keeps the finally block from closing it a second time.
            out.close();
            out = null;
            // A failed rename is only logged: the in-memory value stays current for this process
            // while the file keeps its previous contents, and the temp file is overwritten by the
            // next save.
            if (!tmp.renameTo(sFile)) {
                YLog.e(TAG, "rename " + tmp + " failed");
            }
        } catch (IOException e) {
            YLog.e(TAG, "save " + sFile + " failed:" + e.getLocalizedMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Swallows close errors so a cleanup call in a finally block neither throws nor hides the
     * outcome already logged.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    static synchronized String getString(String key, String def) {
        // Returns def only when the key is absent; a key written with null was stored as "" and
        // returns "" instead of def.
        return props().getProperty(key, def);
    }

    static synchronized void putString(String key, String value) {
        // Properties does not accept null values, so null is stored as the empty string. The save
        // follows at once while the class lock is still held, so no other put can interleave.
        props().setProperty(key, value == null ? "" : value);
        save();
    }

    /**
     * Example: a stored " 5061 " trims to 5061, while a stored "" or "abc" fails to parse and
     * returns def. So a string written through putString(null) reads back here as the default.
     */
    static synchronized int getInt(String key, int def) {
        String v = props().getProperty(key);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Not synchronized itself; the lock is taken inside putString.
     */
    static void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    static synchronized boolean getBoolean(String key, boolean def) {
        String v = props().getProperty(key);
        // Boolean.parseBoolean is true only for "true" in any case, so any other stored text reads
        // as false rather than def. With def true, as for RPort.Enable, a stored "yes" or "" gives
        // false.
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    static void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    private static synchronized int getState(String key) {
        Integer state = sStates.get(key);
        // Any state that was never set reads as 0.
        return state == null ? 0 : state;
    }

    private static synchronized void setState(String key, int state) {
        sStates.put(key, state);
    }

    // ------------------------------------------------------------------ accounts

    /**
     * SIP accounts by id.
     */
    static class Account {
        /**
         * Builds per-account keys: key(16, "Port") gives "Account16.Port", so each id has its own
         * part of the one flat file. Any int id is accepted, not only the ids listed in the class
         * comment.
         */
        private static String key(int id, String name) {
            return "Account" + id + "." + name;
        }

        static boolean isEnabled(int id) {
            return getBoolean(key(id, "Enable"), false);
        }

        static void setEnabled(int id, boolean enable) {
            putBoolean(key(id, "Enable"), enable);
        }

        static String getServer(int id) {
            return getString(key(id, "Server"), "");
        }

        static void setServer(int id, String server) {
            putString(key(id, "Server"), server);
        }

        static int getPort(int id) {
            // Unset or unparsable values read as 5060, the standard SIP port.
            return getInt(key(id, "Port"), 5060);
        }

        static void setPort(int id, int port) {
            putInt(key(id, "Port"), port);
        }

        static String getUserName(int id) {
            return getString(key(id, "UserName"), "");
        }

        static void setUserName(int id, String userName) {
            putString(key(id, "UserName"), userName);
        }

        static String getAuthName(int id) {
            return getString(key(id, "AuthName"), "");
        }

        static void setAuthName(int id, String authName) {
            putString(key(id, "AuthName"), authName);
        }

        static String getPassword(int id) {
            return getString(key(id, "Password"), "");
        }

        static void setPassword(int id, String password) {
            putString(key(id, "Password"), password);
        }

        static boolean isEnableOutbound(int id) {
            return getBoolean(key(id, "Outbound.Enable"), false);
        }

        static void setEnableOutbound(int id, boolean enable) {
            putBoolean(key(id, "Outbound.Enable"), enable);
        }

        static String getOutBoundServer(int id) {
            return getString(key(id, "Outbound.Server"), "");
        }

        static void setOutBoundServer(int id, String server) {
            putString(key(id, "Outbound.Server"), server);
        }

        static int getOutBoundPort(int id) {
            return getInt(key(id, "Outbound.Port"), 5060);
        }

        static void setOutBoundPort(int id, int port) {
            putInt(key(id, "Outbound.Port"), port);
        }

        /**
         * Registration state (AccountConstant STATE_*), live only.
         */
        static int getState(int id) {
            // Goes to the outer in-memory map, so the state lasts only as long as the process and
            // reads 0 until set.
            return Settings.getState(key(id, "State"));
        }

        static void setState(int id, int state) {
            Settings.setState(key(id, "State"), state);
        }

        static int getTransPort(int id) {
            return getInt(key(id, "Transport"), 0);
        }

        static void setTransPort(int id, int transPort) {
            putInt(key(id, "Transport"), transPort);
        }

        static int getNatTraversalType(int id) {
            return getInt(key(id, "NatTraversal"), 0);
        }

        static void setNatTraversalType(int id, int type) {
            putInt(key(id, "NatTraversal"), type);
        }

        static int getSrtpType(int id) {
            return getInt(key(id, "Srtp"), 0);
        }

        static void setSrtpType(int id, int type) {
            putInt(key(id, "Srtp"), type);
        }

        /**
         * SipProfile DTMF_*; RFC 2833 by default.
         */
        static int getDtmfType(int id) {
            return getInt(key(id, "Dtmf.Type"), 1);
        }

        static void setDtmfType(int id, int type) {
            putInt(key(id, "Dtmf.Type"), type);
        }

        static int getDtmfInfoType(int id) {
            return getInt(key(id, "Dtmf.InfoType"), 1);
        }

        static void setDtmfInfoType(int id, int type) {
            putInt(key(id, "Dtmf.InfoType"), type);
        }

        static int getDtmfPayload(int id) {
            // Default 101 unless written; stored as text and parsed by getInt like every other
            // number here.
            return getInt(key(id, "Dtmf.Payload"), 101);
        }

        static void setDtmfPayload(int id, int payload) {
            putInt(key(id, "Dtmf.Payload"), payload);
        }

        static boolean isRPortEnabled(int id) {
            // Defaults to true, so an absent key means enabled; see getBoolean for how a stored
            // value other than "true" turns it off.
            return getBoolean(key(id, "RPort.Enable"), true);
        }

        static void setRPortEnabled(int id, boolean enable) {
            putBoolean(key(id, "RPort.Enable"), enable);
        }

        /**
         * Codec lists as written by SettingsManager ("" when never written).
         */
        static String getAudioCodecs(int id) {
            // Returned verbatim; splitting and ordering of the list are left to the caller.
            return getString(key(id, "Codec.Audio"), "");
        }

        static void setAudioCodecs(int id, String codecs) {
            putString(key(id, "Codec.Audio"), codecs);
        }

        static String getVideoCodecs(int id) {
            return getString(key(id, "Codec.Video"), "");
        }

        static void setVideoCodecs(int id, String codecs) {
            putString(key(id, "Codec.Video"), codecs);
        }
    }

    /**
     * Options shared by all SIP accounts.
     */
    static class Sip {
        static class NatStun {
            static boolean isEnabled() {
                return getBoolean("Sip.NatStun.Enable", false);
            }

            static void setEnabled(boolean enable) {
                putBoolean("Sip.NatStun.Enable", enable);
            }

            static String getServer() {
                return getString("Sip.NatStun.Server", "");
            }

            static void setServer(String server) {
                putString("Sip.NatStun.Server", server);
            }

            static int getPort() {
                // Defaults to 3478, the standard STUN port, when no port was written.
                return getInt("Sip.NatStun.Port", 3478);
            }

            static void setPort(int port) {
                putInt("Sip.NatStun.Port", port);
            }
        }

        static class BFCP {
            static boolean isEnabled() {
                // Defaults to true, so BFCP stays on unless it is explicitly disabled.
                return getBoolean("Sip.BFCP.Enable", true);
            }

            static void setEnabled(boolean enable) {
                putBoolean("Sip.BFCP.Enable", enable);
            }
        }
    }

    /**
     * The H.323 account, first part.
     */
    static class AccountH323 {
        static class GkServer {
            static String getGkServer1() {
                // Keys under "AccountH323." are shared with Default.AccountH323 below: class
                // nesting does not set the key prefix, and both classes write into one flat key
                // space.
                return getString("AccountH323.GkServer1", "");
            }

            static void setGkServer1(String server) {
                putString("AccountH323.GkServer1", server);
            }

            static int getGkServer1Port() {
                // Defaults to 1719, the standard H.323 gatekeeper RAS port.
                return getInt("AccountH323.GkServer1.Port", 1719);
            }

            static void setGkServer1Port(int port) {
                putInt("AccountH323.GkServer1.Port", port);
            }
        }

        static class GkAuth {
            static boolean getGkVerify() {
                return getBoolean("AccountH323.GkAuth.Enable", false);
            }

            static void setGkVerify(boolean verify) {
                putBoolean("AccountH323.GkAuth.Enable", verify);
            }
        }

        static class H460 {
            static boolean getH460Active() {
                return getBoolean("AccountH323.H460.Enable", false);
            }

            static void setH460Active(boolean active) {
                putBoolean("AccountH323.H460.Enable", active);
            }
        }
    }

    static class Default {
        static class Setting {
            static String getSiteName() {
                return getString("Default.SiteName", "");
            }

            static void setSiteName(String siteName) {
                putString("Default.SiteName", siteName);
            }
        }

        /**
         * The H.323 account, second part.
         */
        static class AccountH323 {
            static boolean getEnable() {
                // The key has no "Default." prefix even though the class is nested in Default, so
                // it sits beside the GkServer keys of the outer AccountH323.
                return getBoolean("AccountH323.Enable", false);
            }

            static void setEnable(boolean enable) {
                putBoolean("AccountH323.Enable", enable);
            }

            static String getH323Name() {
                return getString("AccountH323.Name", "");
            }

            static void setH323Name(String name) {
                putString("AccountH323.Name", name);
            }

            static String getExtension() {
                return getString("AccountH323.Extension", "");
            }

            static void setExtension(String extension) {
                putString("AccountH323.Extension", extension);
            }

            static String getGkUserName() {
                return getString("AccountH323.GkUserName", "");
            }

            static void setGkUserName(String userName) {
                putString("AccountH323.GkUserName", userName);
            }

            static String getGkPassword() {
                return getString("AccountH323.GkPassword", "");
            }

            static void setGkPassword(String password) {
                putString("AccountH323.GkPassword", password);
            }

            /**
             * Gatekeeper registration state, live only.
             */
            static int getState() {
                // Uses the outer in-memory state map, not the file, and reads 0 until setState is
                // called.
                return Settings.getState("AccountH323.State");
            }

            static void setState(int state) {
                Settings.setState("AccountH323.State", state);
            }

            static boolean isH235EncryptEnabled() {
                return getBoolean("AccountH323.H235.Enable", false);
            }

            static void setH235EncryptEnabled(boolean enable) {
                putBoolean("AccountH323.H235.Enable", enable);
            }

            /**
             * 0 inband, 1 auto.
             */
            static int getDtmfType() {
                return getInt("AccountH323.Dtmf.Type", 1);
            }

            static void setDtmfType(int type) {
                putInt("AccountH323.Dtmf.Type", type);
            }
        }
    }

    static class Network {
        static class StaticNat {
            /**
             * NetworkSetting DISABLE, MANUAL or AUTO.
             */
            static int getEnable() {
                // Despite the name, returns the stored mode as an int, 0 when unset.
                return getInt("Network.StaticNat.Mode", 0);
            }

            static void setEnabled(int mode) {
                putInt("Network.StaticNat.Mode", mode);
            }

            static String getManualNatAddress() {
                return getString("Network.StaticNat.ManualAddress", "");
            }

            static void setManualNatAddress(String address) {
                putString("Network.StaticNat.ManualAddress", address);
            }

            /**
             * The public address in use: the manual one in MANUAL mode, else the one last found
             * (written by {@link #setAddress(String)}), "" when none.
             */
            static String getAddress() {
                // Only mode 1 selects the manual address; any other mode, including an unset 0,
                // returns the last found one. Example: with manual "a" and found "b", mode 1
                // returns "a" and mode 2 returns "b".
                if (getEnable() == 1) {
                    return getManualNatAddress();
                }
                return getString("Network.StaticNat.Address", "");
            }

            static void setAddress(String address) {
                // Writes only the found address, which getAddress ignores while the mode is 1.
                putString("Network.StaticNat.Address", address);
            }
        }

        static boolean isPacketCaptureEnabled() {
            return getBoolean("Network.PacketCapture.Enable", false);
        }

        static void setPacketCaptureEnabled(boolean enable) {
            putBoolean("Network.PacketCapture.Enable", enable);
        }
    }

    /**
     * Named after the engine's option group; inside this class {@code System} means this group,
     * so java.lang.System is written in full.
     */
    static class System {
        static class Network {
            static int getUdpStartPort() {
                // The defaults give UDP 10000–10999 and TCP 11000–11999, 1000 ports each if the
                // bounds are inclusive, with no overlap. The setters accept any values, so keeping
                // start at or below end and the ranges apart is up to the caller.
                return getInt("System.Network.UdpStartPort", 10000);
            }

            static void setUdpStartPort(int port) {
                putInt("System.Network.UdpStartPort", port);
            }

            static int getUdpEndPort() {
                return getInt("System.Network.UdpEndPort", 10999);
            }

            static void setUdpEndPort(int port) {
                putInt("System.Network.UdpEndPort", port);
            }

            static int getTcpStartPort() {
                return getInt("System.Network.TcpStartPort", 11000);
            }

            static void setTcpStartPort(int port) {
                putInt("System.Network.TcpStartPort", port);
            }

            static int getTcpEndPort() {
                return getInt("System.Network.TcpEndPort", 11999);
            }

            static void setTcpEndPort(int port) {
                putInt("System.Network.TcpEndPort", port);
            }
        }

        /**
         * Device models (Build.MODEL) whose network stack cannot carry SIP over UDP, separated by
         * commas; none by default.
         */
        static String getNotSupportUdpModels() {
            // This class has no setter for this key; with nothing stored it reads as "".
            return getString("System.NotSupportUdpModels", "");
        }
    }

    static class User {
        static class AdvanceCall {
            static int getUplinkBandwidth() {
                // All four bandwidth values read 0 unless written. The 3G pair is stored
                // separately from this pair, and isUsing3GNetwork is kept under its own key.
                return getInt("User.AdvanceCall.UplinkBandwidth", 0);
            }

            static void setUplinkBandwidth(int bandwidth) {
                putInt("User.AdvanceCall.UplinkBandwidth", bandwidth);
            }

            static int getDownlinkBandwidth() {
                return getInt("User.AdvanceCall.DownlinkBandwidth", 0);
            }

            static void setDownlinkBandwidth(int bandwidth) {
                putInt("User.AdvanceCall.DownlinkBandwidth", bandwidth);
            }

            static int get3GUplinkBandwidth() {
                return getInt("User.AdvanceCall.3GUplinkBandwidth", 0);
            }

            static void set3GUplinkBandwidth(int bandwidth) {
                putInt("User.AdvanceCall.3GUplinkBandwidth", bandwidth);
            }

            static int get3GDownlinkBandwidth() {
                return getInt("User.AdvanceCall.3GDownlinkBandwidth", 0);
            }

            static void set3GDownlinkBandwidth(int bandwidth) {
                putInt("User.AdvanceCall.3GDownlinkBandwidth", bandwidth);
            }

            /**
             * CallSetting TYPE_AUTO, TYPE_SIP or TYPE_H323.
             */
            static String getCallType() {
                // Unlike the numeric modes this is free text, so an unrecognised stored value is
                // returned as is and does not fall back to "Auto".
                return getString("User.AdvanceCall.CallType", "Auto");
            }

            static void setCallType(String callType) {
                putString("User.AdvanceCall.CallType", callType);
            }

            /**
             * Whether the mobile-network bandwidths apply now; follows the network.
             */
            static boolean isUsing3GNetwork() {
                return getBoolean("User.AdvanceCall.Using3GNetwork", false);
            }

            static void setIsUsing3GNetwork(boolean using) {
                putBoolean("User.AdvanceCall.Using3GNetwork", using);
            }

            /**
             * 0 smooth, 1 standard, 2 HD.
             */
            static int getVideoQualityMode() {
                // Defaults to 1. A stored number outside the documented modes is returned
                // unchanged, since getInt does no range check.
                return getInt("User.AdvanceCall.VideoQualityMode", 1);
            }

            static void setVideoQualityMode(int mode) {
                putInt("User.AdvanceCall.VideoQualityMode", mode);
            }
        }

        /**
         * Call features and app switches.
         */
        static class Feature {
            static boolean get(String name, boolean def) {
                // Feature names are not fixed here: name "X" becomes the key "User.Feature.X".
                // Each caller passes its own default, so readers of the same name must agree on
                // it.
                return getBoolean("User.Feature." + name, def);
            }

            static void set(String name, boolean value) {
                putBoolean("User.Feature." + name, value);
            }
        }
    }
}
