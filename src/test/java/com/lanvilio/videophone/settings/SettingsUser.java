package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.base.BaseActivity;
import com.lanvilio.videophone.login.LoginActivity;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.main.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What a new user does on the way to and on the settings screens. */
final class SettingsUser {
    private SettingsUser() {
    }

    /** Starts the app and reaches the main screen: agreement ticked, login skipped. */
    static AppDriver start() {
        forgetSettingsInMemory();
        return toMain(new AppDriver().start(null));
    }

    private static AppDriver toMain(AppDriver app) {
        if (app.current() instanceof LoginActivity) {
            if (!((CheckBox) app.view(R.id.cb_user_agreement)).isChecked()) {
                app.click(R.id.cb_user_agreement);
            }
            app.click(R.id.skip);
        }
        app.current(MainActivity.class);
        return app;
    }

    /**
     * Closes every screen and starts the app again. The settings store keeps its values in memory
     * for the process; dropping that copy makes it read them back from its file as a new process
     * would.
     */
    static AppDriver restart(AppDriver app) {
        BaseActivity.finishAll();
        app.settle();
        return start();
    }

    private static void forgetSettingsInMemory() {
        try {
            Field props = Class.forName("com.lanvilio.common.Settings").getDeclaredField("sProps");
            props.setAccessible(true);
            props.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the drawer from the main screen's head icon and taps an entry. */
    static AppDriver openFromDrawer(AppDriver app, int entry) {
        drawer(app);
        return app.click(entry).settle();
    }

    static MainActivity drawer(AppDriver app) {
        return Steps.openDrawer(app);
    }

    /** On the about screen reached from the drawer, five quick taps on the icon switch develop mode; back to the main screen. */
    static AppDriver tapAboutIconFiveTimes(AppDriver app) {
        openFromDrawer(app, R.id.rllt_about_setting);
        for (int i = 0; i < 5; i++) {
            app.view(R.id.about_app_icon).performClick();
        }
        return app.back();
    }

    /** Taps the save label, which must be lit (something changed). */
    static void save(AppDriver app) {
        assertTrue("save is not enabled", app.view(R.id.title_rl_right).isClickable());
        app.click(R.id.title_rl_right);
    }

    /** On a list screen: taps the row with this text, then goes back with it. */
    static void pick(AppDriver app, int text) {
        String s = app.current().getString(text);
        ListView list = (ListView) app.view(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (s.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                app.back();
                return;
            }
        }
        throw new AssertionError("no " + s + " on " + app.texts());
    }

    /** Taps a row that opens a list screen and picks the entry with this text there. */
    static void choose(AppDriver app, int row, int text) {
        app.click(row);
        pick(app, text);
    }

    static boolean checked(AppDriver app, int id) {
        return ((CompoundButton) app.view(id)).isChecked();
    }

    /** Whether each of these switches is on. */
    static List<Boolean> checks(AppDriver app, int... ids) {
        List<Boolean> on = new ArrayList<>();
        for (int id : ids) {
            on.add(checked(app, id));
        }
        return on;
    }

    /** The texts of these views. */
    static List<String> texts(AppDriver app, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(app, id));
        }
        return texts;
    }

    static String text(AppDriver app, int id) {
        return Steps.text(app, id);
    }

    static String s(AppDriver app, int id) {
        return app.current().getString(id);
    }
}
