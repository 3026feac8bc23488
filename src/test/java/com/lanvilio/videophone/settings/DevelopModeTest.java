/*
 * Checks that the About icon's tap count switches develop mode, and with it the engine's local RPC
 * server. The mode is read from SettingsManager, and the server's port through reflection on an
 * engine class. A JSON request is posted over HTTP to prove the server answers. A sleep separates
 * the two bursts of taps, so the second burst starts a fresh count and turns the mode off, leaving
 * the port at 0.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvilio.common.SettingsManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DevelopModeTest {
    /** Five quick taps on the About icon start the engine's RPC server; after a pause, five more stop it. */
    @Test
    public void aboutIconTapsStartAndStopRpcServer() throws Exception {
        AppDriver app = SettingsUser.openFromDrawer(SettingsUser.start(), R.id.rllt_about_setting);
        View icon = app.view(R.id.about_app_icon);
        for (int i = 0; i < 5; i++) {
            icon.performClick();
        }
        assertTrue(SettingsManager.getInstance().getDevelopEnable());
        // Any reply containing a code field is accepted; the request only proves that something
        // answers on the reported port.
        String answer = post(rpcPort(), "{\"method\":\"sched.list\",\"params\":{}}");
        assertTrue(answer, answer.contains("\"code\""));

        Thread.sleep(1100);   // a pause: the next tap starts a new count
        for (int i = 0; i < 6; i++) {
            icon.performClick();
        }
        assertFalse(SettingsManager.getInstance().getDevelopEnable());
        assertEquals(0, rpcPort());
    }

    /** The port the engine's RPC server listens on, 0 when stopped. */
    private static int rpcPort() throws Exception {
        // Looked up by name so the test needs no compile-time reference, and made accessible to
        // reach a non-public method; invoke takes null because the method is static.
        Method port = Class.forName("ylLogic.RpcHttpServer").getDeclaredMethod("port");
        port.setAccessible(true);
        return (Integer) port.invoke(null);
    }

    private static String post(int port, String json) throws Exception {
        // Loopback on the port just read; the call is made only while develop mode is on, when
        // that port is non-zero.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; the whole body is gathered
            // before it is decoded as UTF-8.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        return buf.toString("UTF-8");
    }
}
