package com.lanvilio.videophone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part under Robolectric: creates the app from its manifest, opens the launcher
 * activity (or the same activity with a VIEW intent for a link), starts every activity the app
 * starts, and lets the main looper and background threads run until the app settles.
 */
public class AppDriver {
    public final List<String> screens = new ArrayList<>();
    /** Every activity intent the app started, in order, its own and others' (e.g. a mail app). */
    public final List<Intent> started = new ArrayList<>();
    /** Activities started for a result: the request intent and code, and the activity on top that started it. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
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

    /** Settles until the condition holds (background work may take a while on a busy machine). */
    public AppDriver until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(4);
        }
        return this;
    }

    public AppDriver run(int rounds) {
        ShadowApplication shadowApp = shadowOf(app);
        int quiet = 0;
        for (int i = 0; i < rounds * 10 && quiet < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                int requestCode = requestCode(shadowApp, next);
                Activity from = current();
                Activity opened = open(next);
                if (requestCode >= 0 && from != null && opened != null) {
                    resultTo.put(opened, new Object[] {next, from});
                }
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
                Object[] to = resultTo.remove(ac.get());
                if (to != null && !((Activity) to[1]).isDestroyed()) {
                    shadowOf((Activity) to[1]).receiveResult((Intent) to[0],
                            shadowOf(ac.get()).getResultCode(), shadowOf(ac.get()).getResultIntent());
                }
            }
        }
    }

    /** The request code the intent was started with (-1 for a plain start), as the system keeps it. */
    private static int requestCode(ShadowApplication shadowApp, Intent intent) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowApp.getNextStartedActivityForResult()) != null) {
            if (r.intent == intent) {
                return r.requestCode;
            }
        }
        return -1;
    }

    /**
     * Presses back on the top activity and settles; when that closes it, the activity now on top
     * comes to the front again (paused and resumed, as Android returns to it).
     */
    public AppDriver back() {
        Activity top = current();
        top.onBackPressed();
        settle();
        if (top.isFinishing()) {
            Activity front = current();
            for (ActivityController<? extends Activity> ac : controllers) {
                if (ac.get() == front) {
                    ac.pause().resume();
                }
            }
        }
        return settle();
    }

    /** The user presses Home (in) or comes back (out): the top activity stops or restarts, the process importance follows. */
    public AppDriver home(boolean in) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        info.importance = in ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(info));
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isFinishing()) {
                if (in) {
                    controllers.get(i).pause().stop();
                } else {
                    controllers.get(i).restart().start().resume();
                }
                break;
            }
        }
        return settle();
    }

    /** Finishes every open activity, top first (the user leaves the app and its task ends), and settles. */
    public AppDriver finishAll() {
        for (int i = 0; i < 50 && current() != null; i++) {
            current().finish();
            settle();
        }
        return this;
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
        texts(v, sb, true);
    }

    private static void texts(View v, StringBuilder sb, boolean shownOnly) {
        if (shownOnly && !v.isShown()) {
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
                texts(g.getChildAt(i), sb, shownOnly);
            }
        }
    }

    /** The view with this id on the top activity; fails when it has none. */
    public View view(int id) {
        View v = current().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on " + current());
        }
        return v;
    }

    /** Taps the view with this id on the top activity and lets the app settle. */
    public AppDriver click(int id) {
        view(id).performClick();
        return settle();
    }

    /** Types into the EditText with this id (or the first EditText inside it). */
    public AppDriver type(int id, String text) {
        firstEditText(view(id)).setText(text);
        return this;
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Taps the shown view whose text is exactly this, on a dialog shown or else on the top activity. */
    public AppDriver clickText(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        roots.add(current().getWindow().getDecorView());
        for (View root : roots) {
            View v = withText(root, text);
            if (v != null) {
                v.performClick();
                return settle();
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + texts());
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view with this text in the last popup window shown, such as a bubble menu's item. */
    public View popupItem(String text) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> items = new ArrayList<>();
        popup.findViewsWithText(items, text, View.FIND_VIEWS_WITH_TEXT);
        return items.get(0);
    }

    /** The texts of the last toast shown (plain or with its own view), or "" when none. */
    public String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        if (t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder sb = new StringBuilder();
        texts(t.getView(), sb, false);
        return sb.toString().trim();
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
