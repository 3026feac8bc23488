/*
 * Opens the Developer screen after enabling develop mode and exercises three of its tools in
 * order. First, the foreground-service and auto-answer switches are checked through Constant and
 * by placing an incoming call from FarEnd, which must be answered without a tap. Next, log export
 * needs the external-storage write permission and is checked by finding the auto-answer line in
 * the exported engine log. Last, the Java crash test row must throw out of the click, after which
 * the crash log under the engine work directory and the crash-state flag are read.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.lanvilio.common.CallManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.debug.YLCrashHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ylLogic.FarEnd;
import ylLogic.JavaInterface;

@RunWith(RobolectricTestRunner.class)
public class DeveloperToolsTest {
    /**
     * On the Developer screen: the switches (auto-answer answers the next call), log
     * export to external storage, and the Java crash test writing the crash log.
     */
    @Test
    public void developerSwitchesExportLogsAndCrashTest() throws Exception {
        AppDriver app = SettingsUser.tapAboutIconFiveTimes(SettingsUser.start());
        SettingsUser.openFromDrawer(app, R.id.rllt_develop_setting).current(SettingActivity.class);

        app.view(R.id.switch_foreground_server).performClick();
        app.view(R.id.switch_auto_answer).performClick();
        assertTrue(Constant.isOpenForegroundService());
        FarEnd.call("1002", "Carol", true);
        // Settling after the incoming call gives the auto-answer handling time to run before
        // isTalking is read.
        app.settle();
        assertTrue(CallManager.getInstance().isTalking());
        // The call is ended and settled, so no call is in progress during the later steps.
        FarEnd.hangUp();
        app.settle();

        // Granted before the click, since the export writes under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(R.id.rllt_export_log);
        File exported = new File(Environment.getExternalStorageDirectory(), "Lanvilio VCM/log/ylLogic.log");
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("auto answer"));

        // Storage is marked mounted before the crash test, as CrashReportTest also does before its
        // crash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // performClick runs on the test thread, so the deliberate exception surfaces here as a
            // RuntimeException; fail runs only if nothing was thrown.
            app.view(R.id.rllt_java_crash_test).performClick();
            fail("no crash");
        } catch (RuntimeException deliberate) {
            // the test crash reaches the thread, as on a phone
        }
        File crashLog = new File(JavaInterface.getInstance().getWorkDir(), "log/AppCrash.log");
        assertTrue(new String(Files.readAllBytes(crashLog.toPath()), StandardCharsets.UTF_8).contains("JAVA Crash"));
        assertTrue(YLCrashHelper.getUiCrashState());
    }
}
