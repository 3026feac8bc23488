/*
 * Shows a short message, from a string resource or plain text, centred on screen and shifted
 * vertically by a given offset. Each constructor inflates the shared layout, sets its text,
 * measures it and builds a toast to hold it. show() and cancel() branch on whether an activity is
 * held: with one, a popup window is placed over the activity's content and dismissed after the
 * stored duration; without one, the toast is shown or cancelled.
 */
package com.lanvilio.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.base.R;
import com.lanvilio.base.util.AppUtil;

public class ToastWindow {
    private static final boolean ENABLE_OVERRIDE_TOAST = false;
    private final Context mContext;
    private int mResId;
    private long mDuration = 2 * 1000;
    private Activity mActivity;
    private View mView;
    private PopupWindow mWindow;
    private Toast mToast;
    private int mYOffset;

    public ToastWindow(Context context, int resId, long duration, int yOffset) {
        mContext = context;
        mResId = resId;
        mDuration = duration;
        mYOffset = yOffset;

        mView = LayoutInflater.from(mContext).inflate(R.layout.bs_yl_toast, null);
        ((TextView) mView.findViewById(R.id.textView)).setText(mResId);
        // Unspecified measure specs let the detached view take its natural size before anything
        // displays it.
        mView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        boolean isActivity = mContext instanceof Activity;
        // In the background the platform's plain text toast is used; in the foreground the toast
        // carries the inflated layout instead.
        if (AppUtil.isBackground(context)) {
            mToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        } else {
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(mView);
        }
        // The offset moves the toast from screen centre, so a yOffset of 100 places it 100 pixels
        // below centre.
        mToast.setGravity(Gravity.CENTER, 0, yOffset);
    }

    public ToastWindow(Context context, String text, long duration, int yOffset) {
        mContext = context;
        mDuration = duration;
        mYOffset = yOffset;

        mView = LayoutInflater.from(mContext).inflate(R.layout.bs_yl_toast, null);
        ((TextView) mView.findViewById(R.id.textView)).setText(text);
        mView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        boolean isActivity = mContext instanceof Activity;
        if (AppUtil.isBackground(context)) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(mView);
        }
        mToast.setGravity(Gravity.CENTER, 0, yOffset);
    }

    public void cancel() {
        // Undoes whichever display path show() took; any failure while dismissing the popup is
        // ignored.
        if (null != mActivity) {
            try {
                mWindow.dismiss();
            } catch (Exception e) {
            }
        } else {
            mToast.cancel();
        }
    }

    public void show() {
        // Exceptions raised while showing are swallowed, so a failed show leaves nothing on screen
        // and reports nothing.
        try {
            if (null != mActivity && !mActivity.isFinishing()) {
                View rootView = mActivity.getWindow().getDecorView()
                        .findViewById(android.R.id.content);
                int[] pos = new int[2];
                // pos[1] is the content area's top within the window, so a top of 72 with an
                // offset of 100 gives a y of 172.
                rootView.getLocationInWindow(pos);

                mWindow.showAtLocation(rootView, Gravity.CENTER, 0, pos[1] + mYOffset);

                // The delayed cancel() runs on the view's handler mDuration milliseconds later and
                // dismisses the popup.
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                }, mDuration);
            } else {
                mToast.show();
            }
        } catch (Exception e) {
        }
    }
}
