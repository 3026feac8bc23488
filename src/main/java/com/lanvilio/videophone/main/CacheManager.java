/*
 * Deletes locally stored cache data: the contact cache through ContactManager, then the audio dump
 * directory, the packet capture path and three subdirectories of the work directory, each removed
 * with recursionDeleteFile. clearAllCache runs that same synchronous routine as a Job on
 * ThreadPool and reports completion through a CallBack, while syncClearAllCache can be called
 * directly by a caller that is able to block. Each directory step sits in its own try block, so a
 * failure in one is logged and the remaining steps still run.
 */
package com.lanvilio.videophone.main;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.utils.Job;
import com.lanvilio.utils.ThreadPool;
import com.lanvilio.videophone.common.CallBack;
import com.lanvilio.videophone.common.Constant;

import java.io.File;

public class CacheManager {
    private static final String TAG = "CacheManager";

    /**
     * 清空缓存，包括以下内容：
     * 1、联系人缓存
     * 2、音频转储目录
     * 3、抓包文件 packetCaptureFile
     * 4、工作目录下的 native_crash、factory、uploadPictureCache
     */
    public static void clearAllCache(final CallBack<Void, Void> callBack) {
        // run returns true unconditionally once syncClearAllCache completes, so the value handed
        // to finish carries no success information.
        Job<Boolean> job = new Job<Boolean>("clearAllCache") {
            @Override
            public Boolean run() {
                syncClearAllCache();
                return true;
            }

            @Override
            public void finish(Boolean value) {
                // The callback fires only when both it and its releasable are non-null and the
                // releasable is not yet released; a released owner gets no call, and no failure is
                // ever reported.
                if (callBack != null && callBack.getReleasable() != null) {
                    if (!callBack.getReleasable().isRelease()) {
                        callBack.onSuccess(null);
                    }
                }
            }
        };
        ThreadPool.post(job);
    }

    public static void syncClearAllCache() {
        YLog.i(TAG, "Clear Contact Cache : " + ContactManager.getInstance().syncClearCache());
        try {
            String audioDumpDir = SettingsManager.getInstance().getAudioDumpDir();
            recursionDeleteFile(new File(audioDumpDir));
            // This success line is written whenever recursionDeleteFile returns without throwing;
            // the booleans returned by File.delete are not inspected.
            YLog.i(TAG, "Clear audioDumpDir : " + true);
        } catch (Exception e) {
            YLog.i(TAG, "Clear audioDumpDir : failed");
            YLog.e(TAG, e.getLocalizedMessage());
        }
        try {
            recursionDeleteFile(new File(Constant.PATH_PACKET_CAPTURE_FILE));
            YLog.i(TAG, "Clear packetCaptureFile : " + true);
        } catch (Exception e) {
            YLog.i(TAG, "Clear packetCaptureFile : failed");
            YLog.e(TAG, e.getLocalizedMessage());
        }
        try {
            recursionDeleteFile(new File(SettingsManager.getInstance().getWorkDir() + "/native_crash"));
            YLog.i(TAG, "Clear packetCaptureFile : " + true);
        } catch (Exception e) {
            YLog.i(TAG, "Clear packetCaptureFile : failed");
            YLog.e(TAG, e.getLocalizedMessage());
        }
        try {
            recursionDeleteFile(new File(SettingsManager.getInstance().getWorkDir() + "/factory"));
            YLog.i(TAG, "Clear packetCaptureFile : " + true);
        } catch (Exception e) {
            YLog.i(TAG, "Clear packetCaptureFile : failed");
            YLog.e(TAG, e.getLocalizedMessage());
        }
        try {
            recursionDeleteFile(new File(SettingsManager.getInstance().getWorkDir() + "/uploadPictureCache"));
            YLog.i(TAG, "Clear packetCaptureFile : " + true);
        } catch (Exception e) {
            YLog.i(TAG, "Clear packetCaptureFile : failed");
            YLog.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Deletes depth-first: files are removed at once, and a directory has each child removed
     * before delete is tried on the directory itself, because File.delete only removes empty
     * directories. A path that is neither file nor directory, such as one that does not exist, is
     * left alone. A null listFiles result falls through to the same single delete attempt as an
     * empty directory.
     */
    public static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (File f : files) {
                    recursionDeleteFile(f);
                }
                file.delete();
            }
        }
    }
}
