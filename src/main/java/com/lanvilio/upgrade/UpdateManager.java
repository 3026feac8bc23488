/*
 * Checks a remote endpoint for a newer app version, downloads the package and hands it off for
 * installation, all through one process-wide instance. checkUpdate starts a CheckUpdateTask thread
 * that fetches JSON from the wrapper's update URL, stores any newer version as UpdateInfo in the
 * default SharedPreferences and reports through notifyUpdate to both the wrapper and the
 * registered listener. downloadUpdate later reads that stored info, and DownloadTask streams the
 * package to tmp.apk, checks its signature, renames it to update.apk and calls startInstall. The
 * preferences hold the shared state: last check time, skipped version and the serialized
 * UpdateInfo.
 */
package com.lanvilio.upgrade;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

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
import org.json.JSONException;
import org.json.JSONObject;
import com.lanvilio.base.util.AppUtil;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.videophone.util.NetworkUtils;

@SuppressWarnings("deprecation")
public class UpdateManager {
	/**
	 * Callbacks can arrive on worker threads: onCheckUpdateResult comes from CheckUpdateTask and
	 * onStartInstall from DownloadTask, while onStartCheck runs on the thread that called
	 * checkUpdate.
	 */
	public interface UpdateListener {
		abstract void onStartCheck(boolean isShowingDialog);
		abstract void onCheckUpdateResult(boolean fetched, UpdateInfo updateInfo, boolean isShowingDialog);
		abstract void onStartInstall(String apkPath);
	}
	
	private static final String TAG = UpdateManager.class.getSimpleName();
	
	/**
	 * Keys in the default SharedPreferences; every write uses commit(), so it finishes before the
	 * calling thread goes on.
	 */
	private static final String KEY_LAST_CHECK_UPDATE_TIME = "KEY_LAST_CHECK_UPDATE_TIME";
	private static final String KEY_SKIP_VERSION = "KEY_SKIP_VERSION";
	private static final String KEY_UPDATE_INFO = "KEY_UPDATE_INFO";
	
	/**
	 * JSON field names shared by the server response parsed in doCheck and by the stored form
	 * written by toJSONString.
	 */
	private static final String TAG_QUERY_TIME = "queryTime";
	private static final String TAG_VERSION_CODE = "versionCode";
	private static final String TAG_DOWNLOAD_URL = "downloadUrl";
	private static final String TAG_RELEASE_NOTE = "releaseNote";
	private static final String TAG_FORCE = "force";
	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds, for the check
	 * and the download requests.
	 */
	private static final int URL_TIMEOUT = 8000;
	
	/**
	 * Created lazily by getInstance under the class lock and never reset.
	 */
	private static UpdateManager sInstance;
    /**
     * Single listener: setUpdateListener replaces any earlier one, and null turns listener
     * callbacks off.
     */
    private UpdateListener mLsnr = null;
    
    private CheckUpdateTask mCheckUpdateTask;
    private DownloadTask mDownloadTask;
    /**
     * Whether the running check was started with isShowingDialog; notifyUpdate passes it on and
     * then resets it.
     */
    private boolean mPrompt;
    /**
     * When true, startInstall opens the installer itself; otherwise it hands the path to the
     * listener.
     */
    private boolean mAutoStartInstall;
    
    public static synchronized UpdateManager getInstance() {      
        if (null == sInstance) {           
        	sInstance = new UpdateManager();
        }      
        return sInstance;            
    }    
    
    public synchronized void setUpdateListener(UpdateListener lsnr) {
    	mLsnr = lsnr;
    }
    
    public static class UpdateInfo {
    	public String downloadUrl;
    	public String releaseNote;
    	public int versionCode;
    	public boolean force;
    	public long queryTime;
    	
    	/**
    	 * Returns null if building the JSON fails.
    	 */
    	public String toJSONString() {
    		try {
    			JSONObject obj = new JSONObject();
    			obj.put(TAG_QUERY_TIME, queryTime);
    			obj.put(TAG_VERSION_CODE, versionCode);
    			obj.put(TAG_DOWNLOAD_URL, downloadUrl);
    			obj.put(TAG_RELEASE_NOTE, releaseNote);
    			obj.put(TAG_FORCE, force);
    			return obj.toString();
    		} catch (JSONException e) {
    			UpdateWrapper.getInstance().printLog(TAG, "toJSONString exception:" + e.getLocalizedMessage());
    			e.printStackTrace();
    		}
    		return null;
    	}
    	
