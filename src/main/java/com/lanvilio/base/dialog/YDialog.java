package com.lanvilio.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvilio.base.R;

/**
 * Message box with a positive and a negative button, built on a plain Dialog with the
 * bs_dialog_ydialog layout. The setters return this so they can be chained. A button tap calls its
 * listener (if any) with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses the
 * dialog, like AlertDialog. The buttons read "OK" and "Cancel" until other texts are set.
 */
public class YDialog {
    private static final float WIDTH_RATIO = 0.8f;

    private final Dialog mDialog;
    private final TextView mTvMessage;
    private final TextView mBtnPositive;
    private final TextView mBtnNegative;
    private final View mButtonDivider;

    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public YDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_dialog_ydialog, null);
        mTvMessage = (TextView) view.findViewById(R.id.bs_ydialog_message);
        mBtnPositive = (TextView) view.findViewById(R.id.bs_ydialog_positive);
        mBtnNegative = (TextView) view.findViewById(R.id.bs_ydialog_negative);
        mButtonDivider = view.findViewById(R.id.bs_ydialog_button_divider);
        mBtnPositive.setText(R.string.bs_ok);
        mBtnNegative.setText(R.string.bs_cancel);
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
        mDialog.setContentView(view);

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * WIDTH_RATIO);
            window.setAttributes(lp);
        }
    }

    public YDialog setMessage(int resId) {
        mTvMessage.setText(resId);
        return this;
    }

    public YDialog setMessage(CharSequence message) {
        mTvMessage.setText(message);
        return this;
    }

    public YDialog setMessageGravity(int gravity) {
        mTvMessage.setGravity(gravity);
        return this;
    }

    /**
     * E.g. LinkMovementMethod, so clickable spans in the message react to taps.
     */
    public YDialog setMovementMethod(MovementMethod movement) {
        mTvMessage.setMovementMethod(movement);
        return this;
    }

    /**
     * false: neither Back nor a tap outside closes the dialog, only its buttons do.
     */
    public YDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public YDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public YDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBtnPositive.setText(textId);
        mPositiveListener = listener;
        return this;
    }

    public YDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBtnPositive.setText(text);
        mPositiveListener = listener;
        return this;
    }

    public YDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public YDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mBtnNegative.setText(textId);
        mNegativeListener = listener;
        return this;
    }

    /**
     * color is a color value (not a resource id).
     */
    public YDialog setPositiveButtonColor(int color) {
        mBtnPositive.setTextColor(color);
        return this;
    }

    /**
     * View.GONE leaves the positive button alone, with the divider between the two hidden too.
     */
    public YDialog setNegativeButtonVisibility(int visibility) {
        mBtnNegative.setVisibility(visibility);
        if (mButtonDivider != null) {
            mButtonDivider.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public void show() {
        mDialog.show();
    }

    /**
     * Safe to call when the dialog is not showing.
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
