package com.lanvilio.callscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanvilio.base.YlCompatActivity;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.view.FloatViewWrapper;
import com.lanvilio.common.CallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screen. It is started with FLAG_ACTIVITY_NEW_TASK and no extras (CallUtils, the host's
 * float-window and notification hooks, WaitingActivity, MainActivity) and builds its screen from
 * the state of CallManager: MainCallFragment shows the ringing, outgoing, talking or end screen
 * and finishes this activity when the end screen times out.
 * <p>
 * Fragments opened over the call (the host's invite screens) register key listeners here; the
 * last registered gets a key first.
 */
public class CallActivity extends YlCompatActivity {
    private static final String TAG = "CallActivity";

    /**
     * True from onCreate until onDestroy of a call screen.
     */
    private static volatile boolean sShowing = false;

    private final List<View.OnKeyListener> mKeyListeners = new ArrayList<>();
    private boolean mOnSaveInstanceState = false;

    public static boolean isShowing() {
        return sShowing;
    }

    @Override
    protected void println(String msg) {
        YLog.i(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeatureNoTitle();
        super.onCreate(savedInstanceState);
        YLog.i(TAG, "onCreate busy:" + CallManager.getInstance().isBusy());
        sShowing = true;
        // A call screen now exists for this call, so returning to the app brings it back.
        UiCache.instance().needLoad.set(false);
        FloatViewWrapper.hide();

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(MainCallFragment.class.getSimpleName());
        if (f == null) {
            fm.beginTransaction()
                    .replace(android.R.id.content, new MainCallFragment(),
                            MainCallFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        TalkManager.getInstance().postTalkEvent(ExternalInterface.EVENT_CALL_SCREEN_CREATE, null);
    }

    private void supportRequestWindowFeatureNoTitle() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            YLog.w(TAG, "requestWindowFeature " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOnSaveInstanceState = false;
        FloatViewWrapper.hide();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mOnSaveInstanceState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving a live call keeps a floating window that brings the call screen back.
        if (!isFinishing() && CallManager.getInstance().isBusy()
                && TalkManager.getCfg().isFloatWindowEnable()) {
            FloatViewWrapper.show(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLog.i(TAG, "onDestroy finishing:" + isFinishing());
        sShowing = false;
        mKeyListeners.clear();
        if (!CallManager.getInstance().isBusy()) {
            FloatViewWrapper.hide();
            UiCache.instance().resetCall();
        }
    }

    /**
     * True between onSaveInstanceState and the next onResume: fragment transactions that are not
     * allowed to lose state must wait.
     */
    public boolean isOnSaveInstanceState() {
        return mOnSaveInstanceState;
    }

    public void registerKeyListener(View.OnKeyListener listener) {
        if (listener != null && !mKeyListeners.contains(listener)) {
            mKeyListeners.add(listener);
        }
    }

    public void unregisterKeyListener(View.OnKeyListener listener) {
        mKeyListeners.remove(listener);
    }

    /**
     * The host's hook (ExternalInterface.onKey) comes first, then the registered listeners from the
     * last registered to the first; the first that returns true consumes the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focus = getCurrentFocus();
        View v = focus != null ? focus : getWindow().getDecorView();
        if (TalkManager.getInstance().onKey(v, event.getKeyCode(), event)) {
            return true;
        }
        List<View.OnKeyListener> listeners = new ArrayList<>(mKeyListeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).onKey(v, event.getKeyCode(), event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Back during a call leaves the call running and shows the host's screens (with the floating
     * window); with no call it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (CallManager.getInstance().isBusy()) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }
}
