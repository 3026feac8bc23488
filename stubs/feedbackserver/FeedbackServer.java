/*
 * Stands in for the feedback upload server (videophone/common/Constant
 * .LANVILIO_FEEDBACK_UPLOAD_SERVICE_PATH, the same address repeated in main/FeedBackManager and
 * settings/FeedBackBaseFragment), which cannot be had. It receives what util/HttpClientUtil
 * .HttpClientUploadTask sends: a multipart form POST with the fields "dir" and "override" and the
 * zip in the part "file"; it answers 200 and keeps each upload (fields, file name, file bytes).
 * Runs on localserver.LocalHttpServer: 127.0.0.1 at a free port, one daemon thread, bounded request
 * bodies, a bounded lifetime. Point the app at it with the system property
 * lanvilio.feedback.upload.url set to url().
 */
package feedbackserver;

import localserver.LocalHttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeedbackServer {
    private static final String PATH = "/upload";

    /** One upload as received: the form fields and the file part. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final String fileName;
        public final byte[] file;

        Upload(Map<String, String> fields, String fileName, byte[] file) {
            this.fields = fields;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private final LocalHttpServer mServer;

    private FeedbackServer(LocalHttpServer server) {
        mServer = server;
    }

    public static FeedbackServer start() throws IOException {
        FeedbackServer server = new FeedbackServer(LocalHttpServer.start());
        server.mServer.answer(PATH, "text/plain", "ok");
        return server;
    }

    public String url() {
        return mServer.url(PATH);
    }

    /** The uploads received so far, oldest first. */
    public List<Upload> uploads() {
        List<Upload> uploads = new ArrayList<>();
        for (LocalHttpServer.Request r : mServer.requests()) {
            if ("POST".equals(r.method) && r.path.startsWith(PATH)) {
                uploads.add(parse(r.body));
            }
        }
        return uploads;
    }

    public void stop() {
        mServer.stop();
    }

    /** Splits a multipart/form-data body; the boundary is the body's first line. */
    private static Upload parse(byte[] body) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int eol = all.indexOf("\r\n");
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        if (eol < 0) {
            return new Upload(fields, null, null);
        }
        String delimiter = "\r\n" + all.substring(0, eol);
        int at = eol + 2;
        int next;
        while ((next = all.indexOf(delimiter, at)) >= 0) {
            int headEnd = all.indexOf("\r\n\r\n", at);
            if (headEnd >= 0 && headEnd < next) {
                String head = utf8(all.substring(at, headEnd));
                String content = all.substring(headEnd + 4, next);
                String name = attribute(head, "name");
                String partFile = attribute(head, "filename");
                if (partFile != null) {
                    fileName = partFile;
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name != null) {
                    fields.put(name, utf8(content));
                }
            }
            at = next + delimiter.length() + 2;
        }
        return new Upload(fields, fileName, file);
    }

    private static String attribute(String head, String key) {
        String marker = " " + key + "=\"";
        int i = head.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = head.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int start = i + marker.length();
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
