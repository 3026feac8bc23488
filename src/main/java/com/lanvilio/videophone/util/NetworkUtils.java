/*
 * Answers connectivity questions from ConnectivityManager's list of all networks: whether any
 * network is connected, whether a mobile-type network is, and a label built from those two
 * answers. Both checks share one scan that returns on the first match and treats any failure as no
 * network.
 */
package com.lanvilio.videophone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvilio.base.util.YLog;

public class NetworkUtils {
    private final static String TAG = NetworkUtils.class.getSimpleName();

    public static boolean isNetworkAvailable(Context context) {
        return hasConnectedNetwork(context, false, "isNetworkAvailable");
    }

    public static boolean isUsingMobileNetwork(Context context) {
        return hasConnectedNetwork(context, true, "isUsingMobileNetwork");
    }

    /**
     * True if a network from getAllNetworkInfo is connected and available and, when
     * {@code mobileOnly}, has a mobile type. Any exception gives false and is logged under
     * {@code caller}.
     */
    private static boolean hasConnectedNetwork(Context context, boolean mobileOnly, String caller) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            // A null array or null entries are skipped, which gives false rather than an
            // exception.
            if (info != null) {
                for (NetworkInfo ni : info) {
                    if (ni != null && (!mobileOnly || isMobileType(ni.getType()))
                            && ni.isConnected() && ni.isAvailable()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            YLog.e(TAG, "exception:" + caller + " " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: with only Wi-Fi up this returns "wlan"; with mobile data up it returns "cellular"
     * even if Wi-Fi is also up, because the mobile check comes first. Any connected non-mobile
     * network gives "wlan", not just Wi-Fi.
     */
    public static String getUsingNetworkType(Context context) {
        if (isNetworkAvailable(context)) {
            if (isUsingMobileNetwork(context)) {
                return "cellular";
            }
            return "wlan";
        }
        return "no network";
    }

    /**
     * These mobile-family connection types are the only ones isUsingMobileNetwork counts; Wi-Fi or
     * any other type does not.
     */
    private static boolean isMobileType(int type) {
        return ConnectivityManager.TYPE_MOBILE == type
                || ConnectivityManager.TYPE_MOBILE_DUN == type
                || ConnectivityManager.TYPE_MOBILE_HIPRI == type
                || ConnectivityManager.TYPE_MOBILE_MMS == type
                || ConnectivityManager.TYPE_MOBILE_SUPL == type;
    }
}
