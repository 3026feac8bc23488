package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;
import com.lanvilio.videophone.login.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /** Job 52: Exit in the drawer finishes every activity and ends the process; a remembered sign-in stays signed in. */
    @Test
    public void exitFinishesEveryActivity() {
        AppDriver app = Steps.fillForm(new AppDriver(), R.id.lanvilio_cloud_btn, "alice", "alice123", null, null);
        app.click(R.id.chk_remember_psw).click(R.id.login);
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
        assertEquals(Constant.LOGIN_STATE_LOGGED, Constant.getLoginState());
    }
}
