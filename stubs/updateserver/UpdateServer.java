/*
 * Stands in for the update server at CustomConfig.OemUpdateURL, which cannot be had. It serves the
 * JSON com.lanvilio.upgrade.UpdateManager reads (versionCode, downloadUrl, releaseNote, force) and,
 * at the downloadUrl it names, the file to install. Runs on localserver.LocalHttpServer:
 * 127.0.0.1 at a free port, one daemon thread, a bounded lifetime. Point the app at it with the
 * system property lanvilio.update.url set to url(), before the app starts.
 */
package updateserver;

import localserver.LocalHttpServer;

import java.io.IOException;

public final class UpdateServer {
    private static final String PATH = "/update_android.json";
    private static final String FILE_PATH = "/update.apk";

    private final LocalHttpServer mServer;

    private UpdateServer(LocalHttpServer server) {
        mServer = server;
    }

    public static UpdateServer start() throws IOException {
        return new UpdateServer(LocalHttpServer.start());
    }

    /** Offers {@code file} as version {@code versionCode}, with its release note. */
    public UpdateServer offer(int versionCode, String releaseNote, boolean force, byte[] file) {
        String json = "{\"versionCode\":" + versionCode
                + ",\"downloadUrl\":\"" + mServer.url(FILE_PATH) + "\""
                + ",\"releaseNote\":\"" + releaseNote.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                + ",\"force\":" + force + "}";
        mServer.answer(PATH, "application/json", json);
        mServer.answer(FILE_PATH, "application/vnd.android.package-archive", file);
        return this;
    }

    /** The address of the update JSON. */
    public String url() {
        return mServer.url(PATH);
    }

    /** How many update checks (requests for the JSON) arrived. */
    public int checks() {
        int n = 0;
        for (LocalHttpServer.Request r : mServer.requests()) {
            if (r.path.startsWith(PATH)) {
                n++;
            }
        }
        return n;
    }

    public void stop() {
        mServer.stop();
    }
}
