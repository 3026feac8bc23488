/*
 * Hides the soft keyboard when a finger goes down outside every view that should keep it open. On
 * each ACTION_DOWN, if some view has focus, the visible tree under the content root is walked to
 * collect EditTexts and tagged views. Their on-screen bounds are then tested against the raw touch
 * point, and the keyboard is hidden only when none of them contains it.
 */
package com.lanvilio.videophone.main;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * @RefactorDemand 自动隐藏软键盘
 * 用于在手机上，当 EditText，隐藏或显示键盘
 * 点击非 EditText 区域，隐藏键盘
 * 不隐藏键盘的其他控件，需要 set v.setTag(AutoHideIMEActivity.TAG_IGNORE_HIDE_IME)
 *
 */
public class AutoHideIMEActivity extends FragmentActivity {

    public static final String TAG_IGNORE_HIDE_IME = "com.lanvilio.ignoreHideIme";

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is checked, so a drag or lift never hides the keyboard, and with no
        // focused view there is nothing to hide.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (null != v) {
                if (!isTouchedOnIgnoreIMEViews(ev)){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }

        }
        // The event is always passed on, hidden or not, so normal touch handling still happens.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchedOnIgnoreIMEViews(MotionEvent ev) {
        // Raw coordinates are screen-based, so each bound below is built from getLocationOnScreen.
        // For example, a 200x80 view at (40,300) contains x 40..239 and y 300..379.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        List<View> views = new ArrayList<>();
        getIgnoreIMEViews(findViewById(android.R.id.content), views);
        if(views.size() == 0){
            return false;
        }
        Rect rect =new Rect();
        int[] location = new int[2];
        for (View editText : views) {
            editText.getLocationOnScreen(location);
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + editText.getWidth();
            rect.bottom = rect.top + editText.getHeight();
            if(rect.contains(x,y)){
                return true;
            }
        }
        return false;
    }

    private void getIgnoreIMEViews(View target, List<View> views) {
        // An invisible or gone view prunes its whole subtree from the search.
        if(target.getVisibility() != View.VISIBLE){
            return;
        }
        // EditText is checked before ViewGroup and the tag last, so a tagged ViewGroup is only
        // searched, never collected itself.
        if(target instanceof EditText){
            views.add(target);
        }else if(target instanceof ViewGroup){
            ViewGroup group = (ViewGroup) target;
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                getIgnoreIMEViews(group.getChildAt(i), views);
            }
        }else if(TAG_IGNORE_HIDE_IME.equals(target.getTag())){
            views.add(target);
        }
    }
}
