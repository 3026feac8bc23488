/*
 * Walks the About screen from the drawer using the SettingsUser helpers. It reads the version
 * text, follows the user agreement link as a view intent, and checks that clearing the cache
 * deletes a crash log planted under the settings work directory. It then taps the About icon five
 * times and reopens the drawer, where the SIP account and developer rows, hidden at first, are now
 * visible. The same MainActivity instance is read before and after.
 */
package com.lanvilio.videophone.settings;

import static com.lanvilio.videophone.settings.SettingsUser.drawer;
import static com.lanvilio.videophone.settings.SettingsUser.openFromDrawer;
import static com.lanvilio.videophone.settings.SettingsUser.s;
import static com.lanvilio.videophone.settings.SettingsUser.start;
import static com.lanvilio.videophone.settings.SettingsUser.tapAboutIconFiveTimes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** Version, a link, clear cache; five taps on the icon show the SIP and developer entries. */
    @Test
    public void aboutShowsVersionOpensLinkClearsCacheAndSwitchesDevelopMode() throws Exception {
        AppDriver app = start();
        MainActivity main = drawer(app);
        assertEquals(View.GONE, main.findViewById(R.id.rllt_sip_account_setting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rllt_develop_setting).getVisibility());

        openFromDrawer(app, R.id.rllt_about_setting);
        assertTrue(app.texts().contains("1.28.0.79"));
        app.click(R.id.tv_user_agreement);
        // The driver records each started intent in order, so the last entry is the one the link
        // click produced.
        Intent link = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(s(app, R.string.about_user_agreement_uri), link.getDataString());

        // An empty file under native_crash is enough, since the assertion only checks that it is
        // gone after the cache is cleared.
        File crash = new File(SettingsManager.getInstance().getWorkDir(), "native_crash/crash.log");
        crash.getParentFile().mkdirs();
        new FileOutputStream(crash).close();
        app.click(R.id.rllt_about_clear_cache);
        assertEquals(s(app, R.string.clear_cache_success), app.toast());
        assertFalse(crash.exists());
        app.back();

        tapAboutIconFiveTimes(app);
        // The drawer is reopened so the rows are read after develop mode has changed their
        // visibility.
        drawer(app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rllt_sip_account_setting).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rllt_develop_setting).getVisibility());
    }
}
