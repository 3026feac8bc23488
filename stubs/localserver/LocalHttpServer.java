/*
 * Stands in for the outside HTTP servers the app talks to and that cannot be had, e.g. the update
 * server at CustomConfig.OemUpdateURL (the JSON UpdateManager reads: versionCode, downloadUrl,
 * releaseNote, force; and the file it names). Listens on 127.0.0.1 at a free port with one daemon
 * thread, one request at a time; answers each path with the fixed reply set for it (any method,
 * 404 otherwise) and records every request. Request bodies are bounded, and the server closes
 * itself after LIFETIME_MS.
 */
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LocalHttpServer {
    private static final int MAX_BODY = 16 * 1024 * 1024;
    private static final int MAX_LINE = 8192;
    private static final int TIMEOUT_MS = 5000;
    private static final long LIFETIME_MS = 10 * 60 * 1000;

    /** A request as received: method, path (query included) and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final ServerSocket mServer;
    private final Map<String, Reply> mReplies = new HashMap<>();
    private final List<Request> mRequests = new ArrayList<>();

    private LocalHttpServer(ServerSocket server) {
        mServer = server;
    }

    /** Binds 127.0.0.1 at a free port and starts serving on a daemon thread. */
    public static LocalHttpServer start() throws IOException {
        ServerSocket s = new ServerSocket();
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        s.setSoTimeout(1000);
        final LocalHttpServer server = new LocalHttpServer(s);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                server.serve();
            }
        }, "local-http-server");
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** Answers {@code path} (without query) with status 200 and {@code body}. */
    public synchronized LocalHttpServer answer(String path, String contentType, byte[] body) {
        return answer(path, 200, contentType, body);
    }

    public synchronized LocalHttpServer answer(String path, int status, String contentType, byte[] body) {
        mReplies.put(path, new Reply(status, contentType, body));
        return this;
    }

    public synchronized LocalHttpServer answer(String path, String contentType, String body) {
        return answer(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The full URL of {@code path} on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getLocalPort() + path;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(mRequests);
    }

    public void stop() {
        try {
            mServer.close();
        } catch (IOException e) {
            // closed already
        }
    }

    private void serve() {
        long end = System.currentTimeMillis() + LIFETIME_MS;
        while (!mServer.isClosed() && System.currentTimeMillis() < end) {
            try (Socket socket = mServer.accept()) {
                socket.setSoTimeout(TIMEOUT_MS);
                handle(socket);
            } catch (SocketTimeoutException e) {
                // no request this second: look at the lifetime again
            } catch (IOException e) {
                // a broken connection or the server closed: go on or leave the loop
            }
        }
        stop();
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String[] first = readLine(in).split(" ");
        if (first.length < 2) {
            return;
        }
        int length = 0;
        boolean chunked = false;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(lower.substring(15).trim());
            } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                chunked = true;
            }
        }
        byte[] body = chunked ? readChunked(in) : readBytes(in, length);
        String path = first[1];
        int q = path.indexOf('?');
        Reply reply;
        synchronized (this) {
            mRequests.add(new Request(first[0], path, body));
            reply = mReplies.get(q < 0 ? path : path.substring(0, q));
        }
        if (reply == null) {
            reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        OutputStream out = socket.getOutputStream();
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + reply.type + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(first[0])) {
            out.write(reply.body);
        }
        out.flush();
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0) {
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
                return all.toByteArray();
            }
            if (all.size() + n > MAX_BODY) {
                throw new IOException("body too large");
            }
            all.write(readBytes(in, n));
            readLine(in);
        }
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        if (n < 0 || n > MAX_BODY) {
            throw new IOException("body too large");
        }
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("body cut short");
            }
            off += r;
        }
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                if (sb.length() >= MAX_LINE) {
                    throw new IOException("line too long");
                }
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
