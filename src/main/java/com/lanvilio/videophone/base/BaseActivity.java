/*
 * Base for the app's activities. When the native layer is not yet initialized it sends the user
 * back to WaitingActivity and closes every open activity; otherwise it caches the application's
 * LanvilioRuntime. It owns a PermissionHelper that receives both permission results and activity
 * results and reports back through onAfterApplyAllPermission and onClickCancel. It also shows a
 * blocking dialog when native reports an error, and can count live activities other than the call
 * screen.
 */
package com.lanvilio.videophone.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lanvilio.base.YlCompatActivity;
import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.NativeInit;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.WaitingActivity;
import com.lanvilio.videophone.base.core.LanvilioRuntime;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class BaseActivity extends YlCompatActivity implements NativeInit.NativeInitListener, PermissionHelper.OnApplyPermissionListener {
    private static final String TAG = "BaseActivity";
    public static final int RESULT_ERROR = -200;

    private PermissionHelper mPermissionHelper;
    private LanvilioRuntime mAppRuntime;

    @Override
    protected void println(String msg) {
        YLog.i(TAG, msg);

    }

    @Override
    public String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    protected void onCreateCustom(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removing the saved fragment state keeps the framework from recreating fragments from
            // a previous instance.
            savedInstanceState.remove("android:fragments");
            savedInstanceState.remove("android:support:fragments");
        }
        // 如果是平板，自动旋转
        if (Utils.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onCreateCustom(savedInstanceState);

        // Created before the init check so permission handling and result forwarding have a helper
        // even when the activity is about to be replaced.
        mPermissionHelper = new PermissionHelper(this);
        mPermissionHelper.setOnApplyPermissionListener(this);

        // Subclasses returning false from checkNativeInit skip this redirect, and WaitingActivity
        // is exempt because it performs the init. In the redirect branch mAppRuntime stays null
        // until getAppRuntime fetches it.
        if (checkNativeInit() && !NativeInit.isInited() && !(this instanceof WaitingActivity)) {
            YLog.e(TAG, "Native is not init, goto WaitingActivity");
            openActivity(WaitingActivity.class);
            finishAll();
        } else {
            MainApplication app = (MainApplication) getApplication();
            mAppRuntime = app.getAppRuntime();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same redirect for an existing instance receiving a new intent, where onCreateCustom does
        // not run again.
        if (checkNativeInit() && !NativeInit.isInited() && !(this instanceof WaitingActivity)) {
            YLog.e(TAG, "Native is not init, goto WaitingActivity");
            openActivity(WaitingActivity.class);
            finishAll();
        }
    }

    public LanvilioRuntime getAppRuntime() {
        // Lazy fallback for the redirect case, where onCreateCustom never cached the runtime.
        if (mAppRuntime == null) {
            MainApplication app = (MainApplication) getApplication();
            mAppRuntime = app.getAppRuntime();
        }
        return mAppRuntime;
    }

    /**
     * Hook: return false to let an activity open before native init.
     */
    protected boolean checkNativeInit() {
        return true;
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onNativeError(int errortype) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a visible activity shows the dialog; it cannot be cancelled and its only
                // button closes all activities.
                if (isVisible()) {
                    YDialog dialog = new YDialog(BaseActivity.this);
                    dialog.setMessage(R.string.port_is_occupied);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAll();
                        }
                    });
                    dialog.setNegativeButtonVisibility(View.GONE);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public PermissionHelper getPermissionHelper() {
        // Built on demand if missing, always with this activity as its listener.
        if (mPermissionHelper == null) {
            mPermissionHelper = new PermissionHelper(this);
            mPermissionHelper.setOnApplyPermissionListener(this);
        }
        return mPermissionHelper;
    }

    @Override
    public void onAfterApplyAllPermission() {

    }

    @Override
    public void onClickCancel() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cleared weak references are skipped, and the class match is exact, so a subclass of
     * CallActivity is counted. Example: MainActivity, CallActivity and one collected entry give 1.
     */
    public static int getActivityCountWithoutCallActivity() {
        // Counts the live activities in the stack, excluding CallActivity
        int count = 0;
        Iterator<String> iterator = mActivityStack.keySet().iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> weakReference = mActivityStack.get(iterator.next());
            if (weakReference != null && weakReference.get() != null) {
                Activity activity = weakReference.get();
                if (activity != null && !activity.getClass().equals(CallActivity.class)) {
                    count++;
                }
            }
        }
        return count;
    }

}
