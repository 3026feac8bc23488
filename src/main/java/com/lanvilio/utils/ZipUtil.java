/*
 * Packs files and directories into one zip archive, either directly through zip or on a background
 * thread through ZipTask, which reports the outcome to a ZipEvent. zip walks the source paths and
 * passes files and directory children to zipFileOrDirectory. That method recurses into
 * subdirectories and builds each entry name from the accumulated prefix.
 */
package com.lanvilio.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = ZipUtil.class.getSimpleName();
    public static final String ZIP_NAME_SUFFIX = ".zip";

    public interface ZipEvent {
        void onZipOver();

        void onZipFail();
    }

    /**
     * curPath is the entry-name prefix, which ends in a slash or is empty at the top. For example,
     * a directory c holding d.txt, reached with an empty prefix, gives the entry c/d.txt. An
     * IOException while adding a file is logged and swallowed, so the caller goes on to the next
     * file. Directories add no entry of their own, so empty ones do not appear in the archive.
     */
    private static void zipFileOrDirectory(ZipOutputStream out, File fileOrDirectory,
                                           String curPath) throws IOException {
        FileInputStream in = null;
        try {
            if (!fileOrDirectory.isDirectory()) {
                // compress a single file
                byte[] buffer = new byte[4096];
                int bytes_read;
                in = new FileInputStream(fileOrDirectory);
                ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
                out.putNextEntry(entry);
                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            } else {
                // compress a directory, handle it recursively
                File[] files = fileOrDirectory.listFiles();
                if (files == null) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(out, files[i], curPath + fileOrDirectory.getName() + "/");
                }
            }

        } catch (IOException e) {
            YLog.e(TAG, "zip :" + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                YLog.e(TAG, "zip :" + e);
            }
        }
    }

    /**
     * Synchronized across all callers. Returns false for an empty destination, a null or empty
     * source list, any exception outside the per-file handling, or a failure to close the
     * archive. Missing sources are skipped, so true can mean an archive with no entries.
     */
    public static synchronized boolean zip(List<String> srcFilePath, String desFilePath) {
        ZipOutputStream out = null;
        if (TextUtils.isEmpty(desFilePath) || srcFilePath == null
                || srcFilePath.isEmpty()) {
            return false;
        } else {
            try {
                File desFile = new File(desFilePath);
                // The FileOutputStream below truncates any existing file, so an existing
                // destination is overwritten whatever createNewFile returns.
                desFile.deleteOnExit();
                desFile.createNewFile();
                out = new ZipOutputStream(new FileOutputStream(desFile));
                for (String src : srcFilePath) {
                    File srcFile = new File(src);
                    if (!srcFile.exists()) {
                        continue;
                    }

                    // A plain file source is stored under its bare name, so /x/y.txt becomes
                    // y.txt. A second source with the same name makes putNextEntry throw a
                    // ZipException, which zipFileOrDirectory logs, and that file is skipped.
                    if (srcFile.isFile()) {
                        zipFileOrDirectory(out, srcFile, ""); // begin zipping from an
                        // empty prefix
                        continue;
                    }

                    // for folder here, get each file then zip it
                    File[] files = srcFile.listFiles();
                    if (files == null) {
                        continue;
                    }
                    for (int i = 0; i < files.length; i++) {
                        zipFileOrDirectory(out, files[i], "");
                    }
                }
            } catch (Exception e) {
                YLog.e(TAG, "zip :" + e);
                return false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    YLog.e(TAG, "zip :" + e);
                    // This return inside finally overrides the true that would otherwise follow,
                    // so a failed close reports false even after every entry was written.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The last argument is the destination and all earlier ones are sources; fewer than two
     * arguments give false. Because zip is synchronized on the class, concurrent tasks archive one
     * at a time.
     */
    public static class ZipTask extends AsyncTask<String, Integer, Boolean> {
        private ZipEvent zipEvent;

        public ZipTask(ZipEvent zipEvent) {
            this.zipEvent = zipEvent;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean wasZip = false;
            List<String> srcFilePath = new ArrayList<String>();
            if (strings == null || strings.length < 2) {
                return wasZip;
            }
            for (int i = 0; i < strings.length - 1; i++) {
                srcFilePath.add(strings[i]);
            }
            wasZip = ZipUtil.zip(srcFilePath, strings[strings.length - 1]);
            return wasZip;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (zipEvent != null) {
                if (aBoolean) {
                    zipEvent.onZipOver();
                } else {
                    zipEvent.onZipFail();
                }
            }
        }
    }
}
