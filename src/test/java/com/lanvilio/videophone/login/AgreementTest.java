/*
 * Checks that the user-policy checkbox blocks every way out of the login screen. Each of the three
 * sign-in type buttons and skip shows the agree-first tip and opens nothing until the box is
 * ticked. After ticking, the cloud form opens and the agreement flag is set.
 */
package com.lanvilio.videophone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    /** The policy notice shows; no sign-in type nor skip opens until the agreement is ticked. */
    @Test
    public void noSignInStartsWithoutTheAgreement() {
        AppDriver app = new AppDriver().start(null);
        LoginActivity login = app.current(LoginActivity.class);
        app.clickText(login.getString(R.string.agree_and_goon));
        // Each pass clicks one entry, closes the tip with the know button and expects the back
        // stack to still hold one entry, so no button may have pushed its form.
        for (int button : new int[]{R.id.lanvilio_cloud_btn, R.id.lanvilio_yms_btn, R.id.lanvilio_admin_btn, R.id.skip}) {
            app.click(button);
            assertTrue(app.texts().contains(login.getString(R.string.tip_agree_to_use)));
            app.clickText(login.getString(R.string.know));
            app.current(LoginActivity.class);
            assertEquals(1, login.getSupportFragmentManager().getBackStackEntryCount());
        }
        // The flag must still be false after all four refused clicks, so the tip alone never
        // records agreement.
        assertFalse(Constant.isAgreeUserPolicy());
        app.click(R.id.cb_user_agreement).click(R.id.lanvilio_cloud_btn);
        assertTrue(Constant.isAgreeUserPolicy());
        assertTrue(app.view(R.id.et_username).isShown());
    }
}
