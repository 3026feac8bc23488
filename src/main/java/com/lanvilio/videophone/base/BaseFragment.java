/*
 * Fragment base that caches the app's LanvilioRuntime and manages a single loading dialog, shown
 * right away or after a delay through a Handler message. showLoadingDelay queues
 * MSG_LOADING_DIALOG, and handleMessage turns it into a non-cancelable showLoading. dismissLoading
 * both removes any queued message and hides the dialog.
 */
package com.lanvilio.videophone.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.lanvilio.base.YlCompatFragment;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.base.core.LanvilioRuntime;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.util.DialogUtils;

public abstract class BaseFragment<D> extends YlCompatFragment<D> implements Handler.Callback{
	private static final String TAG = "YlCompatFragment";
	private static final int MSG_LOADING_DIALOG = 202;

	protected Handler mHandler = new Handler(this);
	private Dialog mDialogLoading;

	private LanvilioRuntime mAppRuntime;

	@Override
	protected void println(String msg) {
		YLog.i(TAG, " " + msg);
	}

	@Override
	protected void onAttachActivity(Activity activity) {
		super.onAttachActivity(activity);

		try {
			MainApplication app = (MainApplication) activity.getApplication();
			mAppRuntime = app.getAppRuntime();
		} catch (ClassCastException e) {
			// Rethrows with a message naming this fragment class when the application is not a
			// MainApplication.
			throw new ClassCastException("activity must implements delegate of " + getClass().toString());
		}
	}

	public LanvilioRuntime getAppRuntime() {
		if (mAppRuntime == null) {
			MainApplication app = MainApplication.getInstance();
			mAppRuntime = app.getAppRuntime();
		}
		return mAppRuntime;
	}

	public void showLoading() {
		showLoading(true);
	}

	public void showLoading(boolean cancelable) {
		if (!getUserVisibleHint()) {
			return;
		}
		
		// The dialog is built once, so cancelable only takes effect on the first call. After a
		// delayed show creates it non-cancelable, a later showLoading(true) reuses that same
		// dialog.
		if (mDialogLoading == null) {
			mDialogLoading = DialogUtils.createLoadingDialog(getActivity(), null, cancelable);
		}
		if (!mDialogLoading.isShowing() && isAdded()) {
			println("showLoading");
			mDialogLoading.show();
		}
	}

	public void dismissLoading() {
		// Removing the pending message first keeps a delayed show from appearing after dismissal.
		mHandler.removeMessages(MSG_LOADING_DIALOG);
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			println("dismissLoading");
			mDialogLoading.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoading();
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.what == MSG_LOADING_DIALOG) {
			showLoading(false);
		}
		// Every message counts as handled.
		return true;
	}

	public void showLoadingDelay() {
		showLoadingDelay(500);
	}

	public void showLoadingDelay(long time) {
		mHandler.removeMessages(MSG_LOADING_DIALOG);
		mHandler.sendEmptyMessageDelayed(MSG_LOADING_DIALOG, time);		
	}
	
	

}
