/*
 * Shows a non-cancelable dialog with a release note, OK and Cancel buttons, and a notice that is
 * visible only while a mobile network is in use. show refreshes the notice and registers the
 * dialog with NetworkNotifier for IP changes, so each change rechecks the network type. dismiss
 * unregisters it again. Callers supply the button handlers: the cancel handler also dismisses the
 * dialog, while the OK handler leaves closing to the caller.
 */
package com.lanvilio.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.lanvilio.videophone.util.NetworkUtils;

public class UpdateDialog implements NetworkNotifier.IpAddressChangeListener {
    private AlertDialog mDialog;
    private TextView mReleaseNoteText;
    private View mOkButn;
    private View mCancelButn;
    private TextView mNotifyText;
    private Context mContext;

    public UpdateDialog(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        mReleaseNoteText = (TextView) view.findViewById(R.id.releaseNote);
        mCancelButn = view.findViewById(R.id.butnCancel);
        mOkButn = view.findViewById(R.id.butnOk);
        mNotifyText = (TextView) view.findViewById(R.id.net_notify);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(view);
        mDialog = builder.create();
    }

    /**
     * A null info leaves the previous release note text in place.
     */
    public void setUpdateInfo(UpdateManager.UpdateInfo updateInfo) {
        if (updateInfo != null) {
            mReleaseNoteText.setText(updateInfo.releaseNote);
        }
    }

    /**
     * The callback gets the AlertDialog and BUTTON_POSITIVE, as a standard dialog button would;
     * the dialog stays open unless the callback closes it.
     */
    public void setPositiveButtonListener(final DialogInterface.OnClickListener onClickListener) {
        mOkButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setNegativeButtonListener(final DialogInterface.OnClickListener onClickListener) {
        // Passing null hides the cancel button, leaving OK as the only button.
        if (onClickListener == null) {
            mCancelButn.setVisibility(View.GONE);
        } else {
            mCancelButn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickListener != null) {
                        onClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                }
            });
        }
    }

    public void show() {
        checkNeedShowNotifyText();
        // The dialog is registered only while it is shown; dismiss removes it so the shared
        // notifier stops calling into this dialog.
        NetworkNotifier.getInstance().registerIpListener(this);
        mDialog.show();
    }

    public void dismiss() {
        NetworkNotifier.getInstance().unregisterIpListener(this);
        mDialog.dismiss();
    }

    @Override
    public void onIpAddressChanged(String newIp) {
        checkNeedShowNotifyText();
    }

    private void checkNeedShowNotifyText() {
        if (NetworkUtils.isUsingMobileNetwork(mContext)) {
            mNotifyText.setVisibility(View.VISIBLE);
        } else {
            mNotifyText.setVisibility(View.GONE);
        }
    }
}
