package com.lanvilio.videophone.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;

import com.lanvilio.common.SettingsManager;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.extend.CustomConfig;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.main.MainApplication;
import com.lanvilio.videophone.settings.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static UpdateServer server;

    /** Before the app starts: initOemConfig takes the update address from this property. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = UpdateServer.start();
        System.setProperty("lanvilio.update.url", server.url());
    }

    /**
     * Off in this build (OemNeedUpdateCheckMenu=false): no check at start. In an OEM build
     * with it on, the main screen checks by itself; About's check says the version is the latest,
     * then offers a newer one with its release note; OK downloads it, refuses a package that is not
     * signed as the app, and starts the install of one that is.
     */
    @Test
    @Config(shadows = ArchiveSignaturesShadow.class)
    public void aboutCheckFindsUpdateDownloadsAndInstalls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(resource("update.cer"))};
        byte[] apk = resource("update.apk");   // signed with the key of update.cer
        byte[] changed = apk.clone();          // the same package with one signed byte (in META-INF) changed on its way
        changed[500] ^= 1;
        server.offer(1483, "Faster calls", false, apk);
        AppDriver app = new AppDriver().start(null);
        assertEquals(0, server.checks());

        // The OEM build's flag, then the app's own update setup that reads it.
        CustomConfig.OemNeedUpdateCheckMenu = true;
        Method init = MainApplication.class.getDeclaredMethod("initUpdateModual");
        init.setAccessible(true);
        init.invoke(RuntimeEnvironment.getApplication());

        app.click(R.id.cb_user_agreement).click(R.id.skip);
        app.current(MainActivity.class).getTitleView().findViewById(R.id.title_rl_left).performClick();
        app.click(R.id.rllt_about_setting);
        app.current(SettingActivity.class);
        assertEquals(1, server.checks());
        app.click(R.id.rllt_about_version_update);
        assertEquals("You have the latest version", app.toast());

        server.offer(1484, "Faster calls", false, changed);
        app.click(R.id.rllt_about_version_update);
        assertTrue(app.texts(), app.texts().contains("Faster calls"));
        String failed = context.getString(R.string.download_update_failure);
        app.clickText("OK").until(() -> failed.equals(downloadNote())
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("DownloadTask")));
        assertTrue(app.started.stream().noneMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));

        server.offer(1484, "Faster calls", false, apk);
        app.click(R.id.rllt_about_version_update);
        app.clickText("OK").until(() -> Intent.ACTION_VIEW.equals(app.started.get(app.started.size() - 1).getAction()));

        // From Android 7 the installer gets the package through the app's file provider.
        Intent install = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(ContentResolver.SCHEME_CONTENT, install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File downloaded = new File(SettingsManager.getInstance().getWorkDir() + "/update/update.apk");
        assertEquals(FileProvider.getUriForFile(context, "com.lanvilio.videophone.provider", downloaded), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = UpdateCheckTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** The text of the download's notification, or null when none shows. */
    private static String downloadNote() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.getSmallIcon() != null && n.getSmallIcon().getResId() == android.R.drawable.stat_notify_error) {
                return String.valueOf(shadowOf(n).getContentText());
            }
        }
        return null;
    }
}
