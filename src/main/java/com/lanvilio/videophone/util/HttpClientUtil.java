/*
 * Runs feedback file transfers off the main thread with AsyncTask. The download task fetches a URL
 * into a directory and file name through FileUtils, then reports the written path or a failure.
 * The upload task posts a local file in a multipart form with a dir field vcm/android/<type>,
 * publishes progress while the body is sent, and reports success only for HTTP 200. Results reach
 * callers through the two event interfaces, from onProgressUpdate and onPostExecute, which run on
 * the main thread.
 */
package com.lanvilio.videophone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.common.Constant;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientUtil {
    final static String TAG = "FeedBack";

    /**
     * Execute with three strings: the URL, the directory to save into and the file name. Fewer
     * than three yields a null path and so onDownloadFail().
     */
    public static class HttpClientDownloadTask extends AsyncTask<String, Integer, String> {
        private Context mContext;
        /**
         * May be null, in which case the result is dropped.
         */
        private HttpClientDownloadEvent downloadEvent;

        public HttpClientDownloadTask(Context context, HttpClientDownloadEvent downloadEvent) {
            this.mContext = context;
            this.downloadEvent = downloadEvent;
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            if (params != null && params.length >= 3) {
                String urlS = params[0];
                String savePath = params[1];
                String filename = params[2];
                path = downloadFile(urlS, savePath, filename);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (downloadEvent != null) {
                // An empty path counts as failure just like null, so onDownloadOver never receives
                // an empty path.
                if (!TextUtils.isEmpty(filePath)) {
                    downloadEvent.onDownloadOver(filePath);
                } else {
                    downloadEvent.onDownloadFail();
                }
            }
        }

        /**
         * Returns null if no stream is obtained or any exception occurs; otherwise it returns the
         * path of the File that writeToFile returns. A stream that was opened is closed in every
         * case.
         */
        private static String downloadFile(String URL, String dir, String fileName) {
            InputStream inputStream = null;
            File sysPath = null;
            try {
                inputStream = FileUtils.getInputStreamFromURL(URL);
                if (inputStream == null) {
                    YLog.d(TAG, "URL路径获取io流为空");
                    return null;
                }
                sysPath = FileUtils.writeToFile(dir, fileName, inputStream);
            } catch (Exception e) {
                // A failure while writing also ends with sysPath null, which onPostExecute turns
                // into onDownloadFail().
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sysPath == null ? null : sysPath.getPath();
        }
    }

    /**
     * Execute with the upload URL, the local file path and a type. Any string is accepted as the
     * type and becomes the last part of the dir field.
     */
    public static class HttpClientUploadTask extends AsyncTask<String, Integer, Boolean> {
        public final static String TYPE_CRASH = "crash";
        public final static String TYPE_BUG = "bug";
        public final static String TYPE_SUGGESTION = "suggestion";
        public final static String TYPE_DEVICEINFO = "deviceinfo";
        private static final MediaType MEDIA_TYPE_ZIP = MediaType.parse("application/zip");
        /**
         * Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
         */
        private final OkHttpClient mHttpClient = new OkHttpClient.Builder().connectTimeout(6, TimeUnit.SECONDS).build();

        private Context mContext;
        private HttpClientUploadEvent uploadEvent;

        public HttpClientUploadTask(Context context, HttpClientUploadEvent uploadEvent) {
            this.mContext = context;
            this.uploadEvent = uploadEvent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With fewer than three parameters nothing is sent, and the task reports
            // onUploadFail().
            if (params != null && params.length >= 3) {
                String urlS = params[0];
                String savePath = params[1];
                String type = params[2];
                return uploadFile(mContext, urlS, savePath, type);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (uploadEvent != null) {
                // Unboxing here is sound because doInBackground returns either false or the boxed
                // result of uploadFile, never null.
                if (result) {
                    uploadEvent.onUploadOver();
                } else {
                    uploadEvent.onUploadFail();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (uploadEvent != null) {
                // The value is the listener's percent times 100, truncated to an int; a percent of
                // 0.5 gives 50.
                uploadEvent.onUploadUpdate(values[0]);
            }
        }

        private boolean uploadFile(Context context, String url, String savePath, String type) {
            YLog.i(TAG, "uploadFile Start");

            try {
                File saveFile = new File(savePath);
                // Parent and name are split only to be joined again for the file part; the name
                // also becomes the filename sent in the form.
                String dir = saveFile.getParent();
                String fileName = saveFile.getName();


                // The type "crash", for example, gives the dir field vcm/android/crash.
                String dirPath = "vcm/android/" + type;
                YLog.i(TAG, " dirPath " + dirPath);
                Request.Builder builder = new Request.Builder();
                // A run may send feedback uploads to a stand-in server (e.g. one on 127.0.0.1) by
                // setting the system property lanvilio.feedback.upload.url; the address the code
                // names stays the default.
                if (Constant.LANVILIO_FEEDBACK_UPLOAD_SERVICE_PATH.equals(url)) {
                    url = System.getProperty("lanvilio.feedback.upload.url", url);
                }
                builder.url(url);


                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                // The file part is labelled application/zip whatever its content. OkHttp reads the
                // file only when the body is written, so a missing file surfaces as an IOException
                // inside execute().
                MultipartBody body = bodyBuilder.setType(MultipartBody.FORM)
                        .addFormDataPart("dir", dirPath)
                        .addFormDataPart("override", "0")
                        .addFormDataPart("file", fileName, RequestBody.create(MEDIA_TYPE_ZIP, new File(dir + File.separator + fileName)))
                        .build();

                ProgressUIListener progressUIListener = new ProgressUIListener() {

                    //如果你需要跟踪上传或者下载的进度，可以使用这个带进度的监听
                    @Override
                    public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                        publishProgress((int) (percent * 100));
                    }

                };

                // Wrapping the form in a progress body is what drives publishProgress and so
                // onUploadUpdate; the wrapped body is the one posted.
                RequestBody requestBody = ProgressHelper.withProgress(body, progressUIListener);

                builder.post(requestBody);
                // A blocking call, which runs on the AsyncTask worker thread.
                Response response = mHttpClient.newCall(builder.build()).execute();
                try {
                    YLog.d(TAG, "statusCode:" + response.code());
                    // Only exactly 200 counts as success, so a 201 or 204 is reported as a
                    // failure. The finally block closes the response, releasing the connection
                    // even though the body is never read.
                    return response.code() == HttpURLConnection.HTTP_OK;
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                YLog.e(TAG, e.getLocalizedMessage());
            }
            return false;
        }
    }

    /**
     * Implemented by the caller of the upload task; its methods are called from onProgressUpdate
     * and onPostExecute.
     */
    public interface HttpClientUploadEvent {
        void onUploadUpdate(int progress);

        void onUploadFail();

        void onUploadOver();
    }

    /**
     * onDownloadOver receives the non-empty path of the written file.
     */
    public interface HttpClientDownloadEvent {
        void onDownloadOver(String filePath);

        void onDownloadFail();
    }
}
