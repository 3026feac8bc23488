package com.lanvilio.videophone.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.dialer.Dialer;
import com.lanvilio.videophone.main.MainActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does before the meeting screens: starts the app and logs in to a cloud account. */
final class Steps {
    private Steps() {
    }

    static AppDriver loginCloud(String user, String password) {
        AppDriver app = new AppDriver().start(null);
        app.current().findViewById(R.id.cb_user_agreement).performClick();
        app.current().findViewById(R.id.lanvilio_cloud_btn).performClick();
        app.settle();
        ((EditText) app.current().findViewById(R.id.et_username).findViewById(R.id.dropview_edit)).setText(user);
        ((EditText) app.current().findViewById(R.id.et_password)).setText(password);
        app.current().findViewById(R.id.login).performClick();
        app.settle().current(MainActivity.class);
        return app;
    }

    /** Switches to the Meeting tab and returns its list. */
    static ListView meetingTab(AppDriver app) {
        Dialer.tab(app, 1);
        return app.current(MainActivity.class).findViewById(R.id.meeting_listview);
    }

    /** The phone has a calendar and the app may read and write it (before the app starts). */
    static void withCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    /** A column of the app's calendar event for the meeting with this id, or null when it has none. */
    static String event(String id, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{column}, CalendarContract.Events.CUSTOM_APP_URI + " = ?", new String[]{id}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The cloud server tells the phone of a meeting change through a push. */
    static void push(String action, String meetingId, String scheduledId) {
        try {
            String payload = new JSONObject().put("type", "meeting").put("action", action)
                    .put("meetingId", meetingId).put("scheduledId", scheduledId).toString();
            if (!MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(),
                    new MiPushMessage().setPassThrough(1).setContent(payload))) {
                throw new AssertionError("the app is not registered for push");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delivers a broadcast to the receivers the manifest declares for it, as the system does
     * (Robolectric registers manifest receivers without their data filters).
     */
    static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of every row of a list, one row a line, as the user sees them when scrolling through. */
    static String rows(ListAdapter adapter, ViewGroup parent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, parent), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Taps the first row of the list whose texts contain text. */
    static void clickRow(AbsListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            texts(row, sb);
            if (sb.indexOf(text) >= 0) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row with \"" + text + "\" in " + rows(adapter, list));
    }

    /** Puts a finger on the view with this id in the shown row whose texts contain text, as a touch on the screen. */
    static void tapInRow(AbsListView list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            if (sb.indexOf(text) >= 0) {
                View target = list.getChildAt(i).findViewById(id);
                int[] at = new int[2];
                target.getLocationInWindow(at);
                float x = at[0] + target.getWidth() / 2f;
                float y = at[1] + target.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no shown row with \"" + text + "\" in " + list);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
