/*
 * Runs the org search from four entry points and checks what a picked result does in each. From
 * the Contacts tab it only lists matches. From a new favorite group the pick joins that group.
 * From meet now the pick is called. From the call's invite screen the pick is invited. The search
 * helpers read the shown search overlay, which lies over the screen it searches.
 */
package com.lanvilio.videophone.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.favorite.FavoriteActivity;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.organize.search.OrganizeSearchActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ylLogic.FarEnd;

@RunWith(RobolectricTestRunner.class)
public class OrganizeSearchTest {
    /**
     * The org search from its four screens: the Contacts tab (results only), adding a
     * favorite group (the pick makes the group), meet now (the pick is called), and a meeting's
     * invite screen (the pick is invited).
     */
    @Test
    public void searchFromContactsFavoriteMeetNowAndInvite() {
        AppDriver app = OrgSteps.signIn();
        MainActivity main = OrgSteps.contactsTab(app);
        app.click(R.id.layout_search).current(OrganizeSearchActivity.class);
        // "chen" matches both a given name and a family name, and the results keep the list's
        // order.
        assertEquals("Alice Chen, Chen Jing", search(app, "chen"));
        app.back();

        OrgSteps.favorites(app);
        // The right title button starts a new group, and after the name is typed the same button
        // confirms it.
        app.click(R.id.title_rl_right).type(R.id.et_group_name, "Sales").click(R.id.title_rl_right);
        app.current(FavoriteActivity.class);
        app.click(R.id.layout_search).current(OrganizeSearchActivity.class);
        assertEquals("Hana Sato", search(app, "hana"));
        pick(app, 1).click(R.id.btn_go_meeting);
        assertEquals(main.getString(R.string.add_success), app.toast());
        app.current(CCV2OrganizeActivity.class);
        // OrgSteps.names adds a member count for department nodes (type 10), so the new group
        // "Sales" holds the one picked member.
        assertEquals("Project team (3), Rooms (2), Sales (1)", OrgSteps.names(app));
        app.back();

        main.findViewById(R.id.btn_meeting_now).performClick();
        app.settle().click(R.id.layout_search).current(OrganizeSearchActivity.class);
        assertEquals("George Hall", search(app, "george"));
        // Picking a result and pressing go starts a call that waits on the far end until
        // FarEnd.answer() is called.
        pick(app, 1).click(R.id.btn_go_meeting).current(CallActivity.class);
        FarEnd.answer();
        app.settle();
        assertEquals("91000001", CallManager.getInstance().getCurrentSession().remoteUserName);

        app.click(R.id.invite).click(R.id.layout_search);
        assertEquals("Bruno Diaz", search(app, "bruno"));
        // The invite button is taken before the pick, so the check below sees the pick enable it.
        View invite = shown(app, R.id.btn_go_meeting);
        pick(app, 1);
        assertTrue(invite.isEnabled());
        invite.performClick();
        app.settle();
        assertEquals(main.getString(R.string.cs_invite_success), app.toast());
    }

    /** Types into the search box of the top screen and returns the names found. */
    private static String search(AppDriver app, String key) {
        ((EditText) shown(app, R.id.search_view)).setText(key);
        // Setting the text starts the search, and settle lets its results reach the list.
        app.settle();
        ListView results = (ListView) shown(app, R.id.listview);
        StringBuilder sb = new StringBuilder();
        // Only OrgNode rows are taken as results. Names are joined with ", ", and an empty string
        // means no match.
        for (int i = 0; i < results.getCount(); i++) {
            if (results.getItemAtPosition(i) instanceof OrgNode) {
                sb.append(sb.length() > 0 ? ", " : "").append(((OrgNode) results.getItemAtPosition(i)).getName());
            }
        }
        return sb.toString();
    }

    /** Taps the result at this position of the search list shown. */
    private static AppDriver pick(AppDriver app, int position) {
        ListView results = (ListView) shown(app, R.id.listview);
        // The click is made without a row view, through the list's item click path at this
        // position.
        results.performItemClick(null, position, 0);
        return app.settle();
    }

    /** The last shown view with this id on the top screen (search overlays lie over the screen they search). */
    private static View shown(AppDriver app, int id) {
        ArrayList<View> all = new ArrayList<>();
        collect(app.current().getWindow().getDecorView(), id, all);
        // The last collected view is the one drawn last, which is the overlay's copy of the id. If
        // no shown view has the id, get throws.
        return all.get(all.size() - 1);
    }

    private static void collect(View v, int id, ArrayList<View> out) {
        // isShown is false if the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole.
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
