/*
 * Shows a message from a string resource in the yl_toast layout at the top centre with a vertical
 * offset. Since ENABLE_OVERRIDE_TOAST is false, the constructor always builds a system Toast with
 * that view; the PopupWindow branch, which needs an Activity, would place the view below the top
 * of the content area and close it after mDuration. cancel and show follow whichever of the two
 * was built.
 */
package com.lanvilio.videophone.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.videophone.R;

public class ToastWindow {

    // If set to true, a popup window replaces the system toast.
    // If set to false, the system toast is used.
    private static final boolean ENABLE_OVERRIDE_TOAST = false;

    private Toast mToast;
    private PopupWindow mWindow;

    /**
     * Set only on the popup branch, so cancel and show use it to tell whether mWindow or mToast
     * exists.
     */
    private Activity mActivity;
    private int mYOffset;
    /**
     * Used only by the popup branch; the Toast always uses LENGTH_LONG.
     */
    private long mDuration = 2000;

    private Context mContext;
    private int mResId;
    private View mView;

    public ToastWindow(Context context, int resId, long duration, int yOffset) {
        mContext = context;
        mResId = resId;
        mDuration = duration;
        mYOffset = yOffset;

        mView = LayoutInflater.from(mContext).inflate(R.layout.yl_toast, null);
        TextView tv = (TextView) mView.findViewById(R.id.textView);
        tv.setText(mResId);
        // An unspecified measure gives the view's natural size, which the popup branch needs for
        // its explicit width and height.
        mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (ENABLE_OVERRIDE_TOAST && context instanceof Activity) {
            mActivity = (Activity) context;
            mWindow = new PopupWindow(context);
            mWindow.setContentView(mView);
            mWindow.setWidth(mView.getMeasuredWidth());
            mWindow.setHeight(mView.getMeasuredHeight());
            mWindow.setOutsideTouchable(true);
            return;
        } else {
            mToast = new Toast(context);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(mView);
            mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
    }

    public void cancel() {
        if (mActivity != null) {
            try {
                mWindow.dismiss();
            } catch (Exception e) {
            }
        } else {
            mToast.cancel();
        }
    }

    public void show() {
        // Any exception while showing is caught and dropped, so show never throws to its caller.
        try {
            if (mActivity != null && !mActivity.isFinishing()) {
                View anchor = mActivity.getWindow().getDecorView()
                        .findViewById(android.R.id.content);
                int[] anchorLocation = new int[2];
                anchor.getLocationInWindow(anchorLocation);
                // y is the content area's top in the window plus the offset: a top of 72 and an
                // offset of 40 place the popup at 112.
                mWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                        anchorLocation[1] + mYOffset);

                // Closes the popup after mDuration milliseconds through the view's message queue.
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
