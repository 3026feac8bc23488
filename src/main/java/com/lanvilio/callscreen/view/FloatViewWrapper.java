package com.lanvilio.callscreen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvilio.base.util.OverlayWindowPermissionUtils;
import com.lanvilio.base.util.YLog;
import com.lanvilio.callscreen.TalkManager;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.CallSession;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.Utils;

/**
 * Small window over other apps that stays while a call runs without its call screen (CallActivity
 * stopped). It shows the call duration and can be dragged; a tap calls
 * TalkManager.onClickFloatWin, whose host hook opens the call screen again. Nothing is shown
 * without the overlay permission.
 */
public class FloatViewWrapper {
    private static final String TAG = "FloatViewWrapper";

    /**
     * True while the floating window is on screen.
     */
    public static boolean isShow = false;

    private static TextView sView;
    private static WindowManager.LayoutParams sParams;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            if (sView == null) {
                return;
            }
            // The window goes away by itself once the call is over.
            if (!CallManager.getInstance().isBusy()) {
                hide();
                return;
            }
            updateText();
            sHandler.postDelayed(this, 1000);
        }
    };

    private FloatViewWrapper() {
    }

    /**
     * Shows the window; does nothing when it is already shown or overlays are not allowed.
     */
    public static void show(final Context context) {
        if (sView != null) {
            return;
        }
        if (!OverlayWindowPermissionUtils.canOverlay(context)) {
            YLog.w(TAG, "show: no overlay permission");
            return;
        }
        final Context app = context.getApplicationContext();
        final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        TextView view = new TextView(app);
        int padding = DisplayUtils.dip2px(app, 12);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc2e7d32);
        bg.setCornerRadius(DisplayUtils.dip2px(app, 20));
        view.setBackground(bg);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.END;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = DisplayUtils.dip2px(app, 16);
        params.y = DisplayUtils.dip2px(app, 96);

        view.setOnTouchListener(new DragListener(app, wm));
        try {
            wm.addView(view, params);
        } catch (Exception e) {
            YLog.e(TAG, "show: " + e.getLocalizedMessage());
            return;
        }
        sView = view;
        sParams = params;
        isShow = true;
        updateText();
        sHandler.removeCallbacks(sTick);
        sHandler.postDelayed(sTick, 1000);
        YLog.i(TAG, "show");
    }

    public static void hide() {
        sHandler.removeCallbacks(sTick);
        if (sView != null) {
            YLog.i(TAG, "hide");
            try {
                WindowManager wm = (WindowManager) sView.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(sView);
            } catch (Exception e) {
                YLog.e(TAG, "hide: " + e.getLocalizedMessage());
            }
        }
        sView = null;
        sParams = null;
        isShow = false;
    }

    private static void updateText() {
        if (sView == null) {
            return;
        }
        CallSession session = CallManager.getInstance().getCurrentSession();
        if (session != null && session.establishTimeMills > 0) {
            int seconds = (int) ((System.currentTimeMillis() - session.establishTimeMills) / 1000);
            sView.setText(Utils.toDurationString(seconds));
        } else {
            sView.setText(R.string.cs_float_back_to_call);
        }
    }

    /**
     * Moves the window with the finger; a touch that does not move is a tap.
     */
    private static class DragListener implements View.OnTouchListener {
        private final Context mContext;
        private final WindowManager mWm;
        private final int mTouchSlop;
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean mMoved;

        DragListener(Context context, WindowManager wm) {
            mContext = context;
            mWm = wm;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sParams == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = sParams.x;
                    mStartY = sParams.y;
                    mMoved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (mMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        mMoved = true;
                        // Gravity END: x grows to the left.
                        sParams.x = mStartX - (int) dx;
                        sParams.y = mStartY + (int) dy;
                        try {
                            mWm.updateViewLayout(v, sParams);
                        } catch (Exception e) {
                            YLog.e(TAG, "move: " + e.getLocalizedMessage());
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mMoved) {
                        YLog.i(TAG, "click float window");
                        TalkManager.getInstance().onClickFloatWin(mContext);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
