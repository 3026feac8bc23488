/*
 * Checks a fixed server for a newer app version, keeps the result in default SharedPreferences,
 * downloads the package and hands it to the installer. checkUpdate starts a CheckUpdateTask thread
 * at most once per 24 hours unless forced. That thread fetches JSON, stores an UpdateInfo when the
 * server's versionCode beats the installed one, records the check time, and calls notifyUpdate,
 * which drops skipped or no-longer-newer versions before telling the UpdateListener.
 * downloadUpdate reads the stored UpdateInfo and runs a DownloadTask that streams into tmp.apk,
 * reports progress to NotifyManager, checks the signature, renames the file to update.apk and
 * calls startInstall. The singleton's lock is taken by most entry points and by the check thread
 * when it reports.
 */
package com.lanvilio.videophone.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanvilio.base.util.AppUtil;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.main.NotifyManager;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * Preference keys; KEY_UPDATE_INFO holds the UpdateInfo as the JSON text from toJSONString.
     */
    private static final String KEY_UPDATE_INFO = "KEY_UPDATE_INFO";
    private static final String KEY_LAST_CHECK_UPDATE_TIME = "KEY_LAST_CHECK_UPDATE_TIME";
    /**
     * JSON field names shared by the stored UpdateInfo and the server reply; the reply is read for
     * versionCode, downloadUrl and releaseNote.
     */
    private static final String TAG_QUERY_TIME = "queryTime";
    private static final String TAG_VERSION_CODE = "versionCode";
    private static final String TAG_DOWNLOAD_URL = "downloadUrl";
    private static final String TAG_RELEASE_NOTE = "releaseNote";
    private static final String KEY_SKIP_VERSION = "KEY_SKIP_VERSION";

    /**
     * 24 hours in ms: 24 × 3600 × 1000 = 86,400,000; checkUpdate without force waits this long
     * after the last successful fetch.
     */
    private static final long CHECK_UPDATE_DURATION = 24 * 3600 * 1000L;
    /**
     * Used for both the connect and the socket read timeout, 8000 ms each.
     */
    private static final int URL_TIMEOUT = 8 * 1000;

    private static final String DOWNLOAD_URL = "http://203.0.113.10/android-update/update.apk";
    private static final String APP_UPDATE_URL = "http://203.0.113.10/android-update/update.json";

    // Inside the app's own files, where no other app can swap the package before it is installed.
    private static final String UPDATE_DIR = MainApplication.getInstance().getFilesDir() + "/lanvilio/update";

    /**
     * A new task is created only when the previous reference is null or reports finished.
     */
    private DownloadTask mDownloadTask;
    private CheckUpdateTask mCheckUpdateTask;

    private UpdateListener mLsnr = null;
    private Context mContext = MainApplication.getInstance();
    /**
     * Carries the prompt argument of the latest started check through to its result; notifyUpdate
     * resets it to false after reporting.
     */
    private boolean mPrompt;

    /**
     * When true, startInstall launches the system installer itself; when false, it only passes the
     * file path to the listener.
     */
    private boolean mAutoStartInstall;

    private static UpdateManager sInstance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    public synchronized void setUpdateListener(UpdateListener lsnr) {
        mLsnr = lsnr;
    }

    public boolean checkUpdate(boolean force) {
        return checkUpdate(force, false);
    }

    /**
     * Returns true when a check was requested, even if a check thread still running is reused.
     * Example: an unforced call 10 hours after the last fetch gives 36,000,000 < 86,400,000, so it
     * returns false and the listener is not called.
     */
    public synchronized boolean checkUpdate(boolean force, boolean prompt) {
        DebugLog.i(TAG, "checkUpdate " + force);

        boolean start = false;

        if (force || System.currentTimeMillis() - getLastCheckTime() >= CHECK_UPDATE_DURATION) {
            start = true;
            mPrompt = prompt;
            if (mLsnr != null) {
                mLsnr.onStartCheck(prompt);
            }

            if (force) {
                // A forced check clears any skipped version, so a version skipped earlier is
                // offered again.
                setSkipVersion(0);
            }

            // If the previous check is still running, no new thread starts; its result is reported
            // with the mPrompt value set just above.
            if (mCheckUpdateTask == null || mCheckUpdateTask.isFinished()) {
                mCheckUpdateTask = new CheckUpdateTask();
                mCheckUpdateTask.start();
            }
        } else {
            DebugLog.i(TAG, "checkUpdate was called once, skipped!");
        }

        return start;
    }

    /**
     * 0 when no check has been saved, so the first call always passes the 24-hour test.
     */
    private long getLastCheckTime() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(
                KEY_LAST_CHECK_UPDATE_TIME, 0);
    }

    private void saveLastCheckTime(long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit writes synchronously, so the value is stored before the caller continues,
        // including on the check thread.
        prefs.edit().putLong(KEY_LAST_CHECK_UPDATE_TIME, time).commit();
    }

    private int getSkipVersion() {
        // 0 means nothing is skipped; notifyUpdate compares versionCode values against this.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KEY_SKIP_VERSION, 0);
    }

    public void setSkipVersion(int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().putInt(KEY_SKIP_VERSION, version).commit();
    }

    /**
     * Returns null when nothing is stored or when the stored JSON fails to parse.
     */
    private UpdateInfo getUpdateInfo() {
        return UpdateInfo.fromJSONString(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(KEY_UPDATE_INFO, ""));
    }

    private void saveUpdateInfo(UpdateInfo info) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (info != null) {
            prefs.edit().putString(KEY_UPDATE_INFO, info.toJSONString()).commit();
        } else {
            prefs.edit().remove(KEY_UPDATE_INFO).commit();
        }
    }

    /**
     * Works only from the UpdateInfo saved by the last check that found a newer version, and does
     * nothing while the previous download thread is still running.
     */
    public void downloadUpdate() {
        DebugLog.i(TAG, "downloadUpdate");

        if (mDownloadTask == null || mDownloadTask.isFinished()) {
            UpdateInfo info = getUpdateInfo();
            // Example: installed 41 and stored 42 gives 41 >= 42 false, so the download starts;
            // once 42 is installed, 42 >= 42 skips it.
            if (info == null || Utils.getAppVersionCode(mContext) >= info.versionCode) {
                DebugLog.e(TAG, "no update found, won't download");
            } else {
                mDownloadTask = new DownloadTask(info);
                mDownloadTask.start();
            }
        }
    }

    /**
     * Called from the check thread; a version equal to the skip version or not above the installed
     * one is reported as a null info, while result still says whether the fetch succeeded.
     */
    private synchronized void notifyUpdate(UpdateInfo info, boolean result) {
        if (info != null
                && (this.getSkipVersion() == info.versionCode || Utils.getAppVersionCode(mContext) >= info.versionCode)) {
            // skip the update
            DebugLog.i(TAG, "version is skipped " + info.versionCode);
            info = null;
        }

        if (mLsnr != null) {
            mLsnr.onCheckUpdateResult(result, info, mPrompt);
        }

        mPrompt = false;
    }

    public void setAutoStartInstall(boolean autoStart) {
        mAutoStartInstall = autoStart;
    }

    /**
     * Runs on the download thread after the rename; when the stored info is no newer than the
     * installed app, the leftover files and the stored info are removed instead.
     */
    private synchronized void startInstall() {
        DebugLog.i(TAG, "startInstall");
        UpdateInfo info = getUpdateInfo();
        if (info != null && Utils.getAppVersionCode(mContext) < info.versionCode) {
            if (isUpdateFileExist()) {
                String path = getUpdateApkPath();
                if (mAutoStartInstall) {
                    DebugLog.i(TAG, "send startInstall intent " + path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The URI from AppUtil.getShareUri is sent with a read grant so the installer
                    // activity can open the file.
                    intent.setDataAndType(AppUtil.getShareUri(mContext, new File(path)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                } else {
                    if (mLsnr != null) {
                        mLsnr.onStartInstall(path);
                    }
                }
            } else {
                DebugLog.e(TAG, "startInstall apk not found " + getUpdateApkPath());
            }
        } else {
            DebugLog.i(TAG, "app has already update to new version, clear download files");
            clearDownloadFiles();
            saveUpdateInfo(null);
        }
    }

    private String getUpdateApkPath() {
        return UPDATE_DIR + "/update.apk";
    }

    private String getTmpApkPath() {
        return UPDATE_DIR + "/tmp.apk";
    }

    private boolean isUpdateFileExist() {
        return new File(getUpdateApkPath()).exists();
    }

    /**
     * Deletes both the finished and the partial package; File.delete on a missing file just
     * returns false.
     */
    public void clearDownloadFiles() {
        DebugLog.i(TAG, "deleteDownloadFiles");
        new File(getUpdateApkPath()).delete();
        new File(getTmpApkPath()).delete();
    }

    /**
     * mkdirs also creates missing parent directories; this runs before tmp.apk is opened for
     * writing.
     */
    public void ensureDirectory() {
        File f = new File(UPDATE_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Callbacks arrive on the thread that triggers them: onStartCheck on the checkUpdate caller,
     * onCheckUpdateResult on the check thread, onStartInstall on the download thread.
     */
    public static interface UpdateListener {
        public void onStartCheck(boolean prompt);

        public void onCheckUpdateResult(boolean isNewVersion, UpdateInfo info, boolean prompt);

        public void onStartInstall(String path);
    }

    public static class UpdateInfo {
        public int versionCode;
        public long queryTime;
        public String downloadUrl;
        public String releaseNote;

        /**
         * Returns null if building the JSON throws.
         */
        public String toJSONString() {
            String str = null;
            try {
                JSONObject jobj = new JSONObject();
                jobj.put(TAG_QUERY_TIME, queryTime);
                jobj.put(TAG_VERSION_CODE, versionCode);
                jobj.put(TAG_DOWNLOAD_URL, downloadUrl);
                jobj.put(TAG_RELEASE_NOTE, releaseNote);
                str = jobj.toString();
            } catch (JSONException e) {
                DebugLog.e(TAG, "toJSONString exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            }

            return str;
        }

        /**
         * queryTime and versionCode are required, so a missing one makes getLong or getInt throw
         * and the result null; downloadUrl and releaseNote fall back to empty strings through
         * optString.
         */
        public static UpdateInfo fromJSONString(String str) {
            UpdateInfo info = null;

            if (!TextUtils.isEmpty(str)) {
                try {
                    info = new UpdateInfo();
                    JSONObject jobj = new JSONObject(str);
                    info.queryTime = jobj.getLong(TAG_QUERY_TIME);
                    info.downloadUrl = jobj.optString(TAG_DOWNLOAD_URL);
                    info.releaseNote = jobj.optString(TAG_RELEASE_NOTE);
                    info.versionCode = jobj.getInt(TAG_VERSION_CODE);
                } catch (JSONException e) {
                    DebugLog.e(TAG, "toJSONString exception:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    info = null;
                }
            }

            return info;
        }
    }

    private class CheckUpdateTask extends Thread {
        private UpdateInfo mUpdateInfo;
        private boolean isFinished;

        public CheckUpdateTask() {
            super(CheckUpdateTask.class.getSimpleName());
        }

        /**
         * Reads the body line by line and joins the lines without separators, so newlines are
         * dropped; returns null on a read error.
         */
        private String inputStreamToString(InputStream is) {
            String str = null;

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                str = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return str;
        }

        /**
         * The result is reported and isFinished set under the manager's lock, so checkUpdate,
         * which holds the same lock, sees the task as finished only after the listener has been
         * told.
         */
        public void run() {
            boolean result = doCheck();
            synchronized (UpdateManager.this) {
                notifyUpdate(mUpdateInfo, result);
                isFinished = true;
            }
        }

        private boolean doCheck() {
            DebugLog.i(TAG, "CheckUpdateTask started");

            boolean fetched = false;

            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                DebugLog.e(TAG, "CheckUpdateTask no network");
            } else {
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, URL_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, URL_TIMEOUT);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpGet get = new HttpGet(APP_UPDATE_URL);
                    HttpResponse response = httpClient.execute(get);
                    InputStream is = response.getEntity().getContent();
                    String json = inputStreamToString(is);
                    is.close();

                    // The body is read before the status is checked; a non-200 reply or an
                    // unreadable body ends in the catch, so the check counts as failed and no
                    // check time is saved.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("unexpected status " + response.getStatusLine().getStatusCode());
                    }
                    if (json == null) {
                        throw new IOException("read update response failed");
                    }

                    DebugLog.i(TAG, "CheckUpdateTask get json:" + json);

                    // An empty body still counts as a successful fetch, with nothing stored.
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jobj = new JSONObject(json);
                        int versionCode = jobj.getInt(TAG_VERSION_CODE);
                        int currentVersionCode = Utils.getAppVersionCode(mContext);
                        // Only a strictly higher server versionCode is stored; an equal or lower
                        // one leaves any earlier stored info as it is.
                        if (versionCode > currentVersionCode) {
                            mUpdateInfo = new UpdateInfo();
                            mUpdateInfo.queryTime = System.currentTimeMillis();
                            // getString makes downloadUrl required; if it is absent, the
                            // JSONException fails the whole check.
                            mUpdateInfo.downloadUrl = jobj.getString(TAG_DOWNLOAD_URL);
                            mUpdateInfo.versionCode = versionCode;
                            mUpdateInfo.releaseNote = jobj.optString(TAG_RELEASE_NOTE);
                            saveUpdateInfo(mUpdateInfo);
                            DebugLog.e(TAG, "found new version " + versionCode + " currentVersion "
                                    + currentVersionCode);
                        } else {
                            DebugLog.e(TAG, "current version is newest " + currentVersionCode);
                        }
                    }

                    fetched = true;

                    // Saved only after a successful fetch, so a failed check can be retried at
                    // once.
                    saveLastCheckTime(System.currentTimeMillis());
                } catch (Exception e2) {
                    DebugLog.e(TAG, "http exception:" + e2.getLocalizedMessage());
                    e2.printStackTrace();
                    // Any failure, including one after mUpdateInfo was set, is reported with a
                    // null info.
                    mUpdateInfo = null;
                }

                DebugLog.i(TAG, "CheckUpdateTask finished fetched:" + fetched);
            }

            return fetched;
        }

        public boolean isFinished() {
            return isFinished;
        }
    }

    private class DownloadTask extends Thread {

        private boolean mExit;

        /**
         * Flipped from another thread by toggleDownload; while it is true, the read loop sleeps in
         * 1-second steps before writing the chunk it has already read.
         */
        private boolean mPaused;

        private UpdateInfo mUpdateInfo;

        private boolean isFinished;

        public DownloadTask(UpdateInfo info) {
            super(DownloadTask.class.getSimpleName());
            mUpdateInfo = info;
        }

        /**
         * isFinished is set after doDownload returns, including after its early return and after
         * caught exceptions.
         */
        public void run() {
            doDownload();
            isFinished = true;
        }

        public void onProgress(int progress) {
            DebugLog.i(TAG, "onProgress " + progress);
            NotifyManager.getInstance().onDownloadProgress(progress);
        }

        private void onDownloadSuccess() {
            NotifyManager.getInstance().onDownloadSuccess();
        }

        private void onDownloadFailed() {
            NotifyManager.getInstance().onDownloadFailed();
        }

        private void doDownload() {
            DebugLog.i(TAG, "DownloadTask started version " + mUpdateInfo.versionCode);

            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                DebugLog.e(TAG, "DownloadTask no network");
                onDownloadFailed();
            } else if (TextUtils.isEmpty(mUpdateInfo.downloadUrl)) {
                DebugLog.e(TAG, "DownloadTask downloadUrl empty");
                onDownloadFailed();
            } else {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Earlier update.apk and tmp.apk files are deleted first, so a stale package
                    // cannot be installed if this download fails.
                    clearDownloadFiles();

                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, URL_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, URL_TIMEOUT);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                    // The request goes to the fixed DOWNLOAD_URL; mUpdateInfo.downloadUrl is only
                    // checked above for being non-empty.
                    HttpGet get = new HttpGet(DOWNLOAD_URL);
                    HttpResponse response = httpClient.execute(get);
                    is = response.getEntity().getContent();

                    ensureDirectory();
                    fos = new FileOutputStream(getTmpApkPath());

                    byte[] buf = new byte[5 * 1024];
                    int readSize = 0;
                    int totalSize = 0;
                    // getContentLength is -1 when the server sends no length; progress then stays
                    // at 0 and completion depends only on reaching the end of the stream.
                    long totalPackageSize = response.getEntity().getContentLength();
                    int progress = 0;

                    DebugLog.i(TAG, "file size " + totalPackageSize);

                    onProgress(0);

                    while (((readSize = is.read(buf)) != -1) && !mExit) {
                        while (mPaused) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e2) {
                            }
                        }

                        fos.write(buf, 0, readSize);
                        totalSize += readSize;

                        // 100L forces long math so totalSize × 100 cannot overflow an int; for
                        // example 2,621,440 of 10,485,760 bytes gives 25, which is reported only
                        // when it differs from the last value.
                        int tempProgress = totalPackageSize > 0
                                ? (int) (totalSize * 100L / totalPackageSize) : progress;
                        if (progress != tempProgress) {
                            progress = tempProgress;
                            onProgress(progress);
                        }
                    }

                    // With a known length, success needs at least that many bytes; with an unknown
                    // length, reaching the end of the stream without exiting counts as complete.
                    boolean complete = totalPackageSize < 0 ? !mExit : totalSize >= totalPackageSize;
                    if (complete) {
                        onDownloadSuccess();
                    }

                    fos.close();
                    is.close();

                    if (mExit) {
                        DebugLog.i(TAG, "DownloadTask exit while downloading");
                        return;
                    } else if (!complete) {
                        DebugLog.e(TAG, "DownloadTask incomplete " + totalSize + "/" + totalPackageSize);
                        onDownloadFailed();
                    } else {
                        DebugLog.i(TAG, "DownloadTask download finish");

                        File file = new File(getTmpApkPath());
                        // tmp.apk is renamed to update.apk only after AppUtil.isSignedAsApp
                        // accepts it, so a package that fails the check never reaches startInstall
                        // from here.
                        if (!AppUtil.isSignedAsApp(mContext, file.getPath())) {
                            DebugLog.e(TAG, "DownloadTask package not signed as this app");
                            onDownloadFailed();
                        } else if (file.renameTo(new File(getUpdateApkPath()))) {
                            startInstall();
                        } else {
                            DebugLog.e(TAG, "DownloadTask rename failed");
                        }
                    }
                } catch (Exception e) {
                    DebugLog.e(TAG, "http exception:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    onDownloadFailed();
                    // The streams are closed quietly here because the normal close calls above may
                    // not have run.
                    FileUtils.closeSilently(fos);
                    FileUtils.closeSilently(is);
                }
                DebugLog.i(TAG, "DownloadTask finished");
            }
        }

        public boolean isFinished() {
            return isFinished;
        }

        /**
         * Flips the pause flag and interrupts the thread so a sleep in the pause loop wakes early
         * and rechecks the flag.
         */
        public void toggleDownload() {
            mPaused = !mPaused;
            interrupt();
        }

        public boolean isPaused() {
            return mPaused;
        }
    }

    /**
     * Has no effect before any download was started; once the task has finished, it only changes
     * what isDownloadPaused returns.
     */
    public synchronized void toggleDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.toggleDownload();
        }
    }

    public synchronized boolean isDownloadPaused() {
        // False when no download task has been created.
        return mDownloadTask == null ? false : mDownloadTask.isPaused();
    }
}
