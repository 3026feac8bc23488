/*
 * Base for the manual test classes: subclasses implement runTestCases and report each check
 * through assertTrue, which only logs success or failure and never throws.
 */
package com.lanvilio.videophone.test;

import com.lanvilio.videophone.debug.DebugLog;

public abstract class TestCase {
    private static final String TAG = TestCase.class.getSimpleName();

    public static void assertTrue(boolean v, String testName, String errorMsg) {
        if (v) {
            DebugLog.i(TAG, "success:" + testName);
        } else {
            DebugLog.e(TAG, "failed:" + testName + " error:" + errorMsg);
        }
    }

    public abstract void runTestCases();
}
