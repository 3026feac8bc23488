/*
 * Wraps a non-cancelable AlertDialog with a custom layout that shows the release note of an
 * UpdateInfo and two button views of its own. Callers fill the text with setUpdateInfo, attach
 * listeners for the OK and cancel views, then call show. Either button reports to its listener
 * with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses the dialog. A button
 * whose setter was never called has no click handler and does nothing when tapped.
 */
package com.lanvilio.videophone.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvilio.videophone.R;

public class UpdateDialog {
    private AlertDialog mDialog;
    private TextView mReleaseNoteText;
    private View mCancelButn;
    private View mOkButn;

    public UpdateDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.update_dialog, null);
        mReleaseNoteText = (TextView) view.findViewById(R.id.releaseNote);
        mCancelButn = view.findViewById(R.id.butnCancel);
        mOkButn = view.findViewById(R.id.butnOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside taps do not close it, so the dialog ends only through one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setView(view);
        mDialog = builder.create();
    }

    public void setUpdateInfo(UpdateManager.UpdateInfo info) {
        // A null info leaves whatever text the layout already holds.
        if (info != null) {
            mReleaseNoteText.setText(info.releaseNote);
        }
    }

    public void setPositiveButtonListener(final DialogInterface.OnClickListener onClickListener) {
        mOkButn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the callback returns, with or without a listener.
                if (onClickListener != null) {
                    onClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                mDialog.dismiss();
            }
        });
    }

    public void setNegativeButtonListener(final DialogInterface.OnClickListener onClickListener) {
        mCancelButn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
    }

}
