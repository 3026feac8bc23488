/*
 * Part of the replacement of the native engine ylLogic (the native library cannot be had).
 * Real: the develop-mode rpc HTTP server: 127.0.0.1 only, one daemon thread, one request at a
 * time; a POSTed JSON request is answered with LogicInterface.rpcCall's JSON.
 */
package ylLogic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

final class RpcHttpServer {
    /** Tried first; when taken, any free port (see port()). */
    static final int DEFAULT_PORT = 18086;
    private static final int MAX_BODY = 1024 * 1024;
    private static final int MAX_HEADER_LINE = 8192;
    private static final int TIMEOUT_MS = 5000;

    private static ServerSocket sServer;
    private static Thread sThread;

    private RpcHttpServer() {
    }

    static synchronized boolean start() {
        if (sServer != null) {
            return true;
        }
        ServerSocket server;
        try {
            server = bind(DEFAULT_PORT);
        } catch (IOException e) {
            try {
                server = bind(0);
            } catch (IOException e2) {
                YlLog.e(Engine.TAG, "rpc http server: " + e2);
                return false;
            }
        }
        final ServerSocket s = server;
        sServer = s;
        sThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(s);
            }
        }, "ylLogic-rpc-http");
        sThread.setDaemon(true);
        sThread.start();
        YlLog.i(Engine.TAG, "rpc http server on 127.0.0.1:" + s.getLocalPort());
        return true;
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 8);
        return s;
    }

    static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        try {
            sServer.close();
        } catch (IOException e) {
            // closed anyway
        }
        sServer = null;
        sThread = null;
        YlLog.i(Engine.TAG, "rpc http server stopped");
    }

    /** The port listened on, 0 when stopped. */
    static synchronized int port() {
        return sServer == null ? 0 : sServer.getLocalPort();
    }

    private static void serve(ServerSocket server) {
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                break;
            }
            try {
                socket.setSoTimeout(TIMEOUT_MS);
                handle(socket);
            } catch (IOException | RuntimeException e) {
                YlLog.w(Engine.TAG, "rpc http request: " + e);
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed anyway
                }
            }
        }
    }

    private static void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            respond(out, 400, "Bad Request", "text/plain", "bad request line");
            return;
        }
        String method = parts[0].toUpperCase(Locale.ROOT);
        int length = -1;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    length = Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    respond(out, 400, "Bad Request", "text/plain", "bad Content-Length");
                    return;
                }
            }
        }
        if ("GET".equals(method)) {
            respond(out, 200, "OK", "text/plain",
                    "ylLogic rpc server: POST a JSON request to get the engine's JSON answer\n");
            return;
        }
        if (!"POST".equals(method)) {
            respond(out, 405, "Method Not Allowed", "text/plain", "POST or GET only");
            return;
        }
        if (length < 0) {
            respond(out, 411, "Length Required", "text/plain", "Content-Length required");
            return;
        }
        if (length > MAX_BODY) {
            respond(out, 413, "Payload Too Large", "text/plain", "request too large");
            return;
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int r = in.read(body, read, length - read);
            if (r < 0) {
                break;
            }
            read += r;
        }
        String answer = LogicInterface.rpcCall(new String(body, 0, read, XmlLite.UTF8));
        respond(out, 200, "OK", "application/json; charset=utf-8", answer == null ? "null" : answer);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
            if (buf.size() > MAX_HEADER_LINE) {
                throw new IOException("header line too long");
            }
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), XmlLite.UTF8);
    }

    private static void respond(OutputStream out, int code, String reason, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(XmlLite.UTF8);
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(XmlLite.UTF8));
        out.write(bytes);
        out.flush();
    }
}
