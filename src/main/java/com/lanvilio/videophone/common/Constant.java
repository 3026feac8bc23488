/*
 * Shared constants, plus static accessors that store user, feedback and meeting state through
 * SharedPreferencesHelper. The file paths are built once, at class initialization, from
 * SettingsManager's work directory, so that directory must be correct before Constant is first
 * used. Each getter reads one private key with a fallback, and the matching setter writes the same
 * key. setAgreeUserPolicy is the only setter that also updates SettingsManager.
 */
package com.lanvilio.videophone.common;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.utils.SharedPreferencesHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class Constant {

    public static final String KEY_DATA = "data";

    /**
     * Login state values stored under ID_LOGIN_STATE. getLoginState falls back to
     * LOGIN_STATE_LOGOUT when nothing has been stored.
     */
    public static final int LOGIN_STATE_LOGOUT = 1;
    public static final int LOGIN_STATE_LOGGED = 2;
    /**
     * 21 days in milliseconds: 21*24*60*60*1000 = 1,814,400,000. The product is computed in int
     * arithmetic, so it must stay below 2,147,483,647, which is about 24.8 days.
     */
    public static final int FEED_BACK_TIME_OUT = 21*24*60*60*1000;
    public static final int FEED_BACK_MAX_APP_RUN_COUNT = 5;


    /**
     * Mode values 0, 1 and 2, in the order normal, select, MODE_MUTIL_SELECT.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;
    public static final int MODE_MUTIL_SELECT = 2;

    /**
     * Both the mic and the camera use 0 for open and 1 for close. These are the values the
     * last-meeting mic and camera accessors store.
     */
    public static final int LAST_MEET_MIC_OPEN = 0;
    public static final int LAST_MEET_MIC_CLOSE = 1;
    public static final int LAST_MEET_CAMERA_OPEN = 0;
    public static final int LAST_MEET_CAMERA_CLOSE = 1;

    /**
     * Last login type: 0 for cloud, 1 for YMS, 2 for admin.
     */
    public static final int LAST_LOGIN_TYPE_CLOUD = 0;
    public static final int LAST_LOGIN_TYPE_YMS = 1;
    public static final int LAST_LOGIN_TYPE_ADMIN = 2;


    public static final int MEETING_NOW_INVITE_MAX_COUNT = 1499;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, which is 10 MiB.
     */
    public static final int PACKET_CAPTURE_FILE_SIZE = 10 * 1024 * 1024;

    public static final String LANVILIO_PUID = "lanvilio_cloud";

    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes.
     */
    public static final int AUDIO_DUMP_TIME_OUT = 5 * 60 * 1000;

    /**
     * 反馈意见上传服务
     */
    public static final String LANVILIO_FEEDBACK_UPLOAD_SERVICE_PATH = "https://issues.feedback.example/upload";
    /**
     * 反馈意见邮箱
     */
    public static final String LANVILIO_SERVICE_EMAIL = "support@mail.example";

    /**
     * key：favoriteGroupName
     */
    public static final String KEY_FAVORITE_GROUP_NAME = "favoriteGroupName";

    /**
     * key：favoriteChildList
     */
    public static final String KEY_FAVORITE_CHILDLIST = "favoriteChildList";
    public static final String KEY_ORGNODE_ID = "orgNodeId";

    public static final String KEY_TYPE = "type";
    /**
     * The work directory is read only once, when Constant is initialized. Later changes to it do
     * not update these paths.
     */
    public static final String PATH_UPLOAD_PICTURE_CACHE = SettingsManager
            .getInstance().getWorkDir()
            + "/uploadPictureCache";
    public static final String PATH_UPLOAD_CACHE = SettingsManager
            .getInstance().getWorkDir() + "/uploadCache";
    public static final String PATH_PACKET_CAPTURE_FILE = SettingsManager
            .getInstance().getWorkDir() + "/packetCapture";
    /**
     * These three files are built from PATH_UPLOAD_CACHE, so they must stay after it in the file.
     */
    public static final String PATH_DEVICE_INFO = PATH_UPLOAD_CACHE
            + "/deviceInfo.txt";
    public static final String PATH_PROBLEM_DESCRIBE = PATH_UPLOAD_CACHE
            + "/describe.txt";
    public static final String PATH_CONTACT_WAY = PATH_UPLOAD_CACHE
            + "/contact.txt";
    /**
     * This is the bare work directory, with no subfolder added. LANVILIO_ROOT and PATH_FILE_TRACE
     * are built from it.
     */
    public static final String SDCARD_PATH = SettingsManager.getInstance()
            .getWorkDir();
    /**
     * LANVILIO_ROOT is the same work dir as SDCARD_PATH. The log, config, crash and translate paths
     * below depend on it and must stay after it.
     */
    public static final String LANVILIO_ROOT = SDCARD_PATH;

    public static final String LANVILIO_LOGCAT_LOG_PATH = LANVILIO_ROOT + "/log";

    public static final String LANVILIO_CONFIG_PATH = LANVILIO_ROOT + "/config";

    public static final String LANVILIO_NATIVE_LOG_PATH = LANVILIO_ROOT + "/native_crash";

    public static final String LAST_APP_VERSION = "last_app_version";

    /**
     * 日志压缩包存放
     */
    public static final String LANVILIO_ZIP_CACHE = PATH_UPLOAD_CACHE
            + "/log.zip";

    /**
     * 翻译更新apk文件名
     */
    public static final String DIR_NAME_TRANSLATE_UPDATE_APK = "/Lanvilio_VCM_Android_Translate_Update.apk";

    /**
     * A process-wide flag that is kept in memory and not persisted. Being an AtomicBoolean lets
     * threads read and set it without a lock.
     */
    public static AtomicBoolean isSkipLogin = new AtomicBoolean(false);

    /**
     * Appends /data/anr/traces.txt to the work directory path.
     */
    public static final String PATH_FILE_TRACE = SDCARD_PATH + "/data/anr/traces.txt";

    /**
     * 翻译更新文件存放
     */
    public static final String PATH_TRANSLATE_UPDATE_DIR = LANVILIO_ROOT + "/translate";
    /**
     * DIR_NAME_TRANSLATE_UPDATE_APK already starts with a slash, so no separator is added between
     * the two parts.
     */
    public static final String PATH_TRANSLATE_UPDATE_APK = PATH_TRANSLATE_UPDATE_DIR +
            DIR_NAME_TRANSLATE_UPDATE_APK;

    // --------------------------------------------------SharePreference自定义变量------------------------------------------------------//
    private static final String TAG = Constant.class.getSimpleName();
    /**
     * Preference keys used only by the accessors below. Changing one of these strings leaves any
     * value already stored under the old key unread.
     */
    private static final String ID_LOGIN_STATE = "ID_LOGIN_STATE";

    private static final String ID_APP_RUN_COUNT = "ID_APP_RUN_COUNT";
    private static final String ID_FEED_BACK_LAST_TIME = "ID_FEED_BACK_LAST_TIME";
    private static final String ID_LAST_MEET_SERVER_TYPE = "ID_LAST_MEET_SERVER_TYPE";
    private static final String ID_LAST_MEET_SERVER_ADDRESS = "ID_LAST_MEET_SERVER_ADDRESS";
    private static final String ID_LAST_MEET_MIC_STATE = "ID_LAST_MEET_MIC_STATE";
    private static final String ID_LAST_MEET_CAMERA_STATE = "ID_LAST_MEET_CAMERA_STATE";
    private static final String ID_LAST_MEET_NAME = "ID_LAST_MEET_NAME";
    private static final String KEY_IS_AGREE_USER_POLICY = "isAgreeUserPolicy";
    private static final String KEY_IS_OPEN_FOREGROUND_SERVER = "isOpenForegroundServer";
    private static final String KEY_IS_APPLY_CALENDAR_PERMISSION = "isApplyCalendarPermission";


    public static int getLoginState() {
        return SharedPreferencesHelper.getInstance().getInt(
                ID_LOGIN_STATE, LOGIN_STATE_LOGOUT);
    }

    /**
     * Every write is logged with the new state.
     */
    public static void setLoginState(int loginState) {
        YLog.i(TAG, "setLoginState : " + loginState);
        SharedPreferencesHelper.getInstance().putInt(ID_LOGIN_STATE,
                loginState);
    }


    public static int getAppRunCount() {
        return SharedPreferencesHelper.getInstance().getInt(
                ID_APP_RUN_COUNT, 0);
    }

    /**
     * Reads the stored count, using 0 if none exists, and writes back count + 1. The first call
     * therefore stores 1.
     */
    public static void increaseAppRunCount() {
        int runCount = SharedPreferencesHelper.getInstance().getInt(
                ID_APP_RUN_COUNT, 0);
        SharedPreferencesHelper.getInstance().putInt(ID_APP_RUN_COUNT,
                runCount + 1);
    }

    /**
     * Returns 0 when no feedback time has been stored.
     */
    public static long getLastFeedbackTimeTick() {
        return SharedPreferencesHelper.getInstance().getLong(
                ID_FEED_BACK_LAST_TIME, 0);
    }

    public static void setLastFeedbackTimeTick(long lastFeedbackTimeTick) {
        SharedPreferencesHelper.getInstance().putLong(ID_FEED_BACK_LAST_TIME,
                lastFeedbackTimeTick);
    }

    /**
     * Returns an empty string when unset. The server address getter works the same way.
     */
    public static String getLastMeetServerType() {
        return SharedPreferencesHelper.getInstance().getString(
                ID_LAST_MEET_SERVER_TYPE, "");
    }

    public static void setLastMeetServerType(String serverType) {
        SharedPreferencesHelper.getInstance().putString(
                ID_LAST_MEET_SERVER_TYPE, serverType);
    }

    public static String getLastMeetServerAddress() {
        return SharedPreferencesHelper.getInstance().getString(
                ID_LAST_MEET_SERVER_ADDRESS, "");
    }

    public static void setLastMeetServerAddress(String serverAddress) {
        SharedPreferencesHelper.getInstance().putString(
                ID_LAST_MEET_SERVER_ADDRESS, serverAddress);
    }

    /**
     * Uses the helper's single-argument getInt, so the value returned when nothing is stored is
     * whatever that overload provides. getLastMeetCameraState reads its key the same way.
     */
    public static int getLastMeetMicState() {
        return SharedPreferencesHelper.getInstance().getInt(
                ID_LAST_MEET_MIC_STATE);
    }

    public static void setLastMeetMicState(int micState) {
        SharedPreferencesHelper.getInstance().putInt(ID_LAST_MEET_MIC_STATE,
                micState);
    }

    public static int getLastMeetCameraState() {
        return SharedPreferencesHelper.getInstance().getInt(
                ID_LAST_MEET_CAMERA_STATE);
    }

    public static void setLastMeetCameraState(int cameraState) {
        SharedPreferencesHelper.getInstance().putInt(
                ID_LAST_MEET_CAMERA_STATE, cameraState);
    }

    public static String getLastMeetName() {
        return SharedPreferencesHelper.getInstance().getString(
                ID_LAST_MEET_NAME, "");
    }

    /**
     * Writes the same key that getLastMeetName reads.
     */
    public static void setIdLastMeetName(String name) {
        SharedPreferencesHelper.getInstance().putString(ID_LAST_MEET_NAME,
                name);
    }

    /**
     * Sets both of SettingsManager's agreement flags first, then stores the value under
     * KEY_IS_AGREE_USER_POLICY, which is the key isAgreeUserPolicy reads.
     */
    public static void setAgreeUserPolicy(boolean isAgree){
        SettingsManager.getInstance().setAgreeUserPolicy(isAgree);
        SettingsManager.getInstance().setLogicAgreeUserPolicy(isAgree);
        SharedPreferencesHelper.getInstance().putBoolean(KEY_IS_AGREE_USER_POLICY, isAgree);
    }

    /**
     * Returns false until setAgreeUserPolicy has stored a value.
     */
    public static boolean isAgreeUserPolicy(){
        return SharedPreferencesHelper.getInstance().getBoolean(KEY_IS_AGREE_USER_POLICY, false);
    }

    /**
     * Reads the key that setOpenForegroundServer writes, and returns false until it is set.
     */
    public static boolean isOpenForegroundService(){
        return SharedPreferencesHelper.getInstance().getBoolean(KEY_IS_OPEN_FOREGROUND_SERVER, false);
    }

    public static void setOpenForegroundServer(boolean isOpen){
        SharedPreferencesHelper.getInstance().putBoolean(KEY_IS_OPEN_FOREGROUND_SERVER, isOpen);
    }

    /**
     * Unlike the other boolean flags, this one returns true when nothing has been stored.
     */
    public static boolean isApplyCalendarPermission(){
        return SharedPreferencesHelper.getInstance().getBoolean(KEY_IS_APPLY_CALENDAR_PERMISSION, true);
    }

    public static void setApplyCalendarPermission(boolean isApply){
        SharedPreferencesHelper.getInstance().putBoolean(KEY_IS_APPLY_CALENDAR_PERMISSION, isApply);
    }


}
