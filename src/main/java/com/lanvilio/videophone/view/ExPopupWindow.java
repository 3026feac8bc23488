/*
 * Popup that closes itself when its anchor stops being shown. showAsDropDown refuses to open for
 * an anchor that is not shown, then hooks a layout listener on the anchor's root view, and each
 * layout pass there re-checks the anchor and dismisses if needed. dismiss unhooks the listener and
 * forgets the root, so the listener lives only while a drop-down opened through this override is
 * up.
 */
package com.lanvilio.videophone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanvilio.base.util.YLog;

public class ExPopupWindow extends PopupWindow {
    private static final String TAG = ExPopupWindow.class.getSimpleName();

    /**
     * Both are set by showAsDropDown; dismiss clears the root but keeps the anchor reference.
     */
    private ViewGroup  mAnchorViewParent;
    private View       mAnchorView;

    public ExPopupWindow() {
    }

    public ExPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExPopupWindow(Context context) {
        super(context);
    }

    public ExPopupWindow(int width, int height) {
        super(width, height);
    }

    public ExPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public ExPopupWindow(View contentView) {
        super(contentView);
    }

    public ExPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        mAnchorView = anchor;
        YLog.i(TAG, "showAsDropDown AnchorView isShown:" + mAnchorView.isShown());

        if(mAnchorView == null || !mAnchorView.isShown()) {
            return;
        }

        // The root view is observed so that layout passes of the whole window, not only of the
        // anchor, trigger the visibility check.
        mAnchorViewParent = (ViewGroup)anchor.getRootView();
        mAnchorViewParent.addOnLayoutChangeListener(onLayoutChangeListener);

        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The null check makes a repeated dismiss, or one with no prior show through this class,
        // skip the unhooking.
        if(mAnchorViewParent != null) {
            mAnchorViewParent.removeOnLayoutChangeListener(onLayoutChangeListener);
            mAnchorViewParent = null;

            YLog.i(TAG, "removeOnLayoutChangeListener");
        }
    }

    // dismisses the popup once the anchor view is no longer shown
    View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            YLog.i(TAG, "AnchorView isShown:" + mAnchorView.isShown());
            // dismiss here also removes this listener, so it stops firing once the popup closes.
            if(mAnchorView == null || !mAnchorView.isShown()) {
                dismiss();
            }
        }
    };
}
