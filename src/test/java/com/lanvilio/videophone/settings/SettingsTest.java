/*
 * Checks that settings changed on screens opened from the drawer are shown again after a restart.
 * Each test starts through SettingsUser, changes values, saves, then restarts. Restarting drops
 * the settings kept in memory, so the reopened screens read back what was saved. rows, row, drag
 * and touch drive the codec lists: they read adapter items and send a finger drag to a row's
 * handle.
 */
package com.lanvilio.videophone.settings;

import static com.lanvilio.videophone.settings.SettingsUser.checked;
import static com.lanvilio.videophone.settings.SettingsUser.checks;
import static com.lanvilio.videophone.settings.SettingsUser.openFromDrawer;
import static com.lanvilio.videophone.settings.SettingsUser.choose;
import static com.lanvilio.videophone.settings.SettingsUser.restart;
import static com.lanvilio.videophone.settings.SettingsUser.s;
import static com.lanvilio.videophone.settings.SettingsUser.save;
import static com.lanvilio.videophone.settings.SettingsUser.start;
import static com.lanvilio.videophone.settings.SettingsUser.text;
import static com.lanvilio.videophone.settings.SettingsUser.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings screens reached from the drawer; what is saved shows again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** General settings, prompt before mobile data (and the site name on the same screen). */
    @Test
    public void generalKeepsMobileDataPromptAndSiteName() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_normal_setting);
        // The switch starts on, so the click turns it off and the restart must show it off.
        assertTrue(checked(app, R.id.mobile_data_switch));
        app.view(R.id.mobile_data_switch).performClick();
        app.type(R.id.siteName, "Room 7");
        save(app);

        app = openFromDrawer(restart(app), R.id.rllt_normal_setting);
        assertFalse(checked(app, R.id.mobile_data_switch));
        assertEquals("Room 7", text(app, R.id.siteName));
    }

    /** Call features, call type and video quality picked on their list screens, two switches. */
    @Test
    public void callFeaturesAreKept() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_call_function_setting);
        choose(app, R.id.rllt_call_type, R.string.sip);
        choose(app, R.id.rllt_wlan_bandwidth, R.string.hd_mode);
        assertTrue(checked(app, R.id.switch_noise_suppression));
        app.view(R.id.switch_noise_suppression).performClick();
        app.view(R.id.switch_auto_auxi_renegotiate).performClick();
        save(app);
        // Goes back to the main screen after saving, before the restart.
        app.back().current(MainActivity.class);

        app = openFromDrawer(restart(app), R.id.rllt_call_function_setting);
        assertEquals(Arrays.asList(s(app, R.string.sip), s(app, R.string.hd_mode)),
                texts(app, R.id.callType, R.id.wlan_bandwidth));
        assertEquals(Arrays.asList(false, true),
                checks(app, R.id.switch_noise_suppression, R.id.switch_auto_auxi_renegotiate));
    }

    /** Static NAT, UDP and TCP port ranges (on their own screen) and STUN. */
    @Test
    public void networkIsKept() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_network_setting);
        choose(app, R.id.rllt_static_nat, R.string.manual);
        app.type(R.id.nat_ip, "203.0.113.7");
        app.click(R.id.rllt_udp_port);
        // Back leaves the range screen, and the row then shows the range as min~max, such as
        // 20000~20999.
        app.type(R.id.et_min_value, "20000").type(R.id.et_max_value, "20999").back();
        app.click(R.id.rllt_tcp_port);
        app.type(R.id.et_min_value, "21000").type(R.id.et_max_value, "21999").back();
        app.view(R.id.stun_status_switch).performClick();
        app.type(R.id.stun_server, "stun.example").type(R.id.stun_port, "3479");
        save(app);

        app = openFromDrawer(restart(app), R.id.rllt_network_setting);
        assertEquals(Arrays.asList(s(app, R.string.manual), "203.0.113.7", "20000~20999", "21000~21999", "stun.example",
                "3479"), texts(app, R.id.tv_static_nat, R.id.nat_ip, R.id.tv_udp_port, R.id.tv_tcp_port,
                R.id.stun_server, R.id.stun_port));
        assertTrue(checked(app, R.id.stun_status_switch));
    }

    /** Port ranges: no port above 65535 can be typed, 0 keeps the range screen open, a start above the end is not saved. */
    @Test
    public void portRangeOutOfRangeOrReversedIsRefused() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_network_setting);
        app.click(R.id.rllt_udp_port);
        app.type(R.id.et_max_value, "70000");
        // Typing 70000 leaves the field empty: a value over 65535 is not accepted as input.
        assertEquals("", text(app, R.id.et_max_value));
        app.type(R.id.et_min_value, "0").type(R.id.et_max_value, "10999").back();
        app.current(PortRangeActivity.class);
        // A start of 0 keeps the range screen open with the illegal-port toast instead of
        // returning.
        assertEquals(s(app, R.string.retatin_port_illegal), app.toast());

        app.type(R.id.et_min_value, "12000").back();
        // A start above the end, 12000 against 10999, is still shown on the row.
        assertEquals("12000~10999", text(app, R.id.tv_udp_port));
        save(app);
        assertEquals(s(app, R.string.retain_maxport_minport), app.toast());
        // Saving refuses the reversed range, so the stored UDP start port is still 10000.
        assertEquals(10000, SettingsManager.getInstance().getNetworkSetting().udpStartPort);
    }

    /** Audio codecs enabled and reordered by dragging keep their order. */
    @Test
    public void codecsKeepTheirEnabledOrder() {
        AppDriver app = openFromDrawer(start(), R.id.rllt_codec_setting).click(R.id.rllt_audio_codec);
        ListView enabled = (ListView) app.view(R.id.enable_listview);
        ListView disabled = (ListView) app.view(R.id.disable_listview);
        // Copies of both lists before any change, used as the expected models.
        List<String> order = rows(enabled);
        List<String> off = rows(disabled);
        drag(app, enabled, 0, 2);
        // Models the drag as remove, then insert: [A, B, C, D] becomes [B, C, A, D].
        order.add(2, order.remove(0));
        assertEquals(order, rows(enabled));
        for (int i = 0; i < enabled.getChildCount(); i++) {
            // A row hidden during the drag must be visible again once the finger lifts.
            assertEquals("a row is still lifted", View.VISIBLE, enabled.getChildAt(i).getVisibility());
        }
        String codec = off.remove(1);
        row(disabled, 1).findViewById(R.id.add).performClick();
        app.settle();
        // Adding moves the codec from the disabled list to the end of the enabled list.
        order.add(codec);
        assertEquals(order, rows(enabled));
        save(app);

        app = openFromDrawer(restart(app), R.id.rllt_codec_setting).click(R.id.rllt_audio_codec);
        assertEquals(order, rows((ListView) app.view(R.id.enable_listview)));
        assertEquals(off, rows((ListView) app.view(R.id.disable_listview)));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads adapter items over getCount, so rows scrolled out of view are included.
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    private static View row(ListView list, int position) {
        // Child index equals position minus the first visible position, so only positions on
        // screen give a view.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Touches a row's handle (its right end), moves the finger down to another row, lifts it. */
    private static void drag(AppDriver app, ListView list, int from, int to) {
        View row = row(list, from);
        // The handle is the row's last child.
        View handle = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        // The touch goes to the handle's center in the list's coordinates: the row offset plus the
        // handle offset plus half its size.
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // With rows 50 px tall, dragging from 0 to 2 gives dy = 100.
        float dy = row(list, to).getTop() - row.getTop();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            // Four moves at quarter steps (25, 50, 75 and 100 for dy = 100), then the lift at the
            // full distance.
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + dy * step / 4);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, y + dy);
        app.settle();
    }

    private static void touch(ListView list, long down, int action, float x, float y) {
        // Every event shares the down time, so the list treats them as one gesture; metaState is
        // 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        // Recycling returns the event to the pool once dispatch has finished with it.
        e.recycle();
    }
}
