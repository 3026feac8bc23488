/*
 * Hooks into the crash-report library's crash handling to keep a local record of each crash. When
 * a crash starts, it labels the crash type and makes a random UUID. It appends a text entry with
 * device info, time, message and stack to AppCrash.log under the configured path, and stores the
 * crash flag and UUID through YLCrashHelper. The same UUID goes back to the library as user data,
 * which links the uploaded report to the local entry.
 */
package com.lanvilio.videophone.debug;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.lanvilio.videophone.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class YLCrashHandleCallback extends CrashReport.CrashHandleCallback {

    private Context mContext;
    private String mLogPath;

    public YLCrashHandleCallback(Context context, String logPath) {
        this.mContext = context;
        this.mLogPath = logPath;
    }

    /**
     * Synchronized, so crashes on several threads write their entries one at a time.
     */
    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                               String errorMessage, String errorStack) {
        String err_type = "UN_KNOW TYPE";
        // Numeric crash types 0, 2 and 4 get the Java, native and ANR labels; any other value
        // keeps the unknown label.
        switch (crashType) {
            case 0:
                err_type = "JAVA Crash";
                break;
            case 2: {
                err_type = "Native Crash";
            }
            break;
            case 4:
                err_type = "ANR";
                break;
            default:
                break;
        }

        String uuid = UUID.randomUUID().toString();

        // The file is written only when external storage is mounted; the crash flag and UUID are
        // stored either way.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            PrintWriter printWriter = null;
            try {
                printWriter = new PrintWriter(new BufferedWriter(new FileWriter(getCrashLogFile(), true)));
                StringBuilder crashLog = Utils.dumpPhoneInfo(new StringBuilder());
                crashLog.append("\n\n");
                crashLog.append(getCurrentTime());
                crashLog.append(",uuid:");
                crashLog.append(uuid);
                crashLog.append("\n");
                crashLog.append(err_type);
                crashLog.append(":");
                crashLog.append(errorMessage);
                crashLog.append("\nERROR STACK:\n");
                crashLog.append(errorStack);
                crashLog.append("\n\n");
                printWriter.write(crashLog.toString());
                printWriter.flush();
                // The same text is also written to logcat at error level.
                Log.e("CrashReport", crashLog.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (printWriter != null) {
                    printWriter.close();
                }
            }
        }

        // Persisted through YLCrashHelper so code outside the crash path can later read the flag
        // and UUID.
        YLCrashHelper.setUiCrashState(true);
        YLCrashHelper.setUiCrashUUID(uuid);

        Map<String, String> userDatas = new LinkedHashMap<>();
        userDatas.put("UUID", uuid);
        return userDatas;
    }

    @Override
    public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                String errorMessage, String errorStack) {
        // Adds no extra data of its own and defers to the library's default.
        return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
    }

    private String getCurrentTime() {
        Long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.getDefault());
        String sd = sdf.format(date);
        return sd;
    }

    /**
     * Creates the directory and AppCrash.log if they are missing; every crash appends to this one
     * file.
     */
    private File getCrashLogFile() throws IOException {
        File crashLogDir = new File(mLogPath);
        if (!crashLogDir.exists()) {
            crashLogDir.mkdirs();
        }
        File crashLogFile = new File(crashLogDir, "AppCrash.log");
        if (!crashLogFile.exists()) {
            crashLogFile.createNewFile();
        }
        return crashLogFile;
    }
}
