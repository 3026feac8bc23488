/*
 * Tests that develop mode is reached from About and that its translation update downloads a
 * package from a local server into the app's file. The test then checks that the install is
 * started through the app's content provider. A 30000-byte payload is served, the address is typed
 * on the translation screen, and the last started intent and the saved file are compared with what
 * was served.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.main.MainActivity;

import localserver.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TranslateUpdateTest {
    /**
     * Five taps on About's icon turn on develop mode; Developer → translation update
     * downloads the package from the address typed and starts its install through the provider.
     */
    @Test
    public void developerDownloadsAndInstallsTranslation() throws Exception {
        LocalHttpServer server = LocalHttpServer.start();
        byte[] apk = new byte[30000];
        // The one nonzero byte means an all-zero file of the same size can't match at the end.
        apk[3] = 7;
        server.answer("/translate.apk", "application/vnd.android.package-archive", apk);

        AppDriver app = Steps.skip(new AppDriver());
        // The title's left button opens the drawer.
        app.current(MainActivity.class).getTitleView().findViewById(R.id.title_rl_left).performClick();
        app.click(R.id.rllt_about_setting);
        for (int i = 0; i < 5; i++) {
            app.view(R.id.about_app_icon).performClick();
        }
        // Back returns to the main screen, and the drawer is reopened so it shows the develop
        // entry.
        app.back();
        app.current(MainActivity.class).getTitleView().findViewById(R.id.title_rl_left).performClick();
        assertEquals(View.VISIBLE, app.view(R.id.rllt_develop_setting).getVisibility());
        app.click(R.id.rllt_develop_setting).click(R.id.rllt_about_update_translate);
        app.current(TranslateUpdateActivity.class);
        app.type(R.id.et_translate_url, server.url("/translate.apk")).click(R.id.tv_confirm);

        assertEquals("Update downloaded", app.toast());
        // The install is the last intent the app started.
        Intent install = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content://com.lanvilio.videophone.provider/work/translate/Lanvilio_VCM_Android_Translate_Update.apk",
                uri.toString());
        // The saved file must equal the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constant.PATH_TRANSLATE_UPDATE_APK).toPath()));
    }
}
