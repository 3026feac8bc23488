package com.lanvilio.videophone.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Pinyin of Chinese text, for sorting and searching names. Each Han character becomes its pinyin
 * syllable without tone marks (张三 gives "zhangsan"); every other character is kept as it is.
 * The readings come from the platform's ICU transliterator (Han-Latin, Android 10 and later).
 * Where that is missing, Han characters are kept as they are, so such names sort by their
 * characters and match only by their characters.
 */
public class PinYinUtils {

    private static final String TRANSLITERATOR_ID = "Han-Latin; Latin-Ascii; Any-Lower";

    private static Object sTransliterator;
    private static boolean sTried;

    private PinYinUtils() {
    }

    /**
     * The pinyin of text in lower case ("" for null).
     */
    public static String getPingYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() * 3);
        for (int i = 0; i < text.length(); i++) {
            sb.append(getCharPinYin(text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * The syllable of one character: its pinyin for a Han character (e.g. '张' gives "zhang"), the
     * character itself otherwise.
     */
    public static String getCharPinYin(char c) {
        if (!isHan(c)) {
            return String.valueOf(c);
        }
        String s = transliterate(String.valueOf(c));
        if (s == null) {
            return String.valueOf(c);
        }
        s = s.trim();
        return s.isEmpty() ? String.valueOf(c) : s;
    }

    public static boolean isHan(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * True when text holds at least one Han character.
     */
    public static boolean containsHan(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isHan(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static synchronized String transliterate(String s) {
        if (!sTried) {
            sTried = true;
            if (Build.VERSION.SDK_INT >= 29) {
                try {
                    sTransliterator = android.icu.text.Transliterator.getInstance(TRANSLITERATOR_ID);
                } catch (Throwable t) {
                    sTransliterator = null;
                }
            }
        }
        if (sTransliterator == null) {
            return null;
        }
        return ((android.icu.text.Transliterator) sTransliterator).transliterate(s);
    }
}
