/*
 * Queries the external image store for JPEG, PNG, JPG, BMP and ICO files and groups them into
 * albums. getLocalImageFromAlbum posts a job whose run step reads each row. It adds the image both
 * to an ALL album and to an album named after its parent directory, and it returns the albums in
 * the order they were first seen. The finish step passes that list to onSuccess, or a message to
 * onFailure when no cursor came back, unless the callback's Releasable is released.
 */
package com.lanvilio.videophone.common.wrapper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lanvilio.common.CallBack;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.main.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileManager {

    private static Map<String, Map<String, AsyncTask>> mFileTaskList = new HashMap<>();

    public static void getLocalImageFromAlbum(final CallBack<ArrayList<Album>, String> callBack) {
        ThreadPool.post(new Job<ArrayList<Album>>("getLocalImageFromAlbum") {
            @Override
            public ArrayList<Album> run() {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = MainApplication.getInstance()
                        .getContentResolver();
                // A null projection returns all columns, and sorting by DATE_ADDED uses the
                // default ascending order, so older images come first within each album.
                Cursor cursor = contentResolver.query(uri,
                        null,
                        MediaStore.Images.Media.MIME_TYPE + " in (?,?,?,?,?)",
                        new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/ico"},
                        MediaStore.Images.Media.DATE_ADDED);

                if (cursor != null) {
                    // The LinkedHashMap keeps albums in first-seen order; because the first row
                    // creates ALL, ALL is always first whenever any image matched.
                    LinkedHashMap<String, Album> map = new LinkedHashMap<>();
                    // The finally block closes the cursor even if reading a row throws.
                    try {
                    while (cursor.moveToNext()) {
                        String realPath = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long size = cursor.getLong(
                                cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        // Each row adds a fresh UriImage to ALL, so ALL's list holds every matched
                        // image and its lazy count equals the number of rows.
                        if (!map.containsKey(Album.ALL)) {
                            Album imageFolder = new Album();
                            imageFolder.setFolderName(Album.ALL);
                            UriImage uriImage = new UriImage();
                            uriImage.setPath(realPath);
                            uriImage.setSize(size);
                            imageFolder.getFileList().add(uriImage);
                            map.put(Album.ALL, imageFolder);
                        } else {
                            UriImage uriImage = new UriImage();
                            uriImage.setPath(realPath);
                            uriImage.setSize(size);
                            map.get(Album.ALL).getFileList().add(uriImage);
                        }
                        // Albums are keyed by the bare name of the parent directory, so
                        // /a/Camera/x.jpg and /b/Camera/y.jpg both land in one album named Camera.
                        String parentName = new File(realPath).getParentFile().getName();
                        if (!map.containsKey(parentName)) {
                            Album imageFolder = new Album();
                            imageFolder.setFolderName(parentName);
                            UriImage uriImage = new UriImage();
                            uriImage.setPath(realPath);
                            uriImage.setSize(size);
                            imageFolder.getFileList().add(uriImage);
                            map.put(parentName, imageFolder);
                        } else {
                            UriImage uriImage = new UriImage();
                            uriImage.setPath(realPath);
                            uriImage.setSize(size);
                            map.get(parentName).getFileList().add(uriImage);
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                    ArrayList<Album> folderList = new ArrayList<>();
                    for (String key : map.keySet()) {
                        folderList.add(map.get(key));
                    }
                    return folderList;
                }
                // A null cursor gives null, which finish turns into the failure message; a store
                // with no matching images gives an empty list and so a success.
                return null;
            }

            @Override
            public void finish(ArrayList<Album> fileFolders) {
                // A callback with no Releasable, or whose Releasable was released after the job
                // was posted, gets neither success nor failure.
                if (callBack != null
                        && callBack.getReleasable() != null
                        && !callBack.getReleasable().isRelease()) {
                    if (fileFolders != null) {
                        callBack.onSuccess(fileFolders);
                    } else {
                        callBack.onFailure("getLocalImageFromAlbum failed!");
                    }
                }
            }
        });
    }

}
