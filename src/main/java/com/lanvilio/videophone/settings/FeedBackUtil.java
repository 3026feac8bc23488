/*
 * Static helpers that prepare the files bundled into a feedback upload and offer a crash upload.
 * The describe, contact and device-info writers each put one piece of text at a fixed Constant
 * path, moveFile gathers the trace file and the chosen picture cache into the upload cache, and
 * isPacketFileExist reports whether packet captures are present. checkCrashReport runs separately,
 * asking the user to send a crash report through FeedBackManager when a UI crash was flagged.
 */
package com.lanvilio.videophone.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanvilio.base.dialog.YDialog;
import com.lanvilio.base.util.FileUtils;
import com.lanvilio.base.util.YLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.debug.YLCrashHelper;
import com.lanvilio.videophone.main.FeedBackManager;
import com.lanvilio.videophone.util.NetworkUtils;
import com.lanvilio.videophone.util.TimeUtils;
import com.lanvilio.videophone.util.Utils;

import java.io.File;
import java.util.Date;

/**
 * 问题反馈相关指令集合
 *
 */
public class FeedBackUtil {

    private static final String TAG = "FeedBack";

     /**
      * Both results are ignored; an empty describe or contact just means that file is not written.
      */
     public static void writeInfoToFile(String describe, String contact){
         writeDescribeToFile(describe);
         writeContactWayToFile(contact);
     }

    /**
     * Returns false without touching the file when the text is null or empty, otherwise whatever
     * FileUtils.writeToFile reports.
     */
    public static boolean writeDescribeToFile(String describe) {
        if(!TextUtils.isEmpty(describe)) {
            return FileUtils.writeToFile(describe, new File(Constant.PATH_PROBLEM_DESCRIBE));
        }
        return false;
    }

    public static boolean writeContactWayToFile(String contact){
        if(!TextUtils.isEmpty(contact)) {
            return FileUtils.writeToFile(contact, new File(Constant.PATH_CONTACT_WAY));
        }
        return false;
    }

    public static boolean writeDeviceInfoToFile(Context context) {
        String strDate = TimeUtils.getFormatFileDeviceTime(new Date().getTime());
        String appName = Utils.getAppName(context);
        // Stays empty if the package lookup fails, so the JSON then carries an empty app version.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            YLog.w(TAG, "writeDeviceInfoToFile: package info not found");
        }

        // Without policy consent, every device-specific value below stays an empty string; only
        // time, app name, version and UI mode are filled.
        boolean allowUpload = Constant.isAgreeUserPolicy();

        String deviceId = "";
        String androidVersion = "";
        String brand = "";
        String model = "";
        String networkType = "";
        String carrierName = "";
        String cpu = "";
        if (allowUpload) {
            deviceId = Build.SERIAL;
            // Joins release and API level, e.g. release 9 on API 28 gives 9_28.
            androidVersion = Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
            brand = Build.BRAND;
            model = Build.MODEL;
            networkType = NetworkUtils.getUsingNetworkType(context);
            carrierName = Utils.getProvidersName(context);
            // SUPPORTED_ABIS exists from API 21, so on older releases cpu stays empty; the first
            // entry is the ABI the device prefers.
            if (Build.VERSION.SDK_INT >= 21) {
                String[] abis = Build.SUPPORTED_ABIS;
                if (abis.length > 0) {
                    cpu = abis[0];
                }
            }
        } else {
            YLog.w(TAG,"getUploadZipFileName: not agree user policy");
        }
        String uiMode = Utils.getAppUiMode(context);

        FeedBackDeviceInfo feedBackDeviceInfo = new FeedBackDeviceInfo();
        feedBackDeviceInfo.setTime(strDate);
        feedBackDeviceInfo.setAppVersion(appVersion);
        feedBackDeviceInfo.setAppName(appName);
        feedBackDeviceInfo.setDeviceId(deviceId);
        feedBackDeviceInfo.setDeviceOsV(androidVersion);
        feedBackDeviceInfo.setDeviceBrand(brand);
        feedBackDeviceInfo.setDeviceModel(model);
        feedBackDeviceInfo.setNetType(networkType);
        feedBackDeviceInfo.setCarrierName(carrierName);
        feedBackDeviceInfo.setCpuType(cpu);
        feedBackDeviceInfo.setUIMode(uiMode);

        // Pretty printing keeps the file readable; the key names come from the annotations in
        // FeedBackDeviceInfo.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return FileUtils.writeToFile(gson.toJson(feedBackDeviceInfo), new File(Constant.PATH_DEVICE_INFO));
    }

    public static boolean isPacketFileExist(){
        boolean isExistPacketFile = false;
        File packetFile = new File(Constant.PATH_PACKET_CAPTURE_FILE);
        // True only for an existing directory with at least one entry; listFiles returns null on
        // an I/O error, which counts as no capture.
        if(packetFile.exists() && packetFile.isDirectory()){
            File[] packetFiles = packetFile.listFiles();
            if(packetFiles != null && packetFiles.length > 0) {
                isExistPacketFile = true;
            }
        }
        return isExistPacketFile;
    }

    /**
     * Position 0 moves the advice picture cache and any other value moves the problem one, both
     * into the same picture folder; an existing trace file is moved first under the name
     * traces.txt.
     */
    public static void moveFile(int position) {
        if(new File(Constant.PATH_FILE_TRACE).exists()) {
            FileUtils.moveFile(Constant.PATH_FILE_TRACE, Constant.PATH_UPLOAD_CACHE + "/traces.txt");
        }
        if(position == 0) {
            FileUtils.moveDirectory(FeedBackBaseFragment.FEEDBACK_TYPE_ADVICE_PATH_UPLOAD_PICTURE_CACHE,
                    Constant.PATH_UPLOAD_CACHE + "/picture");
        } else {
            FileUtils.moveDirectory(FeedBackBaseFragment.FEEDBACK_TYPE_PROBLEM_PATH_UPLOAD_PICTURE_CACHE,
                    Constant.PATH_UPLOAD_CACHE + "/picture");
        }
    }


    public static void checkCrashReport(final Context context) {
        if (YLCrashHelper.getUiCrashState()) {
            YDialog ydialog = new YDialog(context);
            ydialog.setMessage(R.string.dialog_feedback_crash_msg);
            // Not cancelable, so the user must pick a button; only the cancel choice clears the
            // crash flag here.
            ydialog.setCancelable(false);
            ydialog.setNegativeButton(R.string.pickerview_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    YLCrashHelper.setUiCrashState(false);
                }
            });
            ydialog.setPositiveButtonColor(context.getResources().getColor(R.color.title_left_color_blue_normal));
            ydialog.setPositiveButton(R.string.dialog_feedback_crash_upload, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    FeedBackManager.getInstance().uploadZip(context, "crash");
                }
            });
            ydialog.show();
        }
    }
}
