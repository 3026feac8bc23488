/*
 * Settings screen that gathers the logcat and native logs into a zip and hands it to an email app
 * as an attachment. A tap on the send view starts emailLog, which shows a blocking wait dialog,
 * runs ZipUtil.ZipTask, and on completion builds a SendUtil.EmailInfo with a dated subject and
 * body. The dialog and its message view are kept in fields so repeated sends reuse one dialog
 * instead of inflating a new one; page analytics are reported between onResume and onPause.
 */
package com.lanvilio.videophone.settings;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.base.util.AppUtil;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.util.SendUtil;
import com.lanvilio.videophone.util.TimeUtils;
import com.lanvilio.videophone.util.ZipUtil;

import java.io.File;
import java.util.Date;

public class FeedBackFragment extends SettingBaseFragment implements View.OnClickListener {

    public static final String TAG = "FeeBackFragment";

    private TextView            mTvSend;
    private Resources           mResource;
    /**
     * Created lazily by waitingDialog() and kept across sends; both zip callbacks dismiss it.
     */
    private AlertDialog         waitingDialog;
    private TextView            waitingMessageText;

    @Override
    protected int getLayoutResID() {
        return R.layout.setting_feedback_layout_main;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initToolBar();
        mResource = getActivity().getResources();
        mTvSend = (TextView) view.findViewById(R.id.send_log);
        mTvSend.setOnClickListener(this);
    }

    private void initToolBar() {
        mDelegate.setTitle(R.string.setting_diagnosis);
        // Hides the base class save view, since this screen has nothing to save.
        mTvSave.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_log:
                emailLog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onEvent(mActivity, "showFeedBackSetting");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    public void emailLog() {
        waitingDialog();
        if (waitingMessageText != null) {
            waitingMessageText.setText(mResource.getString(R.string.zip_start));
        }
        // The zip goes into the upload cache, which every start removes (initProjectDir); it is
        // created first, as the feedback and crash uploads do.
        FileUtils.mkdir(Constant.PATH_UPLOAD_CACHE);
        new ZipUtil.ZipTask(new ZipUtil.ZipEvent() {
            @Override
            public void onZipOver() {
                // The dialog is dismissed before the isAdded check so it is closed even when the
                // fragment was detached while zipping.
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                // Once detached, getActivity() would return null and getResources() would throw,
                // so the email step is skipped.
                if (!isAdded()) {
                    return;
                }
                // One timestamp feeds both the date in the subject and the date plus time in the
                // body, so they always agree.
                long timestamp = new Date().getTime();
                String strDate = TimeUtils.getDate(timestamp);
                String strTime = TimeUtils.getTime(timestamp);
                SendUtil.EmailInfo emainInfo = new SendUtil.EmailInfo();
                emainInfo.setReciver(new String[] { "feedback@mail.example" });
                // The attachment is LANVILIO_ZIP_CACHE, which is the same path passed last to the
                // zip task below.
                emainInfo.setAccessory(AppUtil.getShareUri(getActivity(), new File(Constant.LANVILIO_ZIP_CACHE)));
                emainInfo.setSbuject(getResources().getString(R.string.service_email_default_subject) + strDate);
                emainInfo.setBodyContent(getResources().getString(R.string.service_email_default_content, strDate + " "
                        + strTime));
                emainInfo.setType("application/octet-stream");
                SendUtil.emailZip(getActivity(), emainInfo);
            }

            @Override
            public void onZipFail() {
                // On failure no email is sent; the user only sees the dialog close.
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
            }
        }).execute(
                new String[] { Constant.LANVILIO_LOGCAT_LOG_PATH, Constant.LANVILIO_NATIVE_LOG_PATH,
                        Constant.LANVILIO_ZIP_CACHE });
    }

    /**
     * Inflates and shows the dialog on the first call, capturing its message view for emailLog;
     * later calls only re-show the existing dialog if it is hidden. It is made non-cancelable so
     * back cannot close it while zipping.
     */
    public void waitingDialog() {
        if (waitingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.home_waiting_model,
                    null);
            waitingMessageText = (TextView) dialogView.findViewById(R.id.dialog_msg);
            builder.setView(dialogView);
            waitingDialog = builder.show();
            waitingDialog.setCancelable(false);
        } else {
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }
    }
}
