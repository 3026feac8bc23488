/*
 * Checks that a stored preference makes the app start NotifyService in the foreground, and that
 * the first action on its notification takes the service out of the foreground again. The
 * preferences file is written into Robolectric's data directory before AppDriver starts the app,
 * and the lazy application setting keeps the application from being created before that write. The
 * intent the app started is then replayed through a ServiceController, so the service's create and
 * start-command steps run, and the service shadow records the foreground notification, its id and
 * the later stop.
 */
package com.lanvilio.videophone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.lanvilio.push.NotifyService;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /**
     * With the Developer switch left on (DeveloperToolsTest turns it on), the app starts
     * its foreground service; the notification's close button takes it out of the foreground.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void foregroundServiceStartsAndCloseButtonStopsIt() throws Exception {
        // the app's stored preferences, where Robolectric keeps the app's data (before the app starts)
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.lanvilio.videophone-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        // The file and key name must match what the app reads at start-up; the content is the
        // platform's SharedPreferences XML, holding one boolean set to true.
        Files.write(prefs.resolve("lanvilio_preferences.xml"), ("<map><boolean name=\"isOpenForegroundServer\""
                + " value=\"true\" /></map>").getBytes(StandardCharsets.UTF_8));
        AppDriver app = new AppDriver().start(null);
        // getNextStartedService returns null when nothing was started, so the assertion below is
        // what shows the stored preference took effect.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        // Building the service from the captured intent hands it the same extras the app sent;
        // startCommand passes flags 0 and start id 1.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        Notification n = shadow.getLastForegroundNotification();
        assertEquals(8, shadow.getLastForegroundNotificationId());
        assertEquals(app.current().getString(R.string.main_foregound_notify),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // The first action's PendingIntent is sent, and settling lets the service handle that
        // request before the shadow's stop and removal flags are read.
        n.actions[0].actionIntent.send();
        app.settle();
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
    }
}
