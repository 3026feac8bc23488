/*
 * Keeps a process-wide DEBUG flag that init sets from a properties file in the given directory,
 * creating that file with the current value when it is absent. init must run before DEBUG reflects
 * the file. loadConfig and saveConfig log their errors and carry on, so a failed read leaves DEBUG
 * false.
 */
package com.lanvilio.videophone.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class YLBuildConfig {

    public static final String TAG = YLBuildConfig.class.getSimpleName();

    /**
     * Stays true until init runs, and this default is what init writes into a newly created file.
     */
    public static boolean DEBUG = true;

    private static String CONFIG_FILE_NAME = "debug.properties";

    public static void init(File extFilesDir) {
        File file = new File(extFilesDir, CONFIG_FILE_NAME);
        if (file.exists() && file.isFile()) {
            Properties properties = loadConfig(file.getPath());
            // Only the exact lowercase string "true" enables debug; a missing key, another value
            // or an empty result from a failed load all give false.
            DEBUG = "true".equals(properties.getProperty("DEBUG", "false"));
        } else {
            try {
                // A false return means something already exists at this path that is not a regular
                // file, such as a directory; the save below is still attempted.
                boolean newFile = file.createNewFile();
                if (!newFile) {
                    Log.e(TAG, "Properties file create failed! ");
                }
            } catch (IOException e) {
                Log.e(TAG, "Properties file create failed! " + e.getMessage());
            }
            Properties properties = new Properties();
            // Writes the current in-memory value so the next init reads the same setting back from
            // the file.
            properties.put("DEBUG", String.valueOf(DEBUG));
            saveConfig(file.getPath(), properties);
        }
    }

    /**
     * Always returns a Properties object, which is empty when the file is missing or cannot be
     * read.
     */
    public static Properties loadConfig(String path) {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            properties.load(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Properties load failed! " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    public static void saveConfig(String path, Properties properties) {
        FileOutputStream fos = null;
        try {
            // Passing false truncates the file, so it ends up holding only the given properties.
            fos = new FileOutputStream(path, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                properties.store(fos, "");
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "Properties save failed! " + e.getMessage());
            }
        }
    }
}
