/*
 * Hides the soft keyboard and clears focus when the user touches outside text fields. The hosting
 * activity forwards its touch events to dispatchTouchEvent(). Depending on the dismiss type, the
 * hide runs directly on ACTION_DOWN or on a single tap detected by a GestureDetector. Before
 * hiding, it walks the visible view tree for EditTexts, tagged views and views with ignored ids,
 * and it skips the hide if the touch's screen point falls inside any of them. Nothing happens
 * until setEnabled(true).
 */
package com.lanvilio.videophone.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 键盘自动隐藏类
 */
public class AutoHideIMEHelper {
	/**
	 * 用于标识不需要处理键盘隐藏的View
	 */
	public static final String TAG_IGNORE_HIDE_IME = "com.lanvilio.ignoreHideIme";

	/**
	 * 触发键盘隐藏的类型：点击弹起的时候
	 */
	public static final int DISMISS_TYPE_CLICK = 0;
	/**
	 * 触发键盘隐藏的类型：点击按下的时候
	 */
	public static final int DISMISS_TYPE_TOUCH_DOWN = 1;

	private Activity mActivity;
	private GestureDetector mGestureDetector;

	private int mDismissType = DISMISS_TYPE_CLICK;
	private HashSet<Integer> mIgnoredViewIds = new HashSet<>();
	/**
	 * Off by default, so forwarded events are ignored until setEnabled(true).
	 */
	private boolean mEnabled = false;

	private GestureDetector.OnGestureListener mGestureLsnr = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// dispatchTouchEvent discards the detector's result, so returning false has no effect
			// on event delivery.
			if( mDismissType == DISMISS_TYPE_CLICK)
				adjustInput(e);

			return false;
		}
	};

	public AutoHideIMEHelper(Activity activity) {
		mActivity = activity;
		// The detector uses mGestureLsnr, so single taps reach adjustInput only in click mode. The
		// ignore set then starts with the framework ids for copy, cut, paste and select-all.
		mGestureDetector = new GestureDetector(mActivity, mGestureLsnr);

		// 添加了未禁用的id
		mIgnoredViewIds.add(android.R.id.copy);
		mIgnoredViewIds.add(android.R.id.cut);
		mIgnoredViewIds.add(android.R.id.paste);
		mIgnoredViewIds.add(android.R.id.selectAll);
	}

	/**
	 * 设置是否启用自动隐藏输入法的功能
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * 设置触发键盘隐藏的触发点
	 * @param value
	 */
	public void setDismissInputType(int value) {
		mDismissType = value;
	}

	/**
	 * 添加不需要处理键盘隐藏的id
	 * @param ids
	 */
	public void addIgnoreViewId(int ids) {
		mIgnoredViewIds.add(ids);
	}

	private void adjustInput(MotionEvent e) {
		View view = mActivity.getCurrentFocus();
		// Without a focused view there is no window token to hide from and no focus to clear.
		if (view == null || isTouchedOnIgnoreIMEViews(e))
			return;

		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		view.clearFocus();
	}

	public void dispatchTouchEvent(MotionEvent event) {
		if (!mEnabled)
			return;

		// In touch-down mode a down event hides at once, and every other event goes to the
		// detector, whose tap handler does nothing in that mode. In click mode every event feeds
		// the detector.
		if (mDismissType == DISMISS_TYPE_TOUCH_DOWN && event.getAction() == MotionEvent.ACTION_DOWN) {
			adjustInput(event);
		} else {
			mGestureDetector.onTouchEvent(event);
		}
	}

	private boolean isTouchedOnIgnoreIMEViews(MotionEvent e) {
		// Raw coordinates are relative to the screen, matching the getLocationOnScreen values
		// compared below.
		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		// 当所点击的控件包含在一个未禁用的view中时
		List<View> ignoredIMEViews = new ArrayList<>();
		// The whole tree is walked again on every qualifying touch, so the cost grows with the
		// number of views.
		getIgnoreIMEViews(mActivity.getWindow().getDecorView(), ignoredIMEViews);
		if (ignoredIMEViews.size() == 0)
			return false;
		Rect rect = new Rect();
		int[] view_xy = new int[2];
		for (View view : ignoredIMEViews) {
			view.getLocationOnScreen(view_xy);
			rect.left = view_xy[0];
			rect.top = view_xy[1];
			rect.right = rect.left + view.getWidth();
			rect.bottom = rect.top + view.getHeight();
			// Rect.contains treats the right and bottom edges as outside; a view at x 0 with width
			// 100 covers x 0 to 99.
			if (rect.contains(x, y)){
				return true;
			}
		}
		return false;
	}

	private void getIgnoreIMEViews(View view, List<View> result) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;

		// Subclasses of EditText match too.
		if (view instanceof EditText) {
			result.add(view);
		} else if (view instanceof ViewGroup) {
			// A ViewGroup is always descended into and never added itself, so the ignore tag and
			// ignored ids take effect only on leaf views.
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int index = 0; index < count; index++) {
				getIgnoreIMEViews(group.getChildAt(index), result);
			}
		} else if (TAG_IGNORE_HIDE_IME.equals(view.getTag())) {
			result.add(view);
		} else if (mIgnoredViewIds.contains(view.getId())) {
			result.add(view);
		}
	}
}
