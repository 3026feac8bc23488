/*
 * Gathers diagnostics and uploads them as a feedback package in three chained asynchronous steps:
 * logs and configuration are zipped, then the upload cache directory is zipped to a file under the
 * root path, and that file is posted over HTTP. Each step starts only from the previous step's
 * onZipOver callback, so the order is fixed. Every exit path, success or failure, deletes the
 * upload cache directory, and the two upload outcomes also delete the package and show a toast.
 */
package com.lanvilio.videophone.main;

import android.content.Context;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.debug.YLCrashHelper;
import com.lanvilio.videophone.settings.FeedBackUtil;
import com.lanvilio.videophone.util.HttpClientUtil;
import com.lanvilio.videophone.util.ZipUtil;

import java.io.File;

public class FeedBackManager {
    private static final String TAG = "FeedBackManager";
    /**
     * Lazily created by the synchronized getInstance; the public constructor still allows separate
     * instances to be made.
     */
    private static FeedBackManager mInstance;

    public FeedBackManager() {
    }

    public static synchronized FeedBackManager getInstance() {
        if (mInstance == null) {
            mInstance = new FeedBackManager();
        }
        return mInstance;
    }

    public void uploadZip(final Context context, final  String type) {
        // These three calls run before any zip task starts, so whatever the mkdir and
        // writeDeviceInfoToFile place on disk exists before zipping begins.
        YLCrashHelper.setUiCrashState(false);
        FileUtils.mkdir(Constant.PATH_UPLOAD_CACHE);
        FeedBackUtil.writeDeviceInfoToFile(context);
        // 1，打包日志
        ZipUtil.ZipTask zipTask = new ZipUtil.ZipTask(new ZipUtil.ZipEvent() {
            @Override
            public void onZipOver() {
                // The package name comes from ZipUtil for this context and type with an empty
                // third argument; the path is built only after the first zip succeeds, so a
                // first-step failure has no package to delete.
                String feedZipPath = Constant.LANVILIO_ROOT + "/" + ZipUtil.getUploadZipFileName(context, type, "");
                // 2 打包上传的文件
                ZipUtil.ZipTask zipTask = new ZipUtil.ZipTask(new ZipUtil.ZipEvent() {
                    @Override
                    public void onZipOver() {
                        // 3 上传文件
                        new HttpClientUtil.HttpClientUploadTask(context, new HttpClientUtil.HttpClientUploadEvent() {
                            // Progress is ignored; only the final upload outcome is acted on.
                            @Override
                            public void onUploadUpdate(int progress) {

                            }

                            @Override
                            public void onUploadOver() {
                                ToastUtil.toast(context, R.string.feedback_commit_success_tip);
                                FileUtils.delete(new File(feedZipPath));
                                FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));
                            }

                            @Override
                            public void onUploadFail() {
                                ToastUtil.toast(context, R.string.feedback_commit_fail_tip);
                                FileUtils.delete(new File(feedZipPath));
                                FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));
                            }
                        }).execute("https://issues.feedback.example/upload", feedZipPath, type);
                    }

                    @Override
                    public void onZipFail() {
                        // A zip failure removes the cache directory but shows no toast, unlike the
                        // upload outcomes.
                        YLog.d(TAG, "upload cache zip failure!");
                        FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));
                    }
                });
                zipTask.execute(Constant.PATH_UPLOAD_CACHE, feedZipPath);
            }

            @Override
            public void onZipFail() {
                YLog.d(TAG, "Log zip failure!");
                FileUtils.delete(new File(Constant.PATH_UPLOAD_CACHE));
            }
        });
        // Receives the logcat, config and native log paths plus the zip cache path; the nested
        // tasks above run only if this task reports onZipOver.
        zipTask.execute(Constant.LANVILIO_LOGCAT_LOG_PATH, Constant.LANVILIO_CONFIG_PATH, Constant.LANVILIO_NATIVE_LOG_PATH, Constant.LANVILIO_ZIP_CACHE);
    }

}
