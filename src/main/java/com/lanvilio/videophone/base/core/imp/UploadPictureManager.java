/*
 * Turns picked images into local files and reports them to observers. reqGetUploadPicturePathList
 * runs on the thread pool and checks each Uri's extension through getRealFilePath. It then either
 * re-encodes the image with the private compressImage or copies its bytes unchanged, adding one
 * FeedBackUploadListItem per written file. Its finish sends the list under
 * UploadPictureObserver.ACTION_GET_COPY_IMAGE. The public compressImage instead rewrites existing
 * files in place and reports to an ImageCompressEvent. Both encoders share the same decode,
 * sample, rotate and JPEG steps.
 */
package com.lanvilio.videophone.base.core.imp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.base.core.BusinessManager;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.common.wrapper.FeedBackUploadListItem;
import com.lanvilio.videophone.common.wrapper.UploadPictureItem;
import com.lanvilio.videophone.util.DisplayUtils;
import com.lanvilio.videophone.util.PhotoUtils;
import com.lanvilio.videophone.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadPictureManager extends BusinessManager {
    private static final String TAG = "FeedBack";
    /**
     * JPEG quality on the 0 to 100 scale that both compression paths pass to Bitmap.compress.
     */
    public static final int DEFAULT_COMPRESS_QUALITY = 50;
    /**
     * 复制图片后的路径信息，可以是多列图片的路径信息
     *
     * @param original 是否是原图
     */
    public void reqGetUploadPicturePathList(final Context context, final List<Uri> uris, final String path, final boolean original, final boolean needCompress) {
        // Only a Uri that passes the checks and is written adds an item, so the list can be
        // shorter than uris.
        ThreadPool.post(new Job<List<FeedBackUploadListItem>>("reqUploadPicturePathList") {
            @Override
            public List<FeedBackUploadListItem> run() {
                List<FeedBackUploadListItem> lstFeedBackItems = new ArrayList<>();

                for (Uri uri : uris) {
                    String realFilePath = getRealFilePath(context, uri);
                    if (realFilePath != null) {
                        int suffixIndex = realFilePath.lastIndexOf(".");
                        // The resolved path is used only for this check. If no path resolves, or
                        // the last dot sits at index 0 or is absent (e.g. ".png" or "/a"), the
                        // check is skipped and the Uri is still processed.
                        if (suffixIndex > 0) {
                            String suffix = realFilePath.substring(suffixIndex + 1, realFilePath.length());
                            // The comparison ignores case: "/sdcard/a.PNG" gives "PNG" and passes,
                            // while "a.gif" shows a toast and the Uri is skipped without creating
                            // a file.
                            if (!suffix.equalsIgnoreCase("jpg") && !suffix.equalsIgnoreCase("jpeg") && !suffix.equalsIgnoreCase("png")
                                    && !suffix.equalsIgnoreCase("bmp") && !suffix.equalsIgnoreCase("tiff") && !suffix.equalsIgnoreCase("ico")) {
                                ToastUtil.toast(context, "图片格式不支持");
                                continue;
                            }
                        }
                    }

                    String pathName = path;
                    FileUtils.mkMediaDir(pathName, path != Constant.PATH_UPLOAD_PICTURE_CACHE);
                    String postName = Utils.generateRandomId();

                    File fragmentFile = new File(path, postName + ".jpg");
                    // needCompress chooses between re-encoding the image as JPEG at
                    // DEFAULT_COMPRESS_QUALITY and copying its bytes as they are. Both branches
                    // build the same item.
                    if (needCompress) {
                        boolean compress = compressImage(context, uri, fragmentFile);
                        if (compress) {
                            FeedBackUploadListItem uploadListItem = new FeedBackUploadListItem();
                            // Both branches produce an item of type 0 wrapping a picture item of
                            // type 1, which carries the written path and the caller's original
                            // flag.
                            uploadListItem.setmType(0);

                            UploadPictureItem pictureItem = new UploadPictureItem();
                            pictureItem.setmPictureType(1);
                            pictureItem.setmImagePath(fragmentFile.getPath());
                            pictureItem.setmOriginal(original);
                            uploadListItem.setmData(pictureItem);
                            lstFeedBackItems.add(uploadListItem);
                        }
                    } else {
                        boolean success = false;
                        InputStream inputStream = null;
                        try {
                            inputStream = FileUtils.regenerateInputStream(context, uri);
                            if (inputStream != null) {
                                // The whole image is buffered in memory one byte at a time before
                                // writeToFile. The buffer starts at 2048 bytes and grows as
                                // needed.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
                                int c;
                                while ((c = inputStream.read()) != -1) {
                                    bos.write(c);
                                }
                                success = FileUtils.writeToFile(bos, fragmentFile);

                                if (success) {
                                    FeedBackUploadListItem uploadListItem = new FeedBackUploadListItem();
                                    uploadListItem.setmType(0);

                                    UploadPictureItem pictureItem = new UploadPictureItem();
                                    pictureItem.setmPictureType(1);
                                    pictureItem.setmImagePath(fragmentFile.getPath());
                                    pictureItem.setmOriginal(original);
                                    uploadListItem.setmData(pictureItem);
                                    lstFeedBackItems.add(uploadListItem);
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one Uri is logged and the loop moves on. An item is
                            // added only when writeToFile reported success.
                            YLog.e(TAG, e.getLocalizedMessage());
                        } finally {
                            FileUtils.closeSilently(inputStream);
                        }

                    }
                }
                return lstFeedBackItems;
            }

            @Override
            public void finish(List<FeedBackUploadListItem> results) {
                // A non-null list is reported as true even when empty, e.g. when uris is empty or
                // every Uri was skipped.
                if (results != null) {
                    notifyObserver(true, UploadPictureObserver.ACTION_GET_COPY_IMAGE, results);
                } else {
                    notifyObserver(false, UploadPictureObserver.ACTION_GET_COPY_IMAGE, null);
                }
            }
        });
    }


    /**
     * 异步压缩图片，覆盖原文件
     */
    public void compressImage(final Context context, final List<String> imagePaths, final ImageCompressEvent compressEvent) {
        // finish reports to the listener of this call, so overlapping jobs each reach their own.
        ThreadPool.post(new Job<Integer>("compressImage") {
            @Override
            public Integer run() {
                // Each path is read and overwritten in place. A file whose stream cannot be opened
                // is skipped, and an exception on one file is logged without stopping the rest.
                for (String item : imagePaths) {
                    File fragmentFile = new File(item);
                    Bitmap result = null;
                    InputStream inputStream = null;
                    Uri uri = Uri.fromFile(fragmentFile);
                    try {
                        inputStream = FileUtils.regenerateInputStream(context, uri);
                        if (inputStream == null) {
                            continue;
                        }

                        Point mInSize = PhotoUtils.getImageBounds(context, uri);
                        Point mOutSize = DisplayUtils.getScreenSize(context);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // inSampleSize is computed from the image bounds and the screen size, and
                        // sets how many source pixels per side make one decoded pixel: 2 decodes a
                        // 4000x3000 image as 2000x1500.
                        options.inSampleSize = PhotoUtils.calculatedInSampleSize(mInSize, mOutSize);

                        result = BitmapFactory.decodeStream(inputStream, null, options);
                        if (uri != null) {
                            int degrees = PhotoUtils.readDegree(uri.getPath());
                            YLog.i("ImageCompressTask", "degree = " + degrees);
                            // A non-zero angle read from the file at the Uri's path is applied to
                            // the decoded bitmap before encoding; 0 leaves it as decoded.
                            if (degrees != 0) {
                                result = PhotoUtils.rotateBitmapByDegree(result, degrees);
                            }
                        }

                        ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
                        // The file is overwritten only when JPEG encoding succeeds; otherwise it
                        // is left untouched and a warning is logged.
                        if (result.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY, bos)) {
                            FileUtils.writeToFile(bos, fragmentFile);
                        } else {
                            YLog.w(TAG, "cannot compress bitmap");
                        }

                    } catch (Exception e) {
                        YLog.e(TAG, e.getLocalizedMessage());
                    } finally {
                        FileUtils.closeSilently(inputStream);
                    }
                }
                // run returns 1 after the loop whatever happened to individual files, so per-file
                // outcomes appear only in the log.
                return 1;
            }

            @Override
            public void finish(Integer result) {
                // With a null compressEvent the files are still rewritten but nothing is reported.
                // A result of 1 calls onCompressOver and any other value calls onCompressFail.
                if (compressEvent != null) {
                    if (result == 1) {
                        compressEvent.onCompressOver();
                    } else {
                        compressEvent.onCompressFail();
                    }
                }
            }
        });
    }

    /**
     * Encodes one Uri into file and returns true only when decoding, JPEG compression and
     * writeToFile all succeed. A stream that cannot be opened returns false before anything is
     * written.
     */
    private boolean compressImage(final Context context, Uri uri, File file) {
        Bitmap result = null;
        InputStream inputStream = null;
        try {
            inputStream = FileUtils.regenerateInputStream(context, uri);
            if (inputStream == null) {
                return false;
            }

            Point mInSize = PhotoUtils.getImageBounds(context, uri);
            Point mOutSize = DisplayUtils.getScreenSize(context);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = PhotoUtils.calculatedInSampleSize(mInSize, mOutSize);

            result = BitmapFactory.decodeStream(inputStream, null, options);
            if (uri != null) {
                int degrees = PhotoUtils.readDegree(uri.getPath());
                YLog.i("ImageCompressTask", "degree = " + degrees);
                if (degrees != 0) {
                    result = PhotoUtils.rotateBitmapByDegree(result, degrees);
                }
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
            if (result.compress(Bitmap.CompressFormat.JPEG, DEFAULT_COMPRESS_QUALITY, bos)) {
                return FileUtils.writeToFile(bos, file);
            } else {
                YLog.w(TAG, "cannot compress bitmap");
                return false;
            }
        } catch (final Exception e) {
            // Any exception during decoding, rotation, encoding or writing returns false, so the
            // caller adds no item for this Uri; finally still closes the stream.
            return false;
        } finally {
            FileUtils.closeSilently(inputStream);
        }
    }

    private static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the first row is read. With no cursor, no rows or no DATA column, data stays
            // null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Listener for the public compressImage. Its callbacks come from the job's finish after every
     * path has been handled.
     */
    public interface ImageCompressEvent {
         void onCompressOver();

         void onCompressFail();
    }
}
