/*
 * Launch screen that gets the native layer ready and then sends the user on. Installs upgrading
 * from an old version first get storage permission, so AsynInitTask can move the old external
 * lanvilio folder into the native work directory. The task starts native init off the UI thread.
 * Its onPostExecute calls init, which routes at once if init is already done and otherwise waits
 * for onInitFinish as a registered listener. Routing goes to an ongoing call, MainActivity
 * (optionally with a joinmeeting link) or LoginActivity, and every route finishes this activity.
 */
package com.lanvilio.videophone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.NativeInit;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.videophone.base.StatusBarActivity;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.login.LoginActivity;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.main.NotifyManager;
import com.lanvilio.videophone.util.VersionManager;
import com.lanvilio.videophone.util.WebUriIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ylLogic.JavaInterface;

public class WaitingActivity extends StatusBarActivity implements NativeInit.NativeInitListener{
	private static final String TAG = "WaitingActivity";
	
	private ImageView mLogoView;
	/**
	 * Created on the UI thread and handed to NativeInit.startInit by the background task.
	 */
	private Handler mHandler;

	protected void onCreateCustom(Bundle savedInstanceState) {
		super.onCreateCustom(savedInstanceState);
		setContentView(R.layout.activity_waiting);
		mLogoView = (ImageView)findViewById(R.id.logo);
		mHandler = new Handler();
		applyPermission();
	}

	private void applyPermission() {
		int lastVersion = VersionManager.getInstance().getLastAppVersion();
		YLog.i(TAG, "applyPermission: lastVersion="+lastVersion);
		// Only a recorded version from 1 to 1441 takes the permission path. Version 1441 asks for
		// storage and later moves data, while 1442 or 0 goes straight to init without moving
		// anything.
		if (lastVersion > 0 && lastVersion <= 1441) {
			List<PermissionHelper.PermissionModel> permissions = new ArrayList<>();
			permissions.add(PermissionHelper.PermissionModelFactory.PERMISSION_MODE_STORAGE);
			getPermissionHelper().applyPermission(permissions);
		} else {
			new AsynInitTask().execute(false);
		}
	}

	/**
	 * Registers first, then routes here only if init has already finished; otherwise routing waits
	 * for onInitFinish.
	 */
	private void init() {
		NativeInit.registerListener(this);
		if (NativeInit.isInited()) {
			WebUriIntent webUriIntent = new WebUriIntent(getIntent());
			if (!TextUtils.isEmpty(webUriIntent.getScheme())) {
				if ("joinmeeting".equals(webUriIntent.getLastPathSegment())) {
					jumpToMain(webUriIntent);
				} else {
					mainProccess();
				}
			} else {
				mainProccess();
			}
		}
	}

	private void mainProccess() {
		// Unregisters so a later onInitFinish cannot route a second time.
		NativeInit.unregisterListener(this);
		CallManager cm = CallManager.getInstance();
		// An outgoing, incoming or active call takes priority over both main and login.
		if(cm.isOutgoing()||cm.isIncoming()||cm.isTalking()){
			jumpToCall();
			NotifyManager.getInstance().update(false);
		}
		else{
			boolean isCloudDisable = false;
			SettingsManager sm = SettingsManager.getInstance();
			CloudProfile cp = sm.getCloudProfile();
			if (cp != null && !cp.isEnabled) {
				isCloudDisable = true;
			}

			// Goes to main when login state is 2, login was skipped, or a stored cloud profile is
			// disabled; a null profile counts as enabled.
			if (2 == Constant.getLoginState()
					|| Constant.isSkipLogin.get()
					|| isCloudDisable) {
				jumpToMain(null);
			} else {
				jumpToLogin();
			}
		}
	}
	
	private void jumpToMain(final WebUriIntent webUriIntent){
		// Launching is posted to the UI thread so it works whichever thread calls it, and
		// finishing removes this screen from the back stack.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (webUriIntent == null) {
					MainActivity.launcher(WaitingActivity.this);
					finish();
				} else {
					MainActivity.launcher(WaitingActivity.this, webUriIntent);
					finish();
				}
			}
		});
	}

	private void jumpToLogin() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LoginActivity.launcher(WaitingActivity.this);
				finish();
			}
		});
	}
	
	private void jumpToCall(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(WaitingActivity.this, CallActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the listener so a destroyed activity is not called back.
		NativeInit.unregisterListener(this);
	}
	
	@Override
	public void onInitFinish() {
		WebUriIntent webUriIntent = new WebUriIntent(getIntent());
		if (!TextUtils.isEmpty(webUriIntent.getScheme())) {
			if ("joinmeeting".equals(webUriIntent.getLastPathSegment())) {
				jumpToMain(webUriIntent);
			} else {
				jumpToMain(null);
			}
		} else {
			boolean isCloudDisable = false;
			SettingsManager sm = SettingsManager.getInstance();
			CloudProfile cp = sm.getCloudProfile();
			if (cp != null && !cp.isEnabled) {
				isCloudDisable = true;
			}

			if (2 == Constant.getLoginState() || isCloudDisable) {
				jumpToMain(null);
			} else {
				jumpToLogin();
			}
		}
	}

	@Override
	public void onAfterApplyAllPermission() {
		super.onAfterApplyAllPermission();
		// true tells the task to move legacy data now that storage was granted.
		new AsynInitTask().execute(true);
	}

	private class AsynInitTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			YLog.i(TAG, "start AsynInitTask isMoveData=" + params[0]);
			// The move happens only when the external lanvilio folder exists; otherwise nothing is
			// copied.
			if (params[0]) {
				File srcDir = new File(Environment.getExternalStorageDirectory().getPath() + "/lanvilio");
				YLog.i(TAG, "doInBackground: srcDir.exists()="+srcDir.exists());
				if (srcDir.exists()) {
					FileUtils.moveDirectory(Environment.getExternalStorageDirectory().getPath() + "/lanvilio",
							JavaInterface.getInstance().getWorkDir());
				}
			}
			VersionManager.getInstance();
			NativeInit.startInit(mHandler);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Runs on the UI thread after doInBackground returns; init then either routes now or
			// waits for onInitFinish.
			MainApplication.initProjectDir(WaitingActivity.this);
			init();
		}
	}
}
