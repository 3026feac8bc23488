package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.login.LoginActivity;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.view.DropEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Exit in the drawer finishes every activity and ends the process. Without "remember password" the next
     * start asks for the password, on a form that starts with the box ticked and keeps what is typed when the user
     * leaves and comes back; a remembered sign-in stays signed in.
     */
    @Test
    public void exitFinishesEveryActivity() throws Exception {
        AppDriver app = Steps.fillForm(new AppDriver(), R.id.lanvilio_cloud_btn, "alice", "alice123", null, null);
        app.click(R.id.chk_remember_psw).click(R.id.login);
        exit(app);
        assertEquals(Constant.LOGIN_STATE_LOGOUT, Constant.getLoginState());

        app = restart().click(R.id.lanvilio_cloud_btn);
        app.current(LoginActivity.class);
        assertFalse(SettingsManager.getInstance().isCloudLogin());
        assertEquals("alice", ((DropEditText) app.view(R.id.et_username)).getText());
        assertEquals("", Steps.text(app, R.id.et_password));
        assertTrue(((CheckBox) app.view(R.id.chk_remember_psw)).isChecked());
        app.type(R.id.et_password, "alice123");
        // Leaving the screen and coming back keeps what was typed.
        app.home(true).home(false);
        assertEquals("alice123", Steps.text(app, R.id.et_password));
        app.click(R.id.login);
        exit(app);
        assertEquals(Constant.LOGIN_STATE_LOGGED, Constant.getLoginState());

        app = restart().until(() -> SettingsManager.getInstance().isCloudLogin());
        app.current(MainActivity.class);
        assertTrue(SettingsManager.getInstance().isCloudLogin());
    }

    /** Drawer, Exit: every activity finishes and the process would end. */
    private static void exit(AppDriver app) {
        Steps.drawer(app);
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.click(R.id.rllt_exit_setting);
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertNull(app.settle().current());
    }

    /** The next start: the engine replacement begins again from what it saved, as in a new process. */
    private static AppDriver restart() throws ReflectiveOperationException {
        Field engine = Class.forName("ylLogic.CloudServer").getDeclaredField("sInstance");
        engine.setAccessible(true);
        engine.set(null, null);
        return new AppDriver().start(null);
    }
}
