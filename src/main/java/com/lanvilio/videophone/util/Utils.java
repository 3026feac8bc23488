package com.lanvilio.videophone.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvilio.base.util.YLog;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers of the app: toasts, the soft keyboard, app and device facts, bar sizes and a few
 * string checks.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /** Four decimal octets 0-255 separated by dots, without leading "+" or spaces. */
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

    private Utils() {
    }

    public static void toast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when every bit of {@code flag} is set in {@code gravity}; Gravity.LEFT and
     * Gravity.RIGHT share a bit, so a plain {@code &} would mix them up.
     */
    public static boolean hasGravity(int gravity, int flag) {
        return (gravity & flag) == flag;
    }

    /** Adds the removal of the fragment tagged {@code tag} to {@code trans}, if it is there. */
    public static void removeFragment(FragmentManager fm, FragmentTransaction trans, String tag) {
        if (fm == null || trans == null) {
            return;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            trans.remove(fragment);
        }
    }

    public static void showInputMethod(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard opened for whatever view holds the focus in {@code activity}. */
    public static void closeInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        hideInputMethod(activity, focus);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            YLog.e(TAG, "getPackageInfo " + e.getLocalizedMessage());
        }
        return null;
    }

    /** The versionCode of the installed app, 0 if it cannot be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi == null ? 0 : pi.versionCode;
    }

    /** The versionName of the installed app, "" if it cannot be read. */
    public static String getAppVersionName(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    /** The label of the application, "" if it cannot be read. */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            CharSequence label = pm.getApplicationLabel(ai);
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            YLog.e(TAG, "getAppName " + e.getLocalizedMessage());
        }
        return "";
    }

    /** The name of the SIM's operator, "" without a SIM or a telephony service. */
    public static String getProvidersName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String name = tm.getSimOperatorName();
                if (TextUtils.isEmpty(name)) {
                    name = tm.getNetworkOperatorName();
                }
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            YLog.e(TAG, "getProvidersName " + e.getLocalizedMessage());
        }
        return "";
    }

    /** "pad" when the screen is a large or xlarge one, otherwise "phone". */
    public static String getAppUiMode(Context context) {
        Configuration config = context != null ? context.getResources().getConfiguration()
                : Resources.getSystem().getConfiguration();
        return isLargeScreen(config) ? "pad" : "phone";
    }

    /** Appends app and device identification lines to {@code sb} and returns it. */
    public static StringBuilder dumpPhoneInfo(StringBuilder sb) {
        Context context = null;
        try {
            context = com.lanvilio.videophone.main.MainApplication.getInstance();
        } catch (Throwable t) {
            // no application yet
        }
        if (context != null) {
            PackageInfo pi = getPackageInfo(context);
            if (pi != null) {
                sb.append("App Version: ");
                sb.append(pi.versionName).append("_").append(pi.versionCode);
                sb.append("\n");
            }
        }
        sb.append("OS Version: ");
        sb.append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT);
        sb.append("\n");
        sb.append("Vendor: ");
        sb.append(Build.MANUFACTURER);
        sb.append("\n");
        sb.append("Model: ");
        sb.append(Build.MODEL);
        sb.append("\n");
        sb.append("CPU ABI: ");
        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS.length > 0) {
            sb.append(Build.SUPPORTED_ABIS[0]);
        } else {
            sb.append(Build.CPU_ABI);
        }
        sb.append("\n");
        return sb;
    }

    private static int getDimenByName(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return getDimenByName(activity.getResources(), "status_bar_height");
    }

    /**
     * True when the display has a navigation bar: the real display size is larger than the size
     * left to the app.
     */
    public static boolean hasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        WindowManager wm = activity.getWindowManager();
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        if (real.x != usable.x || real.y != usable.y) {
            return true;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** The height of the navigation bar in portrait, or its landscape height otherwise. */
    public static int getNavigationBarHeight(Context context, boolean isPortrait) {
        if (context == null) {
            return 0;
        }
        return getDimenByName(context.getResources(),
                isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    private static boolean isLargeScreen(Configuration config) {
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True on a tablet: a large or xlarge screen. */
    public static boolean isPad() {
        return isLargeScreen(Resources.getSystem().getConfiguration());
    }

    /** Opens {@code url} in a browser; adds "http://" when it has no scheme. */
    public static void openBrowserUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String target = url.trim();
        if (!target.contains("://")) {
            target = "http://" + target;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            YLog.e(TAG, "openBrowserUrl " + e.getLocalizedMessage());
        }
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on. For example, 125 gives "02:05" and
     * 3725 gives "1:02:05". Negative values count as 0.
     */
    public static String toDurationString(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * True for an IPv4 address; the ideographic full stop (U+3002) that Chinese keyboards type
     * counts as a dot, and callers replace it afterwards.
     */
    public static boolean isIP(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return isValidIpv4(text.trim().replace('\u3002', '.'));
    }

    public static boolean isValidIpv4(String ip) {
        return ip != null && IPV4_PATTERN.matcher(ip).matches();
    }

    /** Kills every other process of this app, then the calling one. */
    public static void killAllProcess(Context context) {
        int myPid = Process.myPid();
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null
                        : am.getRunningAppProcesses();
                if (processes != null) {
                    int myUid = Process.myUid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.uid == myUid && info.pid != myPid) {
                            Process.killProcess(info.pid);
                        }
                    }
                }
            } catch (Exception e) {
                YLog.e(TAG, "killAllProcess " + e.getLocalizedMessage());
            }
        }
        Process.killProcess(myPid);
        System.exit(0);
    }

    /**
     * True unless the process named {@code processName} is running in the foreground (its
     * importance is foreground or visible).
     */
    public static boolean isBackground(Context context, String processName) {
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null
                : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (TextUtils.equals(info.processName, processName)) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return true;
    }

    /** A random 32-character hex id, usable as a file name. */
    public static String generateRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
