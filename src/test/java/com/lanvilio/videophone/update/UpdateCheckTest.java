package com.lanvilio.videophone.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import java.io.File;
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
     * then offers a newer one with its release note; OK downloads it and starts the install.
     */
    @Test
    public void aboutCheckFindsUpdateDownloadsAndInstalls() throws Exception {
        byte[] apk = new byte[60000];
        apk[7] = 42;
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

        server.offer(1484, "Faster calls", false, apk);
        app.click(R.id.rllt_about_version_update);
        assertTrue(app.texts(), app.texts().contains("Faster calls"));
        app.clickText("OK").until(() -> Intent.ACTION_VIEW.equals(app.started.get(app.started.size() - 1).getAction()));

        Intent install = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
