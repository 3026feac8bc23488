/*
 * Runs a one-time settings migration based on the app version stored in shared preferences. The
 * singleton registers itself with NativeInit when first created, and the native init callback
 * calls upgrade, which does its work at most once per instance. Installs whose stored version is
 * below 794 get their audio codec priorities reordered and written back under three keys; every
 * run that does not exit early then records 1483 as the last version.
 */
package com.lanvilio.videophone.util;

import com.lanvilio.common.NativeInit;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CodecSetting;
import com.lanvilio.utils.SharedPreferencesHelper;

import java.util.List;

public class VersionManager implements NativeInit.NativeInitListener {
    private static final String TAG = "VersionManager";

    /**
     * Shared preferences key holding the version number of the last completed migration.
     */
    private static final String LAST_APP_VERSION = "last_app_version";

    private static VersionManager mInstance;
    /**
     * Set before any work in upgrade, so later calls return at once even when the first one exited
     * early.
     */
    private boolean mIsCompleted = false;

    /**
     * Private so the instance comes only from getInstance; registering here ties the migration to
     * native init finishing.
     */
    private VersionManager() {
        NativeInit.registerListener(this);
    }

    public synchronized static VersionManager getInstance() {
        if (mInstance == null) {
            mInstance = new VersionManager();
        }
        return mInstance;
    }

    public synchronized void upgrade() {
        if (mIsCompleted) {
            return;
        }

        // Marked complete before reading the stored version, so a second call in the same instance
        // never repeats the migration.
        mIsCompleted = true;
        int oldVersionCode = getLastAppVersion();

        do {
            // A stored version of 1483 or more means the migration is done; returning here also
            // skips rewriting the stored value.
            if (oldVersionCode >= 1483) {
                return;
            }

            // 添加OPUS&ARES为默认语音编解码算法
            if (oldVersionCode < 794) {
                List<CodecSetting> audioCodecSettings = SettingsManager.getInstance().getAudioCodecSettings(0);
                // The second loop runs over the results of the first, so priorities shift twice:
                // from A:0, OPUS:1, ARES:2 the first pass gives A:1, OPUS:0, ARES:3 and the second
                // gives A:2, OPUS:1, ARES:0.
                for (CodecSetting codecSetting : audioCodecSettings) {
                    if (codecSetting.name.equals("OPUS-FB(48KHZ)")) {
                        codecSetting.priority = 0;
                        codecSetting.enable = true;
                    } else {
                        codecSetting.priority++;
                    }
                }
                for (CodecSetting codecSetting : audioCodecSettings) {
                    if (codecSetting.name.equals("ARES")) {
                        codecSetting.priority = 0;
                        codecSetting.enable = true;
                        // ARES is also enabled with its para reset to an empty string.
                        codecSetting.para = "";
                    } else {
                        codecSetting.priority++;
                    }
                }
                // The same adjusted list is stored under keys 0, 1 and 16.
                SettingsManager.getInstance().setAudioCodecSettings(0, audioCodecSettings);
                SettingsManager.getInstance().setAudioCodecSettings(1, audioCodecSettings);
                SettingsManager.getInstance().setAudioCodecSettings(16, audioCodecSettings);
            }

        } while (false);

        // Recorded for every run that reaches this point, including stored versions from 794 to
        // 1482 that needed no codec change.
        setLastAppVersion(1483);
    }

    public synchronized int getLastAppVersion() {
        return SharedPreferencesHelper.getInstance().getInt(LAST_APP_VERSION);
    }

    public synchronized void setLastAppVersion(int lastAppVersion) {
        SharedPreferencesHelper.getInstance().putInt(LAST_APP_VERSION, lastAppVersion);
    }

    @Override
    public void onInitFinish() {
        // Native initialization finishing is the trigger that runs the migration.
        upgrade();
    }

    @Override
    public void onNativeError(int nativeErrorType) {

    }
}
