package com.lanvilio.base.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * File and stream helpers. Failures are logged and reported through the return value; nothing
 * here throws.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything below it. True when nothing is left at that
     * path (a path that did not exist counts as deleted).
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        boolean deleted = file.delete();
        if (!deleted) {
            YLog.w(TAG, "delete failed: " + file.getPath());
        }
        return deleted;
    }

    /**
     * Creates the directory and any missing parents. True when it exists afterwards.
     */
    public static boolean mkdir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        boolean made = dir.mkdirs();
        if (!made) {
            YLog.w(TAG, "mkdir failed: " + path);
        }
        return made || dir.isDirectory();
    }

    /**
     * Creates a directory for pictures. With noMedia true an empty ".nomedia" file is put in it,
     * so the gallery and media scanner leave its pictures out.
     */
    public static boolean mkMediaDir(String path, boolean noMedia) {
        if (!mkdir(path)) {
            return false;
        }
        if (noMedia) {
            File marker = new File(path, ".nomedia");
            if (!marker.exists()) {
                try {
                    marker.createNewFile();
                } catch (IOException e) {
                    YLog.w(TAG, "mkMediaDir: cannot create " + marker.getPath(), e);
                }
            }
        }
        return true;
    }

    /**
     * Makes sure the directory exists and returns its path, or null when it cannot be created.
     */
    public static String checkAndCreateDir(String path) {
        return mkdir(path) ? path : null;
    }

    /**
     * Copies one file, creating the parent directory of dest. An existing dest is overwritten.
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            YLog.w(TAG, "copyFile: cannot create " + parent.getPath());
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            copyStream(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            YLog.e(TAG, "copyFile " + src.getPath() + " -> " + dest.getPath() + " failed", e);
            return false;
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    /**
     * Copies the contents of srcDir into destDir (created when missing), sub-directories
     * included. False when srcDir is no directory, destDir is null, or any copy failed.
     */
    public static boolean copyDir(String srcDir, String destDir) {
        if (srcDir == null || destDir == null) {
            return false;
        }
        File src = new File(srcDir);
        if (!src.isDirectory() || !mkdir(destDir)) {
            return false;
        }
        boolean ok = true;
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                ok &= copyDir(child.getPath(), target.getPath());
            } else {
                ok &= copyFile(child, target);
            }
        }
        return ok;
    }

    /**
     * Moves a file. A rename is tried first; across file systems the file is copied and the
     * source deleted.
     */
    public static boolean moveFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        if (copyFile(src, dest)) {
            src.delete();
            return true;
        }
        return false;
    }

    /**
     * Moves everything under srcDir into destDir, merging with what destDir already holds (files
     * of the same name are replaced), then removes srcDir. A missing srcDir is nothing to do.
     */
    public static boolean moveDirectory(String srcDir, String destDir) {
        if (srcDir == null || destDir == null) {
            return false;
        }
        File src = new File(srcDir);
        if (!src.isDirectory()) {
            return false;
        }
        if (!mkdir(destDir)) {
            return false;
        }
        boolean ok = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(destDir, child.getName());
                if (child.isDirectory()) {
                    ok &= moveDirectory(child.getPath(), target.getPath());
                } else {
                    ok &= moveFile(child.getPath(), target.getPath());
                }
            }
        }
        if (ok) {
            delete(src);
        }
        return ok;
    }

    /**
     * Writes the bytes of bos to file, replacing its content.
     */
    public static boolean writeToFile(ByteArrayOutputStream bos, File file) {
        if (bos == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bos.writeTo(out);
            out.flush();
            return true;
        } catch (IOException e) {
            YLog.e(TAG, "writeToFile " + file.getPath() + " failed", e);
            return false;
        } finally {
            closeSilently(out);
        }
    }

    /**
     * Writes text to file as UTF-8, replacing its content.
     */
    public static boolean writeToFile(String text, File file) {
        if (text == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            YLog.e(TAG, "writeToFile " + file.getPath() + " failed", e);
            return false;
        } finally {
            closeSilently(writer);
        }
    }

    /**
     * Writes the stream to dir/fileName (or to fileName itself when it is an absolute path, as
     * TranslateUpdateActivity passes it) and returns that file, or null on failure (a partly
     * written file is removed). The stream is read to its end but not closed.
     */
    public static File writeToFile(String dir, String fileName, InputStream inputStream) {
        if (dir == null || fileName == null || inputStream == null || !mkdir(dir)) {
            return null;
        }
        File file = new File(fileName).isAbsolute() ? new File(fileName) : new File(dir, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copyStream(inputStream, out);
            out.flush();
            return file;
        } catch (IOException e) {
            YLog.e(TAG, "writeToFile " + file.getPath() + " failed", e);
            closeSilently(out);
            out = null;
            file.delete();
            return null;
        } finally {
            closeSilently(out);
        }
    }

    /**
     * Opens a fresh stream on uri through the content resolver (content:, file: and
     * android.resource: uris). Null when it cannot be opened.
     */
    public static InputStream regenerateInputStream(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            YLog.e(TAG, "regenerateInputStream " + uri + " failed", e);
            return null;
        }
    }

    /**
     * Opens a GET stream on url; null when the server does not answer 200. The caller closes the
     * stream.
     */
    public static InputStream getInputStreamFromURL(String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                YLog.w(TAG, "getInputStreamFromURL: response " + connection.getResponseCode() + " for " + url);
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        } catch (Exception e) {
            YLog.e(TAG, "getInputStreamFromURL " + url + " failed", e);
            return null;
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
