package com.lanvilio.videophone.organize;

import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.dialer.Dialer;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.main.MainActivity;

/** The steps to the organisation directory screens of an org-directory account (alice). */
public final class OrgSteps {
    private OrgSteps() {
    }

    /** Starts the app for the first time and signs in alice, whose directory is the org tree. */
    public static AppDriver signIn() {
        return Steps.signIn(new AppDriver(), R.id.lanvilio_cloud_btn, "alice", "alice123", null, null);
    }

    /** Opens the Contacts tab of the main screen (the one before the dial pad). */
    public static MainActivity contactsTab(AppDriver app) {
        Dialer.tab(app, -2);
        return app.current(MainActivity.class);
    }

    /** From the Contacts tab, taps the Favorites group below the org tree. */
    public static CCV2OrganizeActivity favorites(AppDriver app) {
        ExpandableListView tree = (ExpandableListView) contactsTab(app).findViewById(R.id.contact_organize_list);
        tree.performItemClick(null, tree.getCount() - 1, 0);
        app.settle();
        return app.current(CCV2OrganizeActivity.class);
    }

    /** Scrolls through a list whose rows load their node's data only when shown. */
    private static void load(AppDriver app, ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof OrgNode && ((OrgNode) o).getName() == null) {
                list.setSelection(i);
                app.settle();
            }
        }
    }

    /** The position of the node with this name in the list. */
    public static int position(AppDriver app, ListView list, String name) {
        load(app, list);
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof OrgNode && name.equals(((OrgNode) o).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + names(list));
    }

    /** Taps the row of this name in the top screen's org list (lv_contact), as drawn on screen. */
    public static void tap(AppDriver app, String name) {
        ListView list = (ListView) app.view(R.id.lv_contact);
        int i = position(app, list, name);
        list.setSelection(i);
        app.settle();
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        app.settle();
    }

    /** Long-presses the row of this name in the top screen's org list. */
    public static void longPress(AppDriver app, String name) {
        ListView list = (ListView) app.view(R.id.lv_contact);
        int i = position(app, list, name);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
        app.settle();
    }

    /** The names of the loaded rows of the top screen's org list, with each department's count. */
    public static String names(AppDriver app) {
        ListView list = (ListView) app.view(R.id.lv_contact);
        load(app, list);
        return names(list);
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof OrgNode) {
                OrgNode n = (OrgNode) o;
                sb.append(sb.length() > 0 ? ", " : "").append(n.getName());
                if (n.getType() == 10 && n.getData() != null) {
                    sb.append(" (").append(n.getData().getCount()).append(')');
                }
            }
        }
        return sb.toString();
    }
}
