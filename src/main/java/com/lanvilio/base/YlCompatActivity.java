package com.lanvilio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.util.AutoHideIMEHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens.
 * <p>
 * onCreate only calls {@link #onCreateCustom(Bundle)}, and the base onCreateCustom is what runs
 * FragmentActivity.onCreate. A subclass therefore does its work before the super call when it
 * must happen before the framework restores the saved state (window flags, dropping saved
 * fragments), and after it for everything else (setContentView, views).
 * <p>
 * Every live screen is kept in {@link #mActivityStack} (weakly, keyed by toString()) so
 * {@link #finishAll()} can close the whole app. Taps outside a text field hide the soft keyboard
 * through {@link #mAutoHideIMEHelper}.
 */
public class YlCompatActivity extends FragmentActivity {
    private static final String TAG = "YlCompatActivity";

    /**
     * Live activities in creation order; only touched on the main thread.
     */
    protected static final Map<String, WeakReference<Activity>> mActivityStack = new LinkedHashMap<>();

    protected AutoHideIMEHelper mAutoHideIMEHelper;

    private String mStackKey;
    private boolean mVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreateCustom(savedInstanceState);
    }

    protected void onCreateCustom(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStackKey = toString();
        mActivityStack.put(mStackKey, new WeakReference<Activity>(this));
        mAutoHideIMEHelper = new AutoHideIMEHelper(this);
        mAutoHideIMEHelper.setEnabled(true);
        println("onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
    }

    @Override
    protected void onStop() {
        mVisible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        println("onDestroy");
        if (mStackKey != null) {
            mActivityStack.remove(mStackKey);
        }
        super.onDestroy();
    }

    /**
     * True between onStart and onStop, i.e. while the screen can be seen and may show dialogs.
     */
    public boolean isVisible() {
        return mVisible && !isFinishing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoHideIMEHelper != null) {
            mAutoHideIMEHelper.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Finishes every activity still in the stack.
     */
    public static void finishAll() {
        List<WeakReference<Activity>> refs = new ArrayList<>(mActivityStack.values());
        for (WeakReference<Activity> ref : refs) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void closeInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Log line of this screen; subclasses choose the tag and level.
     */
    protected void println(String msg) {
        YLog.d(TAG, getClass().getSimpleName() + " " + msg);
    }
}
