/*
 * Small string helpers: one colours the first case-insensitive regex match of a keyword inside a
 * text, the other strips a server string down to ASCII letters, digits and dots.
 */
package com.lanvilio.videophone.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lanvilio.base.util.YLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

    private static final String TAG = "StringUtil";

    /**
     * 高亮显示
     * @param cont
     * @param keyWord
     * @param color
     * @return
     */
    public static SpannableString highLightText(String cont, String keyWord, int color) {
        // Returns a span only when a match is found; empty text, empty keyword, no match or an
        // invalid pattern all yield null.
        SpannableString sp = null;
        if (!TextUtils.isEmpty(cont) && !TextUtils.isEmpty(keyWord)) {
            try {
                sp = new SpannableString(cont);
                // The keyword is used as a regular expression, so characters like "." or "*" keep
                // their regex meaning; for "Room 12" and keyword "room" the colour covers indices
                // 0 to 4.
                Pattern p = Pattern.compile(keyWord, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(sp);
                // Only the first match is coloured; later occurrences stay plain.
                if (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    sp.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return sp;
                }
            } catch (PatternSyntaxException e) {
                YLog.e(TAG, "e:" + e.toString());
            }
        }
        return null;
    }

    /**
     * 过滤掉server的无用字符，只保留字母数字点
     * @param cont
     */
    public static String serverStringFilter(String cont) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9.]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(cont);
        return m.replaceAll("").trim();
    }
}
