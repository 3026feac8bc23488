/*
 * Lets the user download an update package from a path typed into a text field and hand it to the
 * system package installer. A click on the confirm view reads the field, shows a loading dialog
 * and calls downLoad, which starts an HttpClientUtil download task with the path plus the target
 * directory and file taken from Constant. The isDownLoading flag and mDialog are shared between
 * the click handler and the two download callbacks, and both callbacks dismiss the dialog and
 * clear the flag. On success the file is opened with an ACTION_VIEW intent, and the app process
 * then ends itself.
 */
package com.lanvilio.videophone.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanvilio.videophone.util.DialogUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.TitleBarActivity;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.util.HttpClientUtil;
import com.lanvilio.videophone.view.ClearEditText;

import java.io.File;

public class TranslateUpdateActivity extends TitleBarActivity implements View.OnClickListener {

    private static final String TAG = "TranslateUpdateActivity";

    private ClearEditText mEtTranslateUrl;
    private TextView mTvConfirm;

    private Dialog mDialog;
    /**
     * Set when a download starts and cleared only in onDownloadOver or onDownloadFail; while it is
     * set, a further confirm click just shows the "updating" toast.
     */
    private boolean isDownLoading = false;

    /**
     * Launches this screen from any activity; no extras are put on the intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, TranslateUpdateActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreateCustom(Bundle savedInstanceState) {
        super.onCreateCustom(savedInstanceState);
        setContentView(R.layout.activity_translate_update);
        initToolBar();
        initView();
    }

    private void initToolBar() {
        setTitleBarText(1, R.string.about);
        setTitleBarVisibility(2, View.INVISIBLE);
        setTitle(R.string.update_translate);
    }

    private void initView() {
        mEtTranslateUrl = findViewById(R.id.et_translate_url);
        // The prefilled value is a relative path, not a full URL; whatever the field holds is
        // passed unchanged as the url argument of the download task.
        mEtTranslateUrl.setText("/Example_VCM_Android_Translate_Update.apk");

        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause keep each analytics page visit paired with the
        // resume/pause cycle under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void downLoad(String url) {
        if (isDownLoading) {
            ToastUtil.toast(this, R.string.updating);
            return;
        }
        isDownLoading = true;
        // The three execute arguments are the source url, the target directory and the target file
        // path, in that order; the callback below receives the result.
        new HttpClientUtil.HttpClientDownloadTask(TranslateUpdateActivity.this, new HttpClientUtil.HttpClientDownloadEvent() {
            @Override
            public void onDownloadOver(String path) {

                if (mDialog != null) {
                    mDialog.dismiss();
                }
                isDownLoading = false;

                // A null or empty path counts as failure even though the task reported completion,
                // so no install intent is built.
                if (TextUtils.isEmpty(path)) {
                    ToastUtil.toast(TranslateUpdateActivity.this, R.string.download_update_failure);
                    return;
                } else {
                    ToastUtil.toast(TranslateUpdateActivity.this, R.string.download_update_success);
                }

                File file = new File(path);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri apkUri = FileProvider.getUriForFile(TranslateUpdateActivity.this, "com.lanvilio.videophone.provider", file);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // Below API 24 the raw file URI is used; setFlags replaces any earlier flags,
                    // so this is the only flag on that path.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
                // The process is ended right after the installer is launched, so nothing after
                // this line runs and no activity state survives.
                android.os.Process.killProcess(android.os.Process.myPid());

            }

            @Override
            public void onDownloadFail() {

                // The failure path mirrors the success path's cleanup, so the dialog and flag are
                // reset whichever callback fires.
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                isDownLoading = false;

                ToastUtil.toast(TranslateUpdateActivity.this, R.string.download_update_failure);
            }
        }).execute(url, Constant.PATH_TRANSLATE_UPDATE_DIR, Constant.PATH_TRANSLATE_UPDATE_APK);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_confirm) {
            String url = mEtTranslateUrl.getText().toString();
            // An empty field stops here with a toast, so neither the dialog nor the download is
            // started.
            if (TextUtils.isEmpty(url)) {
                ToastUtil.toast(this, R.string.toast_url_empty_tip);
                return;
            } else {
                // The dialog is created before downLoad so the callbacks have one to dismiss.
                mDialog = DialogUtils.createLoadingDialog(this, null);
                mDialog.show();
                downLoad(url);
            }
        }
    }
}
