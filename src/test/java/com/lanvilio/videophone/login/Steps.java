package com.lanvilio.videophone.login;

import android.view.View;
import android.widget.TextView;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

/** The steps a user takes on the login screen and in the drawer, shared by the login and settings tests. */
public final class Steps {
    private Steps() {
    }

    /** From a first start: ticks the agreement, picks the sign-in type and fills the form (null: left as is). */
    public static AppDriver fillForm(AppDriver app, int typeButton, String user, String pwd, String server, String outbound) {
        app.start(null);
        app.clickText(app.current().getString(R.string.agree_and_goon)).click(R.id.cb_user_agreement).click(typeButton);
        app.type(R.id.et_username, user).type(R.id.et_password, pwd);
        if (server != null) {
            app.type(R.id.et_server, server);
        }
        if (outbound != null) {
            app.type(R.id.et_outbound, outbound);
        }
        return app;
    }

    /** From a first start: ticks the agreement and skips login, to the main screen. */
    public static AppDriver skip(AppDriver app) {
        return app.start(null).click(R.id.cb_user_agreement).click(R.id.skip);
    }

    public static AppDriver signIn(AppDriver app, int typeButton, String user, String pwd, String server, String outbound) {
        return fillForm(app, typeButton, user, pwd, server, outbound).click(R.id.login);
    }

    /** Opens the drawer from the main screen's title bar; returns the cloud status and the account rows shown. */
    public static String drawer(AppDriver app) {
        openDrawer(app);
        StringBuilder sb = new StringBuilder(text(app, R.id.tv_cloud_account_status));
        int[][] rows = {{R.id.llyt_account1, R.id.account_title1, R.id.account1},
                {R.id.llyt_account2, R.id.account_title2, R.id.account2},
                {R.id.llyt_account3, R.id.account_title3, R.id.account3},
                {R.id.llyt_account4, R.id.account_title4, R.id.account4}};
        for (int[] row : rows) {
            if (app.view(row[0]).getVisibility() == View.VISIBLE) {
                sb.append('\n').append(text(app, row[1])).append(": ").append(text(app, row[2]));
            }
        }
        return sb.toString();
    }

    /** Opens the drawer from the main screen's title bar (head icon). */
    public static MainActivity openDrawer(AppDriver app) {
        MainActivity main = app.current(MainActivity.class);
        main.getTitleView().findViewById(R.id.title_rl_left).performClick();
        app.settle();
        return main;
    }

    public static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
