/*
 * Debug hooks for the video phone app. Once enableTestWithBroadcast registers the shared receiver,
 * broadcasts with the action strings below either fake events in the call, call log, battery and
 * update singletons, or open a tool dialog. The dialog's choices run the manager test cases,
 * generate 100 contacts or call logs through GenTestData, or dump state to the log. Every dialog
 * and toast is built on MainActivity.sInstance, so these actions need that activity to exist.
 */
package com.lanvilio.videophone.test;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.lanvilio.common.notifier.BatteryNotifier;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.videophone.debug.DebugLog;
import com.lanvilio.base.util.PerformanceTrack;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.test.testdata.GenTestData;
import com.lanvilio.upgrade.UpdateManager;

public class TestManager {
    private static final String TAG = TestManager.class.getSimpleName();

    /**
     * Each action must appear both in the filter in enableTestWithBroadcast and in the receiver's
     * if-chain. An action missing from either is never handled.
     */
    private static final String ACTION_RUN_TEST = "com.lanvilio.action.test.runtest";
    private static final String ACTION_BATTERY = "com.lanvilio.action.test.battery";
    private static final String ACTION_ADD_CALLLOG_UNREAD = "com.lanvilio.action.test.addCalllogUnread";
    private static final String ACTION_CLEAR_CALLLOG_UNREAD = "com.lanvilio.action.test.clearCalllogUnread";
    private static final String ACTION_SCREEN_SHARE_ON = "com.lanvilio.action.test.screenShareOn";
    private static final String ACTION_SCREEN_SHARE_OFF = "com.lanvilio.action.test.screenShareOff";
    private static final String ACTION_NETWORK_UNSTABLE = "com.lanvilio.action.test.networkUnstable";
    private static final String ACTION_CALL_HOLD = "com.lanvilio.action.test.hold";
    private static final String ACTION_CHECK_UPDATE = "com.lanvilio.action.test.checkupdate";
    private static final String ACTION_MUTE_BY_HIM = "com.lanvilio.action.test.muteByHim";

    /**
     * Static, so the instance that gets registered is the same one that dispatches. Actions not
     * matched below are logged and otherwise ignored.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.i(TAG, "receive action " + action);

            if (ACTION_RUN_TEST.equals(action)) {
                createTestToolDialog();
            } else if (ACTION_BATTERY.equals(action)) {
                // Pushes a fixed level of 8 to the battery notifier instead of a real reading.
                BatteryNotifier.getInstance().updateBatteryLevel(8);
            } else if (ACTION_ADD_CALLLOG_UNREAD.equals(action)) {
                // Simulates 3 unread call logs. The clear action below resets them through
                // markAsRead.
                CalllogManager.getInstance().simulateUnread(3);
            } else if (ACTION_CLEAR_CALLLOG_UNREAD.equals(action)) {
                CalllogManager.getInstance().markAsRead();
            } else if (ACTION_SCREEN_SHARE_ON.equals(action)) {
                CallManager.getInstance().simulateScreenShare(true);
            } else if (ACTION_SCREEN_SHARE_OFF.equals(action)) {
                CallManager.getInstance().simulateScreenShare(false);
            } else if (ACTION_NETWORK_UNSTABLE.equals(action)) {
                // Toggles the public flag, so sending this action twice returns the call to its
                // previous state.
                CallManager.getInstance().mSimulateNoSignal = !CallManager.getInstance().mSimulateNoSignal;
            } else if (ACTION_CALL_HOLD.equals(action)) {
                // Reads the current hold state and passes its opposite, so each broadcast flips
                // hold. The mute action below works the same way.
                CallManager.getInstance().simulateHold(
                        !CallManager.getInstance().isHoldByHim());
            } else if (ACTION_CHECK_UPDATE.equals(action)) {
                UpdateManager.getInstance().checkUpdate(true);
            } else if (ACTION_MUTE_BY_HIM.equals(action)) {
                CallManager.getInstance().simulateMuteByHim(
                        !CallManager.getInstance().isMuteByHim());
            }
        }
    };

    /**
     * Nothing in this class responds until this registers the receiver on the given context, with
     * all ten actions in one filter.
     */
    public static void enableTestWithBroadcast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RUN_TEST);
        filter.addAction(ACTION_BATTERY);
        filter.addAction(ACTION_ADD_CALLLOG_UNREAD);
        filter.addAction(ACTION_CLEAR_CALLLOG_UNREAD);
        filter.addAction(ACTION_SCREEN_SHARE_ON);
        filter.addAction(ACTION_SCREEN_SHARE_OFF);
        filter.addAction(ACTION_NETWORK_UNSTABLE);
        filter.addAction(ACTION_CALL_HOLD);
        filter.addAction(ACTION_CHECK_UPDATE);
        filter.addAction(ACTION_MUTE_BY_HIM);
        context.registerReceiver(mReceiver, filter);
    }

    protected static void createTestToolDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.sInstance);
        b.setTitle("请选择测试工具");
        // Item order must match the switch cases below: index 0 runs the tests, 1 and 2 generate
        // data, and 3 dumps.
        String[] items = new String[] {"运行测试用例", "随机生成100条联系人", "随机生成100条通话记录", "打印调试信息"};
        b.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    runTest();
                    break;
                case 1:
                    gen100Contact();
                    break;
                case 2:
                    gen100Calllog();
                    break;
                case 3:
                    dump();
                    break;
                }
            }
        });
        b.show();
    }

    /**
     * Writes performance, contact and call log state to the log, then tells the user by toast to
     * read logcat.
     */
    protected static void dump() {
        PerformanceTrack.dumpMaxDelayList();
        ContactManager.getInstance().dump();
        CalllogManager.getInstance().dump();
        Toast.makeText(MainActivity.sInstance, "dump完成，请查看logcat",
                Toast.LENGTH_LONG).show();
    }

    protected static void gen100Calllog() {
        // Any exception from generation is caught and its message is shown in the toast, so a
        // failure never escapes the click handler. On success the user is asked to restart the
        // app.
        try {
            GenTestData.gen100Calllog();
            Toast.makeText(MainActivity.sInstance, "100条通话记录已经生成，请重启app",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.sInstance, "100条通话记录生成失败，" + e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    protected static void gen100Contact() {
        // Same pattern as gen100Calllog, applied to contacts.
        try {
            GenTestData.gen100Contact();
            Toast.makeText(MainActivity.sInstance, "100条联系人已经生成，请重启app",
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.sInstance, "100条联系人生成失败，" + e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void runTest() {
        AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.sInstance);
        // Asks for confirmation first because the tests delete stored contacts and call logs. The
        // tests run only on OK, and cancel dismisses the dialog with no action.
        b.setMessage("跑测试用例的时候，会删除联系人跟通话记录，是否继续？");
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.i(TAG, "runTest");
                try {
                    // Contact tests run before call log tests inside one try, so an exception in
                    // the first skips the second. The finishing toast is shown either way.
                    new TestContactManager().runTestCases();
                    new TestCalllogManager().runTestCases();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.e(TAG, "test exception:" + e.getLocalizedMessage());
                }
                Toast.makeText(MainActivity.sInstance, "测试完成，请查看logcat",
                        Toast.LENGTH_LONG).show();
            }
        });
        b.setNegativeButton(android.R.string.cancel, null);
        b.show();
    }
}