    	/**
    	 * queryTime, versionCode and force are read with getX, so a string missing any of them, or
    	 * not JSON at all, yields null; downloadUrl and releaseNote fall back to empty strings
    	 * when absent.
    	 */
    	public static UpdateInfo fromJSONString(String jsonString) {
    		if (TextUtils.isEmpty(jsonString)) return null;
    		try {
    			UpdateInfo inf = new UpdateInfo();
    			JSONObject obj = new JSONObject(jsonString);
    			inf.queryTime = obj.getLong(TAG_QUERY_TIME);
    			inf.downloadUrl = obj.optString(TAG_DOWNLOAD_URL);
    			inf.releaseNote = obj.optString(TAG_RELEASE_NOTE);
    			inf.versionCode = obj.getInt(TAG_VERSION_CODE);
    			inf.force = obj.getBoolean(TAG_FORCE);
    			return inf;
    		} catch (JSONException e) {
    			UpdateWrapper.getInstance().printLog(TAG, "toJSONString exception:" + e.getLocalizedMessage());
    			e.printStackTrace();
    		}
    		return null;
    	}
    }
    
    /**
     * This form never asks for the checking dialog, because it passes isShowingDialog as false.
     */
    public boolean checkUpdate(boolean force) {
    	return checkUpdate(force, false);
    }
    
    /**
     * Returns false when updates are disabled or a non-forced call falls inside the throttle
     * window, and true otherwise, including when a check already in flight is reused. Example:
     * with a duration of 3600000 ms and a last saved time 1000 ms ago, a non-forced call is
     * skipped, while a forced call ignores the window.
     */
    public synchronized boolean checkUpdate(boolean force, boolean isShowingDialog) {
    	if (!UpdateWrapper.getInstance().getEnableUpdate()) {
    		UpdateWrapper.getInstance().printLog(TAG, "UpdateManager disabled!!");
    		return false;
    	}
    	
    	UpdateWrapper.getInstance().printLog(TAG, "checkUpdate " + force);
    	
    	// The window starts only from times saved by doCheck, which saves one only when it finds a
    	// non-forced newer version, so checks that find nothing do not delay the next check.
    	if (!force) {
    		long now = System.currentTimeMillis();
    		if (now - getLastCheckTime() < UpdateWrapper.getInstance().getCheckUpdateDuration()) {
    			UpdateWrapper.getInstance().printLog(TAG, "checkUpdate was called once, skipped!");
    			return false;
    		}
    	}
    	
    	mPrompt = isShowingDialog;
    	
    	if (null != mLsnr) {
        	mLsnr.onStartCheck(isShowingDialog);
        }
    	
    	// A forced check stores 0, the same value read when nothing is stored, so a version the
    	// user skipped is reported again.
    	if (force) {
    		setSkipVersion(0);
    	}
    	
    	// Only one check thread runs at a time; a running one is reused, and because mPrompt was
    	// already updated above, its result goes out with this call's isShowingDialog.
    	if (mCheckUpdateTask == null || mCheckUpdateTask.isFinished()) {
    		mCheckUpdateTask = new CheckUpdateTask();
    		mCheckUpdateTask.start();
    	}
    	
    	return true;
    }
    
