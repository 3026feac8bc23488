/*
 * Replacement of the native engine's ylLogic.YlLog (the native library cannot be had).
 * Real: each line goes to android.util.Log and to <workDir>/log/ylLogic.log (rotated to
 * ylLogic.log.1 past 2 MB), written by one daemon thread from a bounded queue.
 */
package ylLogic;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class YlLog {
    static final String FILE = "ylLogic.log";
    private static final long MAX_FILE_BYTES = 2L * 1024 * 1024;
    private static final BlockingQueue<String> QUEUE = new ArrayBlockingQueue<String>(4096);
    private static Thread sWriter;
    /** Bumped by reopen() so the writer closes its file and opens the new work dir's. */
    private static volatile int sGeneration;

    public static void v(String tag, String msg) {
        Log.v(tag, text(msg));
        toFile('V', tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
        toFile('D', tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
        toFile('I', tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, text(msg));
        toFile('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
        toFile('E', tag, msg);
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    static void reopen() {
        sGeneration++;
    }

    private static void toFile(char level, String tag, String msg) {
        if (Engine.workDir() == null) {
            return;
        }
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date())
                + " " + level + "/" + tag + ": " + text(msg) + "\n";
        // a full queue drops the line rather than hold up the caller
        QUEUE.offer(line);
        startWriter();
    }

    private static synchronized void startWriter() {
        if (sWriter != null && sWriter.isAlive()) {
            return;
        }
        sWriter = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "YlLog-writer");
        sWriter.setDaemon(true);
        sWriter.start();
    }

    private static void writeLoop() {
        Writer out = null;
        File file = null;
        int generation = -1;
        while (true) {
            String line;
            try {
                line = QUEUE.poll(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (line == null) {
                    if (out != null) {
                        out.flush();
                    }
                    continue;
                }
                if (out == null || generation != sGeneration || file.length() > MAX_FILE_BYTES) {
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                    generation = sGeneration;
                    File dir = Engine.file("log");
                    if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                        continue;
                    }
                    file = new File(dir, FILE);
                    if (file.length() > MAX_FILE_BYTES) {
                        File old = new File(dir, FILE + ".1");
                        old.delete();
                        file.renameTo(old);
                    }
                    out = new OutputStreamWriter(new FileOutputStream(file, true), XmlLite.UTF8);
                }
                out.write(line);
                if (QUEUE.isEmpty()) {
                    out.flush();
                }
            } catch (IOException e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // nothing more to do
                    }
                }
                out = null;
            }
        }
    }
}
