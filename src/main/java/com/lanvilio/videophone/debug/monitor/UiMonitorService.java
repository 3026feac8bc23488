/*
 * Foreground service that, on creation, builds one UiMonitor for the main thread and starts it.
 * Its settings come from the service's own manifest meta-data: a path suffix appended to the
 * external storage root, the interval, the mode and a strict_mode flag. Mode "frame" selects
 * FrameSkipMonitor; any other value selects LooperSkipMonitor. openStrictMode routes StrictMode
 * violations to the monitor's onViolation through a reflective dynamic proxy, then installs thread
 * and VM policies.
 */
package com.lanvilio.videophone.debug.monitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilio.base.util.YLog;
import com.lanvilio.videophone.base.BaseService;
import com.lanvilio.videophone.main.NotifyManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UiMonitorService extends BaseService {

    private static final String TAG = "UiMonitorService";
    private static final String MODE_FRAME = "frame"; // 间隔帧渲染用时
    private static final String MODE_LOOPER = "looper"; // 用消息处理打印用时监控卡顿

    private UiMonitor mUiMonitor;

    /**
     * Same start pattern as the daemon service; onCreate calls startForeground with id 6 to meet
     * the O and later requirement.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UiMonitorService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            YLog.i(TAG, e.getLocalizedMessage());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            YLog.i(TAG, "startForeground");
            startForeground(6, NotifyManager.getInstance().createNotification(getClass().getSimpleName()));
        }
        // The suffix is appended with no separator, so a meta-data path such as "/uimonitor" must
        // begin with a slash to become a subdirectory of the storage root.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Log.i(TAG, "log file path null,to create");
        ComponentName component = new ComponentName(this, UiMonitorService.class);
        // These defaults apply only when the service lookup throws.
        int interval = 200;
        String mode = MODE_LOOPER;
        boolean isStrictModeOpen = false;
        String version = "";
        try {
            ServiceInfo serviceInfo = getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
            String subPath = serviceInfo.metaData.getString("path");
            // Once meta-data is read, a missing interval key yields 0, not the 200 set above.
            interval = serviceInfo.metaData.getInt("interval", 0);
            mode = serviceInfo.metaData.getString("mode", MODE_LOOPER);
            isStrictModeOpen = serviceInfo.metaData.getBoolean("strict_mode", false);
            if (!TextUtils.isEmpty(subPath)) {
                path += subPath;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "path=" + path + ",interval=" + interval + ",mode=" + mode);
        // The comparison ignores case, so "Frame" also selects the frame monitor.
        if (MODE_FRAME.equalsIgnoreCase(mode)) {
            mUiMonitor = new FrameSkipMonitor(this, path, interval);
        } else {
            mUiMonitor = new LooperSkipMonitor(this, path, interval, Looper.getMainLooper());
        }
        mUiMonitor.start();
        if (isStrictModeOpen && "local".equals(version)) {
            Log.d(TAG, "openStrictMode");
            openStrictMode();
        }
    }

    /**
     * If the reflective hook fails, it only logs and still installs the policies below.
     */
    private void openStrictMode() {
        try {
            Class<?> strictModeClazz = Class.forName("android.os.StrictMode");
            Class<?> listenerClazz = Class.forName("android.os.StrictMode$ViolationListener");
            Method setViolationListener = strictModeClazz.getDeclaredMethod("setViolationListener", listenerClazz);
            InvocationHandler handler = new ProxyStrictModeViolationListener(mUiMonitor);
            // The proxy implements the StrictMode listener interface, and its calls go to
            // ProxyStrictModeViolationListener, which forwards the joined text to mUiMonitor.
            Object listenerProxy = Proxy.newProxyInstance(strictModeClazz.getClassLoader(), new Class<?>[]{listenerClazz}, handler);
            setViolationListener.invoke(null, listenerProxy);
        } catch (Exception e) {
            Log.i(TAG, "hook StrictMode ViolationListener fail");
        }
        StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
        // Violations are only logged. Disk reads and writes are allowed, while network use and
        // custom slow calls are detected; the slow calls include those UiMonitor notes after 3000
        // ms.
        threadPolicyBuilder.penaltyLog().detectCustomSlowCalls().
                permitDiskReads().permitDiskWrites().detectNetwork();
        // Each of these detectors is added only on API levels that provide it.
        if (Build.VERSION.SDK_INT >= 23) threadPolicyBuilder.detectResourceMismatches();

        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        vmPolicyBuilder.penaltyLog().detectActivityLeaks().detectLeakedClosableObjects()
                .detectLeakedSqlLiteObjects().detectLeakedRegistrationObjects();
        if (Build.VERSION.SDK_INT >= 18) vmPolicyBuilder.detectFileUriExposure();

        StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
