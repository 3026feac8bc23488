/*
 * Exercises deletion in the CalllogManager singleton against whatever call logs are already
 * stored: first a single delete, then deletion of everything left. Results go to the log through
 * assertTrue, so a failed check never stops the run.
 */
package com.lanvilio.videophone.test;

import com.lanvilio.common.data.Calllog;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.videophone.debug.DebugLog;

import java.util.List;

public class TestCalllogManager extends TestCase {
    private static final String TAG = TestCalllogManager.class.getSimpleName();

    private CalllogManager mCM;

    @Override
    public void runTestCases() {
        mCM = CalllogManager.getInstance();
        // Order matters, because testDelete1 needs at least one entry and testDeleteAll leaves
        // none. With 5 stored logs, testDelete1 expects 4, and testDeleteAll then deletes those 4
        // and expects 0.
        testDelete1();
        testDeleteAll();
    }

    private void testDeleteAll() {
        List<Calllog> calllogs = mCM.getAll();
        if (calllogs.size() == 0) {
            DebugLog.e(TAG, "failed:unable to testDeleteAll, empty");
        } else {
            for (Calllog calllog : calllogs) {
                mCM.delete(calllog);
            }
            int size = mCM.getAll().size();
            assertTrue((size == 0), "testDeleteAll", "left size " + size);
        }
    }

    private void testDelete1() {
        List<Calllog> calllogs = mCM.getAll();
        if (calllogs.size() == 0) {
            DebugLog.e(TAG, "failed:unable to testDelete1, empty");
        } else {
            int sizeBeforeDelete = calllogs.size();
            mCM.delete(calllogs.get(0));
            int sizeAfterDelete = mCM.getAll().size();
            assertTrue((sizeAfterDelete == sizeBeforeDelete - 1), "delete 1 calllog", sizeBeforeDelete
                    + "!=" + sizeAfterDelete);
        }
    }
}
