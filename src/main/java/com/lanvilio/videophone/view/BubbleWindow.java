/*
 * Shows a popup of text menu items above an anchor view. The constructor inflates the bubble
 * layout into a focusable PopupWindow. setStrings fills its container with one inflated item per
 * string, setClickLsnr then attaches listeners by position, and show measures the content and
 * places it relative to the anchor.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvilio.videophone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 气泡提示
 */

public class BubbleWindow {


    private Context mContext;
    private PopupWindow mBubbleWindow;
    private ViewGroup mMenuContainer;
    private List<String> mMenuTexts;
    private int popupWidth;
    private int popupHeight;


    public BubbleWindow(Context context) {
        mContext = context;
        mMenuTexts = new ArrayList<>();
        initBubbleWindow();
    }


    /**
     * Items are added in argument order, which setClickLsnr relies on to match listeners.
     */
    public BubbleWindow setStrings(String... strings) {
        mMenuTexts.clear();
        if (strings == null) {
            return this;
        }
        mMenuContainer.removeAllViews();
        for (String string : strings) {
            mMenuTexts.add(string);
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.bubble_window_menu, null);
            textView.setText(string);
            mMenuContainer.addView(textView);
        }

        return this;
    }

    /**
     * Ignored unless there is exactly one listener per string, so call it after setStrings.
     * Listener i goes to item i.
     */
    public BubbleWindow setClickLsnr(View.OnClickListener... onClickListeners) {
        if (onClickListeners == null || mMenuTexts.size() != onClickListeners.length) {
            return this;
        }

        for (int i = 0; i < mMenuContainer.getChildCount(); i++) {
            mMenuContainer.getChildAt(i).setOnClickListener(onClickListeners[i]);
        }
        return this;
    }

    public void show(View anchor) {
        if (anchor == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        View contentView = mBubbleWindow.getContentView();
        // Measuring with 0 (UNSPECIFIED) on both axes gives the content's natural size, which the
        // placement needs.
        contentView.measure(0, 0);
        popupWidth = contentView.getMeasuredWidth();
        popupHeight = contentView.getMeasuredHeight();
        // showAsDropDown places the popup below the anchor, so these offsets move it: x puts the
        // popup's right edge at the anchor's center, and y lifts it above the anchor. For an
        // anchor 200 wide and 100 high and a popup 300 by 80, the offsets are -200 and -180.
        mBubbleWindow.showAsDropDown(anchor, anchor.getMeasuredWidth() / 2 - popupWidth, -anchor.getHeight() - popupHeight);
    }

    public void dismiss() {
        mBubbleWindow.dismiss();
    }

    private void initBubbleWindow() {
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.bubble_window, null);
        mMenuContainer = (ViewGroup) layoutView.findViewById(R.id.content);
        mBubbleWindow = new PopupWindow(layoutView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, with a background drawable and outside touches enabled, so a touch outside
        // the popup closes it.
        mBubbleWindow.setFocusable(true);
        mBubbleWindow.setBackgroundDrawable(new BitmapDrawable());
        mBubbleWindow.setOutsideTouchable(true);
        mBubbleWindow.setTouchable(true);

        layoutView.measure(0, 0);
        popupWidth = layoutView.getMeasuredWidth();
        popupHeight = layoutView.getMeasuredHeight();
    }
}
