/*
 * Checks the diagnosis screen's send-log flow from a fresh start. Two mail apps are registered
 * with Robolectric's package manager for mailto send intents, so the app has a choice to show. The
 * test agrees to the policy, skips sign-in, opens diagnosis and taps send, then picks one entry
 * from the app's own chooser dialog and inspects the last started intent. It checks the recipient,
 * the picked component, a content uri with read permission granted, that the provider reports the
 * zip's name and size, and that the zip on disk holds at least one entry.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
    /** The diagnosis screen zips the logs and opens the mail app the user picks, with the zip attached. */
    @Test
    public void diagnosisMailsZippedLogs() throws Exception {
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each activity is added and given the SENDTO mailto filter, so both resolve for a mailto
        // send intent and the chooser lists two entries.
        for (ComponentName mail : new ComponentName[]{new ComponentName("com.example.post", "com.example.post.Write"),
                new ComponentName("com.example.mail", "com.example.mail.Compose")}) {
            pm.addActivityIfNotPresent(mail);
            pm.addIntentFilterForActivity(mail, mailto);
        }
        AppDriver app = new AppDriver().start(null);
        app.clickText(app.current().getString(R.string.agree_and_goon));
        app.click(R.id.cb_user_agreement).click(R.id.skip);
        app.click(R.id.rllt_diagnosis_setting).click(R.id.send_log);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(app.current().getString(R.string.select_email_app),
                ((TextView) chooser.findViewById(R.id.title)).getText().toString());
        ListView apps = chooser.findViewById(R.id.activity_list);
        // The list order is not relied on: the first item is checked, and the index is 0 if it
        // belongs to the wanted package, otherwise 1.
        int pick = ((ResolveInfo) apps.getAdapter().getItem(0)).activityInfo.packageName.equals("com.example.mail") ? 0 : 1;
        // performItemClick with a null view still fires the list's item click listener for that
        // position.
        apps.performItemClick(null, pick, 0);
        app.settle();

        Intent sent = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Although the chooser listed SENDTO handlers, the intent actually started is an
        // ACTION_SEND aimed at the picked component.
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        assertEquals("feedback@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the mail app may read the zip through the app's file provider (Android 7 and later refuse a file uri)
        Uri zip = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, zip.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(Constant.LANVILIO_ZIP_CACHE);
        // Querying the uri through the resolver checks that the provider serves the zip cache
        // file: its first row must give that file's display name and byte size; try-with-resources
        // closes the cursor.
        try (Cursor c = app.current().getContentResolver().query(zip, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // FeedbackTest.entries unpacks the zip bytes into name-to-content pairs; here the zip only
        // needs to be non-empty.
        Map<String, byte[]> logs = FeedbackTest.entries(Files.readAllBytes(file.toPath()));
        assertTrue(logs.keySet().toString(), !logs.isEmpty());
    }
}
