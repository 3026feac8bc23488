/*
 * Builds a loading dialog. It inflates the loading layout, starts the animated drawable on its
 * image, and shows the message or hides the text view. The layout is placed in a Dialog with the
 * loading style, filling the window. The two-argument overload makes the dialog cancelable. The
 * dialog is returned unshown, so the caller must call show() and later dismiss it.
 */
package com.lanvilio.videophone.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilio.videophone.R;

public class DialogUtils {
    public static Dialog createLoadingDialog(Context context, String message, boolean cancelable) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        // The drawable is cast to Animatable and started before the dialog is created, so the
        // spinner is already running when it appears; a drawable that is not Animatable would
        // throw.
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.image);
        // 加载动画
        spaceshipImage.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_dialog_loading));
        ((Animatable) spaceshipImage.getDrawable()).start();
        TextView tipTextView = (TextView) v.findViewById(R.id.tv_tip);// 提示文字
        // 设置加载信息
        if (TextUtils.isEmpty(message)) {
            // A null or empty message hides the text view entirely, so only the spinner shows.
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(message);
        }
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        // With cancelable false, neither the back key nor a touch outside closes the dialog; code
        // must call dismiss().
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    public static Dialog createLoadingDialog(Context context, String message) {
        return createLoadingDialog(context, message, true);
    }
}
