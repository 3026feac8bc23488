/*
 * Checks the app's start through AppDriver and checks that the manifest matches the classes
 * present. The first test drives a real launch and looks at the resulting screen and the engine
 * flag. The second asks the package manager for every declared component and loads each class by
 * name.
 */
package com.lanvilio.videophone;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvilio.common.NativeInit;
import com.lanvilio.videophone.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** A first start initialises the engine and leaves the waiting screen for the login screen. */
    @Test
    public void firstStartInitialisesEngineAndShowsLogin() {
        AppDriver app = new AppDriver().start(null);
        // current(Class) throws an AssertionError that names the activity actually on top when it
        // is not the login screen.
        app.current(LoginActivity.class);
        assertTrue(NativeInit.isInited());
        assertTrue(app.current().findViewById(R.id.cb_user_agreement).isShown());
    }

    /** Every activity, service, receiver and provider the manifest names is a class the app holds. */
    @Test
    public void manifestNamesExistingClasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The four flags are combined so one call fills all four component arrays read below.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        List<ComponentInfo> components = new ArrayList<>();
        components.addAll(Arrays.asList(info.activities));
        components.addAll(Arrays.asList(info.services));
        components.addAll(Arrays.asList(info.receivers));
        components.addAll(Arrays.asList(info.providers));
        for (ComponentInfo c : components) {
            // A name with no class throws ClassNotFoundException, which fails the test. Loading
            // also runs each class's static initialiser.
            Class.forName(c.name);
        }
    }
}
