/*
 * Simulates a crash in one app run and checks the report upload offered on the next run. A local
 * FeedbackServer receives the upload, and its URL reaches the app through a system property;
 * external storage is marked mounted. The first start lets the app set itself up before an
 * uncaught exception is thrown on a separate thread. A second start then shows the upload offer on
 * the login screen, and the test accepts it and unpacks what arrives.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import feedbackserver.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /** After a crash, the next start offers the crash report and uploads it with the logs. */
    @Test
    public void crashReportUploadedOnNextStart() throws Exception {
        FeedbackServer server = FeedbackServer.start();
        System.setProperty("lanvilio.feedback.upload.url", server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AppDriver().start(null);
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // join waits until the thread has died, so the uncaught exception has been dispatched
        // before the app starts again.
        crash.start();
        crash.join();

        AppDriver app = new AppDriver().start(null);
        app.current(LoginActivity.class);
        app.clickText(app.current().getString(R.string.dialog_feedback_crash_upload));

        FeedbackServer.Upload upload = FeedbackTest.awaitUpload(app, server);
        assertEquals("vcm/android/crash", upload.fields.get("dir"));
        assertTrue(upload.fileName, upload.fileName.contains("VCM崩溃"));
        // The upload is a zip that holds device info and a nested log zip, which is opened in turn
        // to find the crash log with the thrown message.
        Map<String, byte[]> zip = FeedbackTest.entries(upload.file);
        assertTrue(zip.keySet().toString(), zip.containsKey("deviceInfo.txt") && zip.containsKey("log.zip"));
        Map<String, byte[]> logs = FeedbackTest.entries(zip.get("log.zip"));
        assertTrue(logs.keySet().toString(), new String(logs.get("AppCrash.log"), StandardCharsets.UTF_8).contains("boom"));
    }
}
