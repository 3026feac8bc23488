package com.lanvilio.videophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part under Robolectric: creates the app from its manifest, opens the launcher
 * activity (or the same activity with a VIEW intent for a link), starts every activity the app
 * starts, and lets the main looper and background threads run until the app settles.
 */
public class AppDriver {
    public final List<String> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private boolean print;

    public AppDriver print(boolean print) {
        this.print = print;
        return this;
    }

    /** Opens the launcher activity the manifest names; with a uri, as a VIEW intent for that link. */
    public AppDriver start(String uri) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(intent.getComponent());
        }
        open(intent);
        return settle();
    }

    /** Starts an activity the way the system would for an intent the app sent. */
    public Activity open(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(ac);
            record(ac.get());
            return ac.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (advancing the clock) and lets background work finish, following started activities. */
    public AppDriver settle() {
        return run(40);
    }

    public AppDriver run(int rounds) {
        ShadowApplication shadowApp = shadowOf(app);
        int quiet = 0;
        for (int i = 0; i < rounds * 10 && quiet < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            reap();
        }
        return this;
    }

    private void reap() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ac = controllers.get(i);
            if (ac.get().isFinishing() && !ac.get().isDestroyed()) {
                ac.pause().stop().destroy();
            }
        }
    }

    /** The activity on top: the last one started that is not finishing. */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        if (!cls.isInstance(a)) {
            throw new AssertionError("on " + (a == null ? "no screen" : a.getClass().getName()) + ", not " + cls.getName());
        }
        return (T) a;
    }

    private void record(Activity a) {
        String s = screen(a);
        screens.add(s);
        if (print) {
            System.out.println(s);
        }
    }

    /** The activity's name and the texts visible on it and on any dialog shown. */
    public String screen(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder("screen: " + a.getClass().getName() + "\n");
        texts(a.getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                sb.append("  dialog:\n");
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    public String texts() {
        return screen(current());
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            if ((s == null || s.length() == 0) && t instanceof EditText) {
                s = t.getHint();
            }
            if (s != null && s.length() > 0) {
                sb.append("  ").append(s.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the top activity's window into a PNG. */
    public File screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
