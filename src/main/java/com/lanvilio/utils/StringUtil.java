package com.lanvilio.utils;

import java.nio.charset.Charset;

/**
 * String helpers.
 */
public class StringUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private StringUtil() {
    }

    /**
     * The longest leading part of text whose UTF-8 form has at most maxBytes bytes. Characters
     * are never cut in half, so e.g. "ab中" with 4 bytes gives "ab".
     */
    public static String subStringBytes(String text, int maxBytes) {
        if (text == null || maxBytes <= 0) {
            return "";
        }
        if (text.getBytes(UTF_8).length <= maxBytes) {
            return text;
        }
        int bytes = 0;
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int size = utf8Length(codePoint);
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            i += Character.charCount(codePoint);
        }
        return text.substring(0, i);
    }

    private static int utf8Length(int codePoint) {
        if (codePoint < 0x80) {
            return 1;
        } else if (codePoint < 0x800) {
            return 2;
        } else if (codePoint < 0x10000) {
            return 3;
        }
        return 4;
    }
}
