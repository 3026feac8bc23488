/*
 * Connects the update manager to an Activity's UI: it registers itself as the manager's listener
 * with auto-install off, and turns the manager's callbacks, which can arrive on worker threads,
 * into Handler messages so dialogs are built on the thread that created it. A check result shows
 * an update dialog whose buttons start the download or, for a forced update, exit the app.
 * Installs are launched with startActivityForResult, and onActivityResult deletes the downloaded
 * files afterwards.
 */
package com.lanvilio.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanvilio.base.util.AppUtil;

import java.io.File;

public class UpdateUtil implements UpdateManager.UpdateListener, Handler.Callback{
	private static final String TAG = "UpdateUtil";
	/**
	 * Request code linking the installer launch in onStartInstall to onActivityResult.
	 */
	private static final int REQ_INSTALL = 100;
	private static final int MSG_CHECKING_UPDATE = 106;
	private static final int MSG_UPDATE = 200;
	
	private Activity mContext;
	private UpdateDialog mUpdateDialog;
	private CheckUpdateDialog mCheckUpdateDialog;
	private Handler mHandler;
	
	/**
	 * Handler(Callback) binds to the current thread's Looper, so this must run on a thread that
	 * has one; it also replaces any earlier listener on the manager.
	 */
	public UpdateUtil(Activity context) {
		mContext = context;
		mHandler = new Handler(this);
		UpdateManager.getInstance().setUpdateListener(this);
		UpdateManager.getInstance().setAutoStartInstall(false);
	}
	
	/**
	 * Uses the one-argument form, which passes isShowingDialog as false, so these calls never show
	 * the checking dialog.
	 */
	public void checkUpdate(boolean force) {
		UpdateManager.getInstance().checkUpdate(force);
	}
	
	/**
	 * Clearing mContext makes later callbacks return early; pending messages are dropped and open
	 * dialogs dismissed.
	 */
	public void onDestory() {
		mContext = null;
		mHandler.removeMessages(MSG_UPDATE);
		mHandler.removeMessages(MSG_CHECKING_UPDATE);
		if (mCheckUpdateDialog != null) {
			mCheckUpdateDialog.dismiss();
			mCheckUpdateDialog = null;
		}
		if (mUpdateDialog != null) {
			mUpdateDialog.dismiss();
			mUpdateDialog = null;
		}
	}
	
	private void createCheckUpdateDialog() {
		if (mContext == null) return;
		// Any earlier checking dialog is dismissed and replaced.
		if (mCheckUpdateDialog != null) {
			mCheckUpdateDialog.dismiss();
			mCheckUpdateDialog = null;
		}
		mCheckUpdateDialog = new CheckUpdateDialog(mContext);
		mCheckUpdateDialog.show();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE:
			// arg2 carries fetched and arg1 isShowingDialog, as packed in onCheckUpdateResult.
			createUpdateDialog(msg.arg2 == 1, (UpdateManager.UpdateInfo) msg.obj, msg.arg1 == 1);
			break;
		case MSG_CHECKING_UPDATE:
			createCheckUpdateDialog();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * A fetched result with info replaces the checking dialog with the update dialog, which is
	 * reused across calls; a fetched result without info, or a failed fetch, only updates the
	 * checking dialog, and only when the check asked for it.
	 */
	protected void createUpdateDialog(boolean fetched, final UpdateManager.UpdateInfo updateInfo, boolean isShowingDialog) {
		if (null == mContext) return;
		if (fetched) {//fetched
			if (updateInfo != null) {
				if (mCheckUpdateDialog != null) {
					mCheckUpdateDialog.dismiss();
					mCheckUpdateDialog = null;
				}
				
				if (null == mUpdateDialog) {
					mUpdateDialog = new UpdateDialog(mContext);
				}
				
		    	mUpdateDialog.setPositiveButtonListener(new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			UpdateManager.getInstance().downloadUpdate();
		    			// A forced update keeps the dialog open after the download starts.
		    			if (!updateInfo.force) dialog.dismiss();
		    		}
		    	});
		    	
		    	if (updateInfo.force) {
		    		mUpdateDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    			// Declining a forced update closes the app.
			    			UpdateWrapper.getInstance().exitApp();
			    		}
			    	});
		    	} else {
		    		mUpdateDialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    		}
			    	});
		    	}
		    	
		    	mUpdateDialog.setUpdateInfo(updateInfo);
		    	mUpdateDialog.show();
			} else {
				if (isShowingDialog && mCheckUpdateDialog != null) {
					mCheckUpdateDialog.setNoNewVersion();
				}
			}
		} else if (isShowingDialog && mCheckUpdateDialog != null) {
			mCheckUpdateDialog.setCheckFailed();
		}
	}
	
	@Override
	public void onStartCheck(boolean isShowingDialog) {
		if (isShowingDialog) mHandler.sendEmptyMessage(MSG_CHECKING_UPDATE);
	}

	@Override
	public void onCheckUpdateResult(boolean fetched, UpdateManager.UpdateInfo updateInfo,
			boolean isShowingDialog) {
		Message message = Message.obtain();
		message.what = MSG_UPDATE;
		message.obj = updateInfo;
		message.arg1 = isShowingDialog ? 1 : 0;
		message.arg2 = fetched ? 1 : 0;
		mHandler.sendMessage(message);
	}

	@Override
	public void onStartInstall(String apkPath) {
		if (null == mContext) return;
		UpdateWrapper.getInstance().printLog(TAG, "onStartInstall " + apkPath);
		Intent intent =new Intent(Intent.ACTION_VIEW); 
		intent.setDataAndType(AppUtil.getShareUri(mContext, new File(apkPath)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Runs on the calling thread, which for installs is the download thread.
		mContext.startActivityForResult(intent, REQ_INSTALL);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UpdateWrapper.getInstance().printLog(TAG, "onActivityResult requestCode:" + requestCode
				+ " resultCode:" + resultCode);
		if (requestCode == REQ_INSTALL) {
			// Every result code clears the files, whether or not the install went ahead.
			UpdateManager.getInstance().clearDownloadFiles();
		}
	};
}
