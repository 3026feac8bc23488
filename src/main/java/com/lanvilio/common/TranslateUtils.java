package com.lanvilio.common;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Directory nodes the server names through an i18n key (e.g. the favorites root, "favorite") are
 * shown with the app's string of that key when the app has one; anything else keeps the server's
 * name.
 */
public class TranslateUtils {

    public static String translateNodeName(String name, String i18nKey) {
        if (TextUtils.isEmpty(i18nKey)) {
            return name != null ? name : "";
        }
        try {
            Resources res = AppWrapper.getResources();
            if (res != null) {
                String pkg = AppWrapper.getApp().getPackageName();
                int id = res.getIdentifier(i18nKey.replace('.', '_'), "string", pkg);
                if (id != 0) {
                    return res.getString(id);
                }
            }
        } catch (RuntimeException e) {
            // no application yet: keep the server's name
        }
        return name != null ? name : "";
    }
}
