package com.lanvilio.base.util;

import android.os.Build;

/**
 * Tells the phone maker, for the vendor push services and vendor quirks.
 */
public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Huawei and its Honor brand.
     */
    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Xiaomi, including its Redmi brand.
     */
    public static boolean isXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || "xiaomi".equalsIgnoreCase(Build.BRAND)
                || "redmi".equalsIgnoreCase(Build.BRAND);
    }
}
