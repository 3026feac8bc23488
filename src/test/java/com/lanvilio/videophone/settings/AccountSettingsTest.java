/*
 * Fills each of the three account screens through the SettingsUser helpers, saves, restarts the
 * app and reopens the same screen. It then compares switch states and shown texts as one list
 * each, so a single mismatch reports every field at once. Switches are toggled with performClick
 * on the view, text fields through the driver's type chain, and list rows with choose, which pairs
 * a row id with the string resource of the option to pick. The SIP server screen is reached only
 * after tapAboutIconFiveTimes, because its drawer row is hidden outside develop mode.
 */
package com.lanvilio.videophone.settings;

import static com.lanvilio.videophone.settings.SettingsUser.checks;
import static com.lanvilio.videophone.settings.SettingsUser.openFromDrawer;
import static com.lanvilio.videophone.settings.SettingsUser.choose;
import static com.lanvilio.videophone.settings.SettingsUser.restart;
import static com.lanvilio.videophone.settings.SettingsUser.s;
import static com.lanvilio.videophone.settings.SettingsUser.save;
import static com.lanvilio.videophone.settings.SettingsUser.start;
import static com.lanvilio.videophone.settings.SettingsUser.tapAboutIconFiveTimes;
import static com.lanvilio.videophone.settings.SettingsUser.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The H.323, SIP server and SIP direct-dial accounts: what is saved reads back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Enable, gatekeeper with its login (each shown once switched on), H.460, H.235, DTMF. */
    @Test
    public void h323AccountIsKept() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_h323_account_setting);
        // The name field is hidden while the account is off; clicking the switch reveals it, so
        // the typing below reaches visible fields.
        assertFalse(app.view(R.id.h323_name).isShown());
        app.view(R.id.h323_switch).performClick();
        app.type(R.id.h323_name, "room7").type(R.id.h323_extension, "7007").type(R.id.h323_gka, "gk.example");
        // The gatekeeper login behaves the same way: it stays hidden until gk_switch is clicked.
        assertFalse(app.view(R.id.gkuser_name).isShown());
        app.view(R.id.gk_switch).performClick();
        app.type(R.id.gkuser_name, "gkuser").type(R.id.gk_password, "gkpass");
        app.view(R.id.h460_switch).performClick();
        app.view(R.id.h235_switch).performClick();
        // choose picks the option by its string resource, and the read-back compares tv_dtmf_type
        // with the same resolved string, so the check does not depend on the device language.
        choose(app, R.id.rllt_dtmf_type, R.string.inband);
        save(app);

        app = openFromDrawer(restart(app), R.id.rllt_h323_account_setting);
        // Each switch was clicked once from its starting state, and all four are expected on after
        // the restart.
        assertEquals(Arrays.asList(true, true, true, true),
                checks(app, R.id.h323_switch, R.id.gk_switch, R.id.h460_switch, R.id.h235_switch));
        assertEquals(Arrays.asList("room7", "7007", "gk.example", "gkuser", "gkpass", s(app, R.string.inband)),
                texts(app, R.id.h323_name, R.id.h323_extension, R.id.h323_gka, R.id.gkuser_name, R.id.gk_password,
                        R.id.tv_dtmf_type));
    }

    /** The SIP server account, shown in develop mode. */
    @Test
    public void sipServerAccountIsKept() {
        AppDriver app = openFromDrawer(tapAboutIconFiveTimes(start()), R.id.rllt_sip_account_setting);
        app.view(R.id.sip_switch).performClick();
        app.type(R.id.sip_name, "alice7").type(R.id.sip_register_name, "alice7auth").type(R.id.sip_password, "pw7");
        app.type(R.id.sip_server, "sip.example").type(R.id.sip_port, "5070");
        // The outbound proxy fields sit behind the advanced settings row, so that row is opened
        // before they are touched.
        app.click(R.id.rllt_advance_setting);
        app.view(R.id.outband_active_switch).performClick();
        app.type(R.id.outbound_server, "proxy.example").type(R.id.outbound_port, "5080");
        choose(app, R.id.rllt_transfer_type, R.string.tcp);
        choose(app, R.id.rllt_nat_traversal, R.string.stun);
        choose(app, R.id.rllt_srtp, R.string.able);
        choose(app, R.id.rllt_dtmf_type, R.string.sipinfo);
        choose(app, R.id.rllt_dtmf_info_type, R.string.dit_event);
        // Typed and read back as text, so the payload value is compared as the string "110", not
        // as a number.
        app.type(R.id.dtmf_load, "110");
        app.view(R.id.sip_bfcp_switch).performClick();
        save(app);

        app = openFromDrawer(restart(app), R.id.rllt_sip_account_setting);
        // The BFCP switch is expected off after its single click, so this test passes only if that
        // switch starts on.
        assertEquals(Arrays.asList(true, true, false),
                checks(app, R.id.sip_switch, R.id.outband_active_switch, R.id.sip_bfcp_switch));
        assertEquals(Arrays.asList("alice7", "alice7auth", "pw7", "sip.example", "5070", "proxy.example", "5080", "110"),
                texts(app, R.id.sip_name, R.id.sip_register_name, R.id.sip_password, R.id.sip_server, R.id.sip_port,
                        R.id.outbound_server, R.id.outbound_port, R.id.dtmf_load));
        assertEquals(Arrays.asList(s(app, R.string.tcp), s(app, R.string.stun), s(app, R.string.able),
                s(app, R.string.sipinfo), s(app, R.string.dit_event)),
                texts(app, R.id.tv_transfer_type, R.id.tv_nat_traversal, R.id.tv_srtp, R.id.tv_dtmf_type,
                        R.id.tv_dtmf_info_type));
    }

    /** SIP direct dialling. */
    @Test
    public void sipDirectDialIsKept() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_sip_direct_dial_setting);
        app.view(R.id.sip_switch).performClick();
        // Only the transport, NAT, SRTP and DTMF choices, the payload and the two switches are set
        // here; no server or login fields are filled.
        choose(app, R.id.rllt_transfer_type, R.string.tcp);
        choose(app, R.id.rllt_nat_traversal, R.string.nat_static);
        choose(app, R.id.rllt_srtp, R.string.limit);
        choose(app, R.id.rllt_dtmf_type, R.string.inband);
        app.type(R.id.dtmf_load, "120");
        app.view(R.id.bfcp_switch).performClick();
        app.view(R.id.switch_rport).performClick();
        save(app);

        app = openFromDrawer(restart(app), R.id.rllt_sip_direct_dial_setting);
        // As with the server account, BFCP and rport are each clicked once and expected off, so
        // both must start on for this to pass.
        assertEquals(Arrays.asList(true, false, false), checks(app, R.id.sip_switch, R.id.bfcp_switch, R.id.switch_rport));
        assertEquals(Arrays.asList(s(app, R.string.tcp), s(app, R.string.nat_static), s(app, R.string.limit),
                s(app, R.string.inband), "120"),
                texts(app, R.id.tv_transfer_type, R.id.tv_nat_traversal, R.id.tv_srtp, R.id.tv_dtmf_type, R.id.dtmf_load));
    }
}
