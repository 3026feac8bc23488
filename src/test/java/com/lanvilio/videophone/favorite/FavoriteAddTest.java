/*
 * Signs in through OrgSteps, opens Favorites, and creates a group from two members picked in the
 * org tree. The test checks that Next refuses an empty name and that the selected count reaches 2.
 * It then checks the group list and its members, both right away and after every activity is
 * finished and a new driver starts the app.
 */
package com.lanvilio.videophone.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.organize.CCV2OrganizeActivity;
import com.lanvilio.videophone.organize.OrgSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAddTest {
    /**
     * "Add" on the Favorites screen, a name (Next refuses an empty one), two members ticked
     * in the org tree, Confirm: the new group lists the two, and still does after a restart.
     */
    @Test
    public void groupFromTwoMembersListsThemAfterRestart() {
        AppDriver app = OrgSteps.signIn();
        OrgSteps.favorites(app);
        app.click(R.id.title_rl_right).current(FavoriteGroupAddActivity.class);
        // With no name, Next is not clickable, and the click stays on the add screen.
        assertFalse(app.view(R.id.title_rl_right).isClickable());
        app.click(R.id.title_rl_right).current(FavoriteGroupAddActivity.class);
        app.type(R.id.et_group_name, "Platform pals");
        assertTrue(app.view(R.id.title_rl_right).isClickable());
        app.click(R.id.title_rl_right);
        ExpandableListView tree = (ExpandableListView) app.current(FavoriteActivity.class).findViewById(R.id.contact_organize_list);
        // Clicks the row at flat position 1 of the org tree, then Platform, to reach the two
        // members.
        tree.performItemClick(null, 1, 0);
        app.settle();
        OrgSteps.tap(app, "Platform");
        OrgSteps.tap(app, "Bruno Diaz");
        OrgSteps.tap(app, "Chen Jing");
        // The counter text is selected_member with 2.
        assertTrue(app.texts(), app.texts().contains(app.current().getString(R.string.selected_member, 2)));
        app.click(R.id.btn_go_meeting);
        assertEquals(app.current().getString(R.string.add_success), app.toast());
        app.current(CCV2OrganizeActivity.class);
        // The new group comes after the two existing ones, with its member count in brackets.
        assertEquals("Project team (3), Rooms (2), Platform pals (2)", OrgSteps.names(app));
        OrgSteps.tap(app, "Platform pals");
        assertEquals("Bruno Diaz, Chen Jing", OrgSteps.names(app));

        // Every activity is closed and a new driver starts from scratch, so the group must come
        // back from storage.
        app.finishAll();
        app = new AppDriver().start(null);
        OrgSteps.favorites(app);
        OrgSteps.tap(app, "Platform pals");
        assertEquals("Bruno Diaz, Chen Jing", OrgSteps.names(app));
    }
}
