/*
 * Starts the activities that supply a picture: camera capture into the fixed cache file
 * mImagePath, picking from the in-app album, and a system crop with a 1:1 frame. Each entry point
 * has an Activity and a Fragment form that start an intent for a result under the caller's request
 * code, so the result arrives in that caller's onActivityResult. getCropIntent turns file uris and
 * photos-provider uris into content uris from the app's .provider FileProvider. It then picks
 * where the cropped image is written, using getDataColumn and a manufacturer check along the way.
 */
package com.lanvilio.videophone.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lanvilio.base.util.PermissionHelper;
import com.lanvilio.base.util.ToastUtil;
import com.lanvilio.base.util.YLog;
import com.lanvilio.lib.ylalbum.AlbumActivity;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;

import java.io.File;
import java.util.List;

public class SelectPictureUtils {
    private static final String TAG = "SelectPictureUtils";

    /**
     * Shared target for camera capture and for crop output outside the media store, so each new
     * capture or crop overwrites the previous temp.jpg.
     */
    public static final String mImagePath = Constant.PATH_UPLOAD_PICTURE_CACHE + "/temp.jpg";

    /**
     * Unlike the Fragment form this is an instance method. Without the camera permission it only
     * toasts the explanation and returns, without requesting the permission.
     */
    public void getByCamera(Activity activity, int actionCode) {
        String permissionKey = PermissionHelper.PermissionModelFactory.PERMISSION_MODE_CAMERA.permission;
        if (!PermissionHelper.isGranted(permissionKey, activity)) {
            ToastUtil.toast(activity, PermissionHelper.PermissionModelFactory.PERMISSION_MODE_CAMERA.explain);
            return;
        }

        // Capture runs only when external storage is mounted; otherwise it just logs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // The file is exposed as a content uri under the package name plus .provider
            // authority, with read and write flags so the camera app can write the photo into it.
            Uri uriForFile = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(mImagePath));
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            activity.startActivityForResult(getImageByCamera, actionCode);
        } else {
            YLog.e(TAG, "请确认已经插入SD卡");
        }
    }

    public static void getByCamera(Fragment fragment, int actionCode) {
        // Returns early when the fragment is detached and has no context.
        if (fragment.getContext() == null) return;
        String permissionKey = PermissionHelper.PermissionModelFactory.PERMISSION_MODE_CAMERA.permission;
        if (!PermissionHelper.isGranted(permissionKey, fragment.getContext())) {
            ToastUtil.toast(fragment.getContext(), PermissionHelper.PermissionModelFactory.PERMISSION_MODE_CAMERA.explain);
            return;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            Uri uriForFile = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getApplicationContext().getPackageName() + ".provider", new File(mImagePath));
            // Only read access is flagged here, whereas the Activity form also flags write access.
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            fragment.startActivityForResult(getImageByCamera, actionCode);
        } else {
            YLog.e(TAG, "请确认已经插入SD卡");
        }
    }

    public static void getByAlbum(Activity activity, int actionCode, int themeId) {
        // The feedback album style is fixed; themeId is passed through to AlbumActivity unchanged.
        AlbumActivity.launcher(activity, actionCode, R.style.YlAlbumStyle_FeedBack, themeId);
    }

    public static void getByAlbum(Fragment fragment, int actionCode, int themeId) {
        AlbumActivity.launcher(fragment, actionCode, R.style.YlAlbumStyle_FeedBack, themeId);
    }



    public static void startCrop(Activity activity, Uri mCropUri, int REQUEST_CROP_PHOTO, int x, int y) {
        // Both crop forms build the same intent through getCropIntent and start it for a result
        // under REQUEST_CROP_PHOTO.
        activity.startActivityForResult(getCropIntent(activity, mCropUri, x, y), REQUEST_CROP_PHOTO);
    }

    public static void startCrop(Fragment fragment, Uri mCropUri, int REQUEST_CROP_PHOTO, int x, int y) {
        fragment.startActivityForResult(getCropIntent(fragment.getContext(), mCropUri, x, y), REQUEST_CROP_PHOTO);
    }

    /**
     * 构建裁剪图片的 Intent，裁剪结果保存到临时图片路径或媒体库
     * @param context
     * @param mCropUri 图片uri
     * @param x
     * @param y
     * @return
     */
    private static Intent getCropIntent(Context context, Uri mCropUri, int x, int y) {
        Intent cropPhotoIntent = new Intent("com.android.camera.action.CROP");
        cropPhotoIntent.putExtra("crop", "true");
        // ratio of aspect
        // 在MediaStore.ACTION_IMAGE_CAPTURE时设置比例后，裁剪时宽高为指定比例值，不支持后期裁剪改变比例，
        // 在ACTION_GET_CONTENT时设置比例后，裁剪时宽高按比例设置，可支持用户后期调整比例，
        cropPhotoIntent.putExtra("scale", true);
        // 裁剪框比例
        cropPhotoIntent.putExtra("aspectX", 1);
        cropPhotoIntent.putExtra("aspectY", 1);
        cropPhotoIntent.putExtra("scaleUpIfNeeded", true);
        // 人脸检测
        cropPhotoIntent.putExtra("noFaceDetection", true);
        // With return-data false the bitmap is kept out of the result extras, so the cropped image
        // is only written to the EXTRA_OUTPUT uri set below.
        cropPhotoIntent.putExtra("return-data", false);
        cropPhotoIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // A photos-provider uri is swapped for a file uri when its _data column yields a path; an
        // empty or null path keeps the original uri.
        if (isGooglePhotosUri(mCropUri)){
            String filePath = getDataColumn(context, mCropUri, null, null);
            if (!TextUtils.isEmpty(filePath)){
                mCropUri = Uri.fromFile(new File(filePath));
            }
        }
        // File uris, including the one just built, are rewrapped as FileProvider content uris with
        // a read grant, so the crop app reads the source through the app's provider.
        if (!TextUtils.isEmpty(mCropUri.getScheme())
                && mCropUri.getScheme().equals("file")
                && !TextUtils.isEmpty(mCropUri.getPath())){
            mCropUri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",new File(mCropUri.getPath()));
            cropPhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // On the matched manufacturers the output is a new media-store row titled with the current
        // millis plus .jpg, so the crop lands in the media store rather than in mImagePath.
        if(isSetPreDefinedCameraUri())
        {
            String path = System.currentTimeMillis()+".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, path);
            Uri cameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cropPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        else
        {
            Uri cameraUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                    new File(mImagePath));
            cropPhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // The intent's grant flags reach only its data uri, so write access to the output file
            // is granted to each package that resolves a copy of this intent with the same data
            // and type. If no package resolves, nothing is granted.
            List<ResolveInfo> cropApps = context.getPackageManager().queryIntentActivities(
                    new Intent(cropPhotoIntent).setDataAndType(mCropUri, "image/*"), PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : cropApps) {
                context.grantUriPermission(info.activityInfo.packageName, cameraUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // Data and type are set last, after mCropUri may have been replaced above.
        cropPhotoIntent.setDataAndType(mCropUri, "image/*");
        return cropPhotoIntent;
    }

    /**
     * True when Build.MANUFACTURER, lowercased, contains either listed name; it is a substring
     * match, so longer names that contain them match too.
     */
    private static boolean isSetPreDefinedCameraUri()
    {
        String systemManufacturer = Build.MANUFACTURER;
        if (systemManufacturer.toLowerCase().contains("sony")||systemManufacturer.toLowerCase().contains("zte"))
        {
            return true;
        }
        return false;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        // Only the _data column is queried. The first row's value is returned, or null when the
        // query gives no cursor or no rows.
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the cursor lacks the column; the finally
                // block still closes the cursor, including after the early return.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        // The authority must match exactly; a null authority compares as false.
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

}
