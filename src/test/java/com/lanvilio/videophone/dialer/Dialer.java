package com.lanvilio.videophone.dialer;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lanvilio.common.data.CallLogGroup;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.main.MainActivity;

/** The way to the dial pad from the start, and what the call and dialer tests do on it. */
public final class Dialer {
    private Dialer() {
    }

    /** Starts the app, ticks the agreement, skips login and opens the last tab (the dial pad). */
    public static MainActivity open(AppDriver app) {
        Steps.skip(app);
        tab(app, -1);
        return app.current(MainActivity.class);
    }

    /** Shows main screen tab index (from the end when negative). */
    public static ViewPager tab(AppDriver app, int index) {
        ViewPager pager = (ViewPager) app.current(MainActivity.class).findViewById(R.id.view_pager);
        pager.setCurrentItem(index < 0 ? pager.getAdapter().getCount() + index : index);
        app.settle();
        return pager;
    }

    /** Types digits on the dial pad and presses send. */
    public static void dial(AppDriver app, String digits) {
        app.type(R.id.et_dialpad_tel, digits).settle().click(R.id.iv_call_send);
    }

    public static ListView callLog(AppDriver app) {
        return (ListView) app.view(R.id.dial_listview);
    }

    public static CallLogGroup entry(AppDriver app, int i) {
        return (CallLogGroup) callLog(app).getAdapter().getItem(i);
    }
}
