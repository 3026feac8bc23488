package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
    /** Job 54: the diagnosis screen zips the logs and opens the mail app with the zip attached. */
    @Test
    public void diagnosisMailsZippedLogs() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        pm.addIntentFilterForActivity(mail, mailto);
        AppDriver app = new AppDriver().start(null);
        app.clickText(app.current().getString(R.string.agree_and_goon));
        app.click(R.id.cb_user_agreement).click(R.id.skip);
        app.click(R.id.rllt_diagnosis_setting).click(R.id.send_log);

        Intent sent = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("feedback@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Constant.LANVILIO_ZIP_CACHE, zip.getPath());
        Map<String, byte[]> logs = FeedbackTest.entries(Files.readAllBytes(new File(zip.getPath()).toPath()));
        assertTrue(logs.keySet().toString(), !logs.isEmpty());
    }
}
