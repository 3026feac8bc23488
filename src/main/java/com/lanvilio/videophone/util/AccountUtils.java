/*
 * Checks user-entered SIP credentials by forbidden characters. An account name fails if it
 * contains any of ! & : ; < > [ ] ? % or a backslash, and a password fails only if it contains a
 * colon.
 */
package com.lanvilio.videophone.util;

public class AccountUtils {

    public static boolean isValidAccountName(String sText) {
        // Starts as valid, and the first forbidden character found sets it to false; a null
        // argument throws before any check.
        boolean res = true;
        if (sText.contains("!")) {
            res = false;
        } else if (sText.contains("&")) {
            res = false;
        } else if (sText.contains(":")) {
            res = false;
        } else if (sText.contains(";")) {
            res = false;
        } else if (sText.contains("<")) {
            res = false;
        } else if (sText.contains(">")) {
            res = false;
        } else if (sText.contains("[")) {
            res = false;
        } else if (sText.contains("]")) {
            res = false;
        } else if (sText.contains("?")) {
            res = false;
        } else if (sText.contains("%")) {
            res = false;
        } else if (sText.contains("\\")) {
            res = false;
        }
        return res;
    }

    public static boolean isValidSipPassword(String sText) {
        // An empty password passes.
        return !sText.contains(":");
    }
}