    private long getLastCheckTime() {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateWrapper.getInstance().getApp());
    	return pref.getLong(KEY_LAST_CHECK_UPDATE_TIME, 0);
    }
    
    private void saveLastCheckTime(long current) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateWrapper.getInstance().getApp());
    	pref.edit().putLong(KEY_LAST_CHECK_UPDATE_TIME, current).commit();
    }
    
    public static void init(Application app) {
    }
    
    /**
     * Returns 0 when nothing was stored.
     */
    private int getSkipVersion() {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateWrapper.getInstance().getApp());
    	return pref.getInt(KEY_SKIP_VERSION, 0);
    }
    
    public void setSkipVersion(int version) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateWrapper.getInstance().getApp());
    	pref.edit().putInt(KEY_SKIP_VERSION, version).commit();
    }
    
    /**
     * Returns null when no info is stored or the stored string cannot be parsed.
     */
    private UpdateInfo getUpdateInfo() {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateWrapper.getInstance().getApp());
    	return UpdateInfo.fromJSONString(pref.getString(KEY_UPDATE_INFO, ""));
    }
    
    /**
     * Passing null removes the stored info.
     */
    private void saveUpdateInfo(UpdateInfo info) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(UpdateWrapper.getInstance().getApp());
    	if (null != info) {
    		pref.edit().putString(KEY_UPDATE_INFO, info.toJSONString()).commit();
    	} else {
    		pref.edit().remove(KEY_UPDATE_INFO).commit();
    	}
    }
    
    /**
     * One-shot thread per check; mUpdateInfo stays null unless the server reports a version above
     * the installed one.
     */
    private class CheckUpdateTask extends Thread {
    	private boolean isFinished;
    	private UpdateInfo mUpdateInfo;
    	
		public CheckUpdateTask() {
			super(CheckUpdateTask.class.getSimpleName());
		}
		
		/**
		 * Joins the lines without separators, which JSON parsing tolerates; returns null on a read
		 * failure, which doCheck turns into an IOException.
		 */
		private String inputStreamToString(InputStream is) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
				StringBuilder sb = new StringBuilder();
			    String line = null;

			    while ((line = reader.readLine()) != null) sb.append(line);
			    return sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void run() {
			// doCheck runs without the manager lock; only delivery and the finished flag are under
			// it, so checkUpdate, holding the same lock, sees either an unfinished task or one
			// whose result has already gone out.
			boolean fetched = doCheck();
			synchronized(UpdateManager.this) {
				notifyUpdate(mUpdateInfo, fetched);
				isFinished = true;
			}
		}
		
		/**
		 * Returns true once a body was read and parsed, even when it is empty or names no newer
		 * version; any exception, including a missing versionCode or downloadUrl, resets
		 * mUpdateInfo to null and returns false.
		 */
		private boolean doCheck() {
			UpdateWrapper.getInstance().printLog(TAG, "CheckUpdateTask started");
			
			if (!NetworkUtils.isNetworkAvailable(UpdateWrapper.getInstance().getApp())) {
				UpdateWrapper.getInstance().printLog(TAG, "CheckUpdateTask no network");
				return false;
			}
			
			boolean fetched = false;
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, URL_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, URL_TIMEOUT);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpGet httpGet = new HttpGet(UpdateWrapper.getInstance().getAppUpdateUrl());
				HttpResponse response = httpClient.execute(httpGet);
				InputStream is = response.getEntity().getContent();
				String json = inputStreamToString(is);
				is.close();
				if (json == null) {
					throw new IOException("read update response failed");
				}
				
				UpdateWrapper.getInstance().printLog(TAG, "CheckUpdateTask get json:" + json);
				fetched = true;
				// An empty body counts as fetched with no update, so listeners get fetched true
				// with null info.
				if (!TextUtils.isEmpty(json)) {
				
					JSONObject obj = new JSONObject(json);
					int versionCode = obj.getInt(TAG_VERSION_CODE);
					int currentVersionCode = UpdateWrapper.getInstance().getAppVersionCode();
					// Example: a server versionCode of 57 against an installed 56 builds and
					// stores UpdateInfo; 56 or lower only logs that the app is current.
					if (versionCode > currentVersionCode) {
						mUpdateInfo = new UpdateInfo();
						mUpdateInfo.queryTime = System.currentTimeMillis();
						mUpdateInfo.downloadUrl = obj.getString(TAG_DOWNLOAD_URL);
						mUpdateInfo.versionCode = versionCode;
						mUpdateInfo.releaseNote = obj.optString(TAG_RELEASE_NOTE);
						// force defaults to false when absent; the saved form always includes it,
						// so fromJSONString can read it back.
						mUpdateInfo.force = obj.optBoolean(TAG_FORCE);
						saveUpdateInfo(mUpdateInfo);
						if (!mUpdateInfo.force) {//非强制升级才保存时间
							saveLastCheckTime(System.currentTimeMillis());
						}
						UpdateWrapper.getInstance().printLog(TAG, "found new version " + versionCode + " currentVersion " + currentVersionCode);
					} else {
						UpdateWrapper.getInstance().printLog(TAG, "current version is newest " + currentVersionCode);
					}
				}
			} catch (Exception e) {
				UpdateWrapper.getInstance().printLog(TAG, "http exception:" + e.getLocalizedMessage());
				e.printStackTrace();
				mUpdateInfo = null;
				fetched = false;
			}
			
			UpdateWrapper.getInstance().printLog(TAG, "CheckUpdateTask finished fetched:" + fetched);
			return fetched;
		}

		public boolean isFinished() {
			return isFinished;
		}
    }
    
    /**
     * Runs on the check thread. Drops the info when its version equals the skipped version or is
     * no longer above the installed one, so receivers see the same thing as no update; for
     * example, a skipped version 57 and an info version 57 give null. The wrapper is told first,
     * then the listener, with the same values.
     */
    private synchronized void notifyUpdate(UpdateInfo updateInfo, boolean fetched) {
    	if (updateInfo != null && (getSkipVersion() == updateInfo.versionCode
    			|| UpdateWrapper.getInstance().getAppVersionCode() >= updateInfo.versionCode)) {
    		UpdateWrapper.getInstance().printLog(TAG, "version is skipped " + updateInfo.versionCode);
    		updateInfo = null;
    	}
    	UpdateWrapper.getInstance().onCheckResult(fetched, updateInfo, mPrompt);
    	if (null != mLsnr) {
    		mLsnr.onCheckUpdateResult(fetched, updateInfo, mPrompt);
    	}
    	// Cleared so a later result is not treated as prompted unless checkUpdate sets it again.
    	mPrompt = false;
    }
    
    /**
     * UpdateUtil sets this to false so installs go through its listener.
     */
    public void setAutoStartInstall(boolean autoStartInstall) {
    	mAutoStartInstall = autoStartInstall;
    }
    
    /**
     * Called on the download thread once update.apk is in place. It re-reads the stored info: if
     * that still names a version above the installed one, the package is opened with the system
     * installer or passed to the listener; otherwise the app is already current, so leftover files
     * and stored info are removed.
     */
    private synchronized void startInstall() {
    	UpdateWrapper.getInstance().printLog(TAG, "startInstall");
    	
    	UpdateInfo info = getUpdateInfo();
    	if (info != null && UpdateWrapper.getInstance().getAppVersionCode() < info.versionCode) {
    		if (isUpdateFileExist()) {
    			String apkPath = getUpdateApkPath();
    			if (mAutoStartInstall) {
    				UpdateWrapper.getInstance().printLog(TAG, "send startInstall intent " + apkPath);
		    		Intent i = new Intent(Intent.ACTION_VIEW);
		    		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
		    		// Application context rather than an Activity.
		    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		i.setDataAndType(AppUtil.getShareUri(UpdateWrapper.getInstance().getApp(), new File(apkPath)),
		    				"application/vnd.android.package-archive");
		    		// Lets the installer read the file through the URI set as the intent data.
		    		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    		UpdateWrapper.getInstance().getApp().startActivity(i);
    			} else if (null != mLsnr) {
    				mLsnr.onStartInstall(apkPath);
    			}
    		} else {
    			UpdateWrapper.getInstance().printLog(TAG, "startInstall apk not found " + getUpdateApkPath());
    		}
    	} else {
    		UpdateWrapper.getInstance().printLog(TAG, "app has already update to new version, clear download files");
    		clearDownloadFiles();
    		saveUpdateInfo(null);
    	}
    }
    
    /**
     * update.apk appears only after a download is complete and its signature checked, so
     * isUpdateFileExist means a ready package; tmp.apk holds the partial download.
     */
    private String getUpdateApkPath() {
    	return UpdateWrapper.getInstance().getUpgradeCacheFileDir() + "/update.apk";
    }
    
    private String getTmpApkPath() {
    	return UpdateWrapper.getInstance().getUpgradeCacheFileDir() + "/tmp.apk";
    }
    
    private boolean isUpdateFileExist() {
    	File file = new File(getUpdateApkPath());
    	return file.exists();
    }
    
    /**
     * delete returns false for missing files, and that result is ignored.
     */
    public void clearDownloadFiles() {
    	UpdateWrapper.getInstance().printLog(TAG, "deleteDownloadFiles");
    	new File(getUpdateApkPath()).delete();
    	new File(getTmpApkPath()).delete();
    }
    
    /**
     * The mkdirs result is not checked; if the directory still does not exist, opening tmp.apk
     * throws and the download fails through its catch.
     */
    public void ensureDirectory() {
    	File file = new File(UpdateWrapper.getInstance().getUpgradeCacheFileDir());
    	if (!file.exists()) {
    		file.mkdirs();
    	}
    }
    
    /**
     * Downloads the version saved by the last successful check; does nothing while a download is
     * running or when the stored version is not above the installed one.
     */
    public void downloadUpdate() {
    	if (!UpdateWrapper.getInstance().getEnableUpdate()) {
    		UpdateWrapper.getInstance().printLog(TAG, "UpdateManager disabled!!");
    		return;
    	}
    	
    	UpdateWrapper.getInstance().printLog(TAG, "downloadUpdate");
    	
    	if (mDownloadTask == null || mDownloadTask.isFinished()) {
    		UpdateInfo info = getUpdateInfo();
    		if (info != null && UpdateWrapper.getInstance().getAppVersionCode() < info.versionCode) {
	    		mDownloadTask = new DownloadTask(info);
	    		mDownloadTask.start();
    		} else {
    			UpdateWrapper.getInstance().printLog(TAG, "no update found, won't download");
    		}
    	}
    }
    
    /**
     * mPaused is flipped from another thread by toggleDownload and polled in the copy loop; when
     * mExit is set, the copy stops and no result callback runs.
     */
    private class DownloadTask extends Thread {
    	private UpdateInfo mUpdateInfo;
    	private boolean isFinished;
    	private boolean mExit;
    	private boolean mPaused;
    	
		public DownloadTask(UpdateInfo updateInfo) {
			super(DownloadTask.class.getSimpleName());
			mUpdateInfo = updateInfo;
		}
		
		@Override
		public void run() {
			doDownload();
			// Set on every path out of doDownload, so downloadUpdate can then start a new task.
			isFinished = true;
		}
		
		/**
		 * Forwards progress as a whole percentage from 0 to 100.
		 */
		public void onProgress(int progress) {
			UpdateWrapper.getInstance().printLog(TAG, "onProgress " + progress);
			UpdateWrapper.getInstance().onProgress(progress);
		}
		
		private void onDownloadSuccess() {
			UpdateWrapper.getInstance().onDownloadSuccess();
		}
		
		private void onDownloadFailed() {
			UpdateWrapper.getInstance().onDownloadFailed();
		}
		
		/**
		 * Each failure path reports onDownloadFailed once and returns; success reports
		 * onDownloadSuccess before startInstall.
		 */
		private void doDownload() {
			UpdateWrapper.getInstance().printLog(TAG, "DownloadTask started version " + mUpdateInfo.versionCode);
			
			if (!NetworkUtils.isNetworkAvailable(UpdateWrapper.getInstance().getApp())) {
				UpdateWrapper.getInstance().printLog(TAG, "DownloadTask no network");
				onDownloadFailed();
				return;
			}
			
			if (TextUtils.isEmpty(mUpdateInfo.downloadUrl)) {
				UpdateWrapper.getInstance().printLog(TAG, "DownloadTask downloadUrl empty");
				onDownloadFailed();
				return;
			}
			
			InputStream istream = null;
			FileOutputStream output = null;
			try {
				// Deletes both old files first so a stale update.apk is never taken for the new
				// one.
				clearDownloadFiles();
				
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, URL_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, URL_TIMEOUT);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpGet httpGet = new HttpGet(mUpdateInfo.downloadUrl);
				HttpResponse response = httpClient.execute(httpGet);
				// Any status other than 200 fails the download without reading the body.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					UpdateWrapper.getInstance().printLog(TAG, "DownloadTask http status " + response.getStatusLine().getStatusCode());
					onDownloadFailed();
					return;
				}
				
	    		istream = response.getEntity().getContent();
	    		ensureDirectory();
	    		
	    		output = new FileOutputStream(getTmpApkPath());
	
	    		int bufferSize = 5*1024;
	    		byte[] buffer = new byte[bufferSize];
	    		int length = 0;
	    		// getContentLength is negative when the server sends no length; progress then
	    		// stays 0 and the completeness check below is skipped.
	    		long totalSize = response.getEntity().getContentLength();
	    		long writenSize = 0;
	    		int lastProgress = 0;
	    		UpdateWrapper.getInstance().printLog(TAG, "file size " + totalSize);
	    		
	    		onProgress(0);
	    		while((length = istream.read(buffer)) != -1) {
	    			if (mExit) break;
	    			// While paused the thread sleeps in one-second steps; toggleDownload
	    			// interrupts it so a resume takes effect at once, and the exception is ignored
	    			// so the loop rechecks mPaused. A chunk read before pausing is written after
	    			// resuming.
	    			while (mPaused) {
	    				try {
	    					sleep(1000);
	    				} catch (Exception e) {
	    				}
	    			}
	    			
	    			output.write(buffer, 0, length);
	    			writenSize += length;
	    			
	    			// Example: 2560 of 10240 bytes gives 25.
	    			int progress = totalSize > 0 ? (int) (writenSize * 100 / totalSize) : 0;
	    			// Reports only when the percentage changes, so at most once per percent.
	    			if (lastProgress != progress) {
		    			onProgress(progress);
		    			lastProgress = progress;
	    			}
	    		}
	    		
	    		// Closed here so tmp.apk is fully written before the rename; the finally block
	    		// closes both again quietly.
	    		output.close();
	    		istream.close();
	    		
	    		if (mExit) {
	    			UpdateWrapper.getInstance().printLog(TAG, "DownloadTask exit while downloading");
					return;
	    		}

	    		// A body shorter than the announced length fails; with an unknown length any size
	    		// is accepted.
	    		if (totalSize > 0 && writenSize < totalSize) {
	    			UpdateWrapper.getInstance().printLog(TAG, "DownloadTask incomplete " + writenSize + "/" + totalSize);
	    			onDownloadFailed();
	    			return;
	    		}

	    		UpdateWrapper.getInstance().printLog(TAG, "DownloadTask download finish");
	    		
	        	File file = new File(getTmpApkPath());
	        	File newFile = new File(getUpdateApkPath());
	        	
	        	// The package must be signed like the running app; a rejected package stays as
	        	// tmp.apk until the next clearDownloadFiles.
	        	if (!AppUtil.isSignedAsApp(UpdateWrapper.getInstance().getApp(), file.getPath())) {
	        		UpdateWrapper.getInstance().printLog(TAG, "DownloadTask package not signed as this app");
	        		onDownloadFailed();
	        	} else if (file.renameTo(newFile)) {
	        		onDownloadSuccess();
		    		startInstall();
	        	} else {
	        		UpdateWrapper.getInstance().printLog(TAG, "DownloadTask rename failed");
	        		onDownloadFailed();
	        	}
			} catch (Exception e) {
				UpdateWrapper.getInstance().printLog(TAG, "http exception:" + e.getLocalizedMessage());
				e.printStackTrace();
				onDownloadFailed();
			} finally {
				FileUtils.closeSilently(output);
				FileUtils.closeSilently(istream);
			}
			UpdateWrapper.getInstance().printLog(TAG, "DownloadTask finished");
		}
		
		public boolean isFinished() {
			return isFinished;
		}
		
		/**
		 * The interrupt wakes the thread from its pause sleep so the new state is seen at once.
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
     * No effect before any download was started.
     */
    public synchronized void toggleDownload() {
    	if (null != mDownloadTask) mDownloadTask.toggleDownload();
    }
    
    public synchronized boolean isDownloadPaused() {
    	if (null != mDownloadTask) {
    		return mDownloadTask.isPaused();
    	}
    	return false;
    }
}
