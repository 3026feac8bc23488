/*
 * Builds zip archives from files and folders, and names the archives uploaded with logs. zip()
 * walks each given path and hands entries to a recursive helper that writes into one
 * ZipOutputStream. ZipTask runs zip() off the main thread and reports the outcome to a ZipEvent.
 * getUploadZipFileName joins user, network, device, report type, crash id, time and version into a
 * byte-limited name.
 */
package com.lanvilio.videophone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.lanvilio.common.SettingsManager;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.utils.StringUtil;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.debug.YLCrashHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    //zip包文件后缀
    public final static String ZIP_NAME_SUFFIX = ".zip";
    private static final String TAG = ZipUtil.class.getSimpleName();
    private static final int USER_NAME_MAX_LENGTH = 6;
    private static final int BUGLY_UUID_MAX_LENGTH = 8;
    //zip文件名称字节数限制（不含".zip"后缀）
    private static  final int ZIP_FILE_NAME_MAX_BYTES = 240;

    /**
     * 将文件或文件夹压缩成zip 格式 （耗时操作，请在子线程调用）
     *
     * @param zos      压缩zip流
     * @param file     需要压缩的文件或文件夹
     * @param parentPath 对应的父层路径
     */
    private static void zipFileOrDirectory(ZipOutputStream zos, File file, String parentPath) {
        // 压缩文件
        FileInputStream fis = null;
        try {
            // Entry names are parentPath plus the file name: a file "b.log" in folder "logs"
            // reached with prefix "" becomes "logs/b.log". Folders get no entry of their own.
            if (!file.isDirectory()) {
                byte[] buffer = new byte[1024 * 4];
                fis = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(parentPath + file.getName()));
                for (int len = -1; (len = fis.read(buffer)) != -1; ) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
                YLog.i(TAG, "zip file " + parentPath + file.getName());
            } else {
                // 文件夹
                YLog.i(TAG, "zip dir " + parentPath + file.getName());
                File[] files = file.listFiles();
                // listFiles gives null for an unreadable folder, which is then skipped.
                if (null == files) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    zipFileOrDirectory(zos, files[i], parentPath + file.getName() + "/");
                }
            }
        } catch (IOException e) {
            // The failed file is logged and skipped; the exception never reaches zip(), which
            // still returns true.
            YLog.e(TAG, "zip faild :" + parentPath + file.getName());
            YLog.e(TAG, "zip :" + e);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    YLog.e(TAG, "zip :" + e);
                }
                fis = null;
            }
        }
    }

    /**
     * 文件夹或文件 压缩（耗时操作，请在子线程调用）
     *
     * @param filePaths 压缩文件目录或文件
     * @param zipPath    压缩后的zip路径
     * @return 压缩成功 true
     */
    public synchronized static boolean zip(List<String> filePaths, String zipPath) {
        // A null or empty target, or no source paths, fails before any file is created.
        if (TextUtils.isEmpty(zipPath) || null == filePaths || filePaths.isEmpty()) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            File zipFile = new File(zipPath);
            zipFile.deleteOnExit();
            zipFile.createNewFile();
            // FileOutputStream truncates any existing file at zipPath, so a previous archive there
            // is replaced.
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (String path : filePaths) {
                File file = new File(path);
                if(!file.exists()){
                    YLog.e(TAG, "zip file not exisits " + file.getName());
                }else if(file.isFile()){
                    //filePath正常是个文件
                    zipFileOrDirectory(zos, file, "");
                }else {
                    //filePath正常是个文件夹
                    File[] files = file.listFiles();
                    if (null == files) {
                        continue;
                    }
                    // A top-level folder's children get an empty prefix, so its own name never
                    // appears: "/data/logs" holding "a.log" and "sub/b.log" yields entries "a.log"
                    // and "sub/b.log".
                    for (int i = 0; i < files.length; i++) {
                        zipFileOrDirectory(zos, files[i], "");
                    }
                }
            }
        } catch (Exception e) {
            YLog.e(TAG, "zip :" + e);
            return false;
        } finally {
            if (null != zos) {
                try {
                    zos.close();
                } catch (IOException e) {
                    YLog.e(TAG, "zip :" + e);
                    // Returning false from finally overrides the true below; close also finishes
                    // the archive, so a failure here leaves it incomplete.
                    return false;
                }
            }
        }
        return true;
    }

    public static String getUploadZipFileName(Context context,String type,String crashUUID) {
        // Device model and local IP are filled only after the user agreed to the policy; otherwise
        // those parts stay empty.
        boolean isAgreePrivacy = Constant.isAgreeUserPolicy();
        String deviceModel = "";
        String ipAdress = "";
        if(isAgreePrivacy){
            deviceModel = android.os.Build.BRAND + android.os.Build.MODEL;
            ipAdress = SettingsManager.getInstance().getLocalIp();
        }
        else{
            YLog.w(TAG,"getUploadZipFileName: not agree user policy");
        }
        String userPhoneNumber = "";
        CloudProfile cloudProfile = SettingsManager.getInstance().getCloudProfile();
        // The user number is used only when the cloud profile's state is 2.
        if (cloudProfile != null &&
                cloudProfile.state == 2) {
            userPhoneNumber = cloudProfile.userNumber;
        }
        String timeStr = TimeUtils.getFormatFileLogTime(new Date().getTime());
        String appVersion = Utils.getAppVersionName(context);
        String uiCrashUUID = YLCrashHelper.getUiCrashUUID();
        StringBuilder zipFileName = new StringBuilder();
        String tmpStr;
        if(!TextUtils.isEmpty(userPhoneNumber)){
            tmpStr = userPhoneNumber;
            // Keeps the first 6 characters, e.g. "12345678901" becomes "123456".
            if(tmpStr.length()>USER_NAME_MAX_LENGTH){
                tmpStr = userPhoneNumber.substring(0,USER_NAME_MAX_LENGTH);
            }
            zipFileName.append(tmpStr);
        }
        if(!TextUtils.isEmpty(ipAdress)){
            // Dashes depend on which earlier parts exist. The type part below always starts with
            // "-", so if number, IP and device are all empty the name begins with "-".
            if(!TextUtils.isEmpty(userPhoneNumber)){
                zipFileName.append("-");
            }
            zipFileName.append(ipAdress);
        }
        if(!TextUtils.isEmpty(deviceModel)){
            if(!TextUtils.isEmpty(userPhoneNumber)||!TextUtils.isEmpty(ipAdress)){
                zipFileName.append("-");
            }
            zipFileName.append(deviceModel);
        }
        // Bug and suggestion reports append the caller's crashUUID when present; crash and
        // device-info reports get a fixed label instead.
        if(type == "bug"||type == "suggestion"){
            if(!TextUtils.isEmpty(crashUUID)) {
                zipFileName.append("-");
                zipFileName.append(crashUUID);
            }
        }
        else if(type == "crash"){
            zipFileName.append("-");
            zipFileName.append("VCM崩溃");
        }else if(type == "deviceinfo"){
            zipFileName.append("-");
            zipFileName.append("设备信息");
        }

        // Bug and crash reports also carry the first 8 characters of the id from YLCrashHelper.
        if((type == "bug"||type == "crash" )
                &&!TextUtils.isEmpty(uiCrashUUID)) {
            tmpStr = uiCrashUUID;
            if(tmpStr.length()>BUGLY_UUID_MAX_LENGTH){
                tmpStr = uiCrashUUID.substring(0,BUGLY_UUID_MAX_LENGTH);
            }
            zipFileName.append("-");
            zipFileName.append(tmpStr);
        }

        if(!TextUtils.isEmpty(timeStr)){
            zipFileName.append("-");
            zipFileName.append(timeStr);
        }
        if(!TextUtils.isEmpty(appVersion)){
            zipFileName.append("-");
            zipFileName.append(appVersion);
        }
        //限制zipFileName字节数不超过240（不把".zip"考虑在内）
        StringBuilder result = new StringBuilder();
        if(zipFileName.length()>0){
            // The name without ".zip" goes through StringUtil.subStringBytes with the 240 limit;
            // when every part is empty the result is just ".zip".
            zipFileName = new StringBuilder(StringUtil.subStringBytes(zipFileName.toString(),ZIP_FILE_NAME_MAX_BYTES));
            result.append(zipFileName);
        }
        result.append(ZIP_NAME_SUFFIX);
        return result.toString();
    }

    public interface ZipEvent {
        void onZipOver();

        void onZipFail();

    }
    public static class ZipTask extends AsyncTask<String, Integer, Boolean> {

        private ZipEvent zipEvent;

        public ZipTask(ZipEvent zipEvent){
            this.zipEvent = zipEvent;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            List<String> filePaths = new ArrayList<>();
            // The source paths come first and the zip path last, e.g. ("/a.log", "/logs",
            // "/out.zip") zips two sources into /out.zip. Fewer than two values fail.
            if (null == params || params.length < 2) {
                return false;
            }
            for (int i = 0; i < params.length - 1; i++) {
                filePaths.add(params[i]);
            }
            String zipPath = params[params.length - 1];
            YLog.i(TAG, "ZipTask start");
            return zip(filePaths, zipPath);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread after doInBackground; with a null listener the result is
            // dropped.
            if (null != zipEvent) {
                if (aBoolean) {
                    zipEvent.onZipOver();
                } else {
                    zipEvent.onZipFail();
                }
            }
        }
    }
}
