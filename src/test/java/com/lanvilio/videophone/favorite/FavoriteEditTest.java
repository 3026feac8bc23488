/*
 * Edits an existing favourite group from its long-press menu. The group form opens with the old
 * name, and an empty name disables Next. A new name leads to the member tree with the current
 * members ticked, and one member is unticked before saving. The renamed group and its members are
 * checked on screen and again after a full restart, so the change must be stored.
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

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteEditTest {
    /**
     * Long press on a group, edit: the name comes pre-filled (emptied, Next is refused),
     * is changed, the members come ticked and one is unticked; the change lasts after a restart.
     */
    @Test
    public void renameAndDropAMemberLastsAfterRestart() {
        AppDriver app = OrgSteps.signIn();
        OrgSteps.favorites(app);
        OrgSteps.longPress(app, "Project team");
        app.clickText(app.current().getString(R.string.favorite_group_edit));
        app.current(FavoriteGroupAddActivity.class);
        assertTrue(app.texts(), app.texts().contains("Project team"));
        // With the name field emptied, the title bar's right button (Next) must not be clickable;
        // typing a name before the click below enables it again.
        app.type(R.id.et_group_name, "");
        assertFalse(app.view(R.id.title_rl_right).isClickable());
        app.type(R.id.et_group_name, "Core team").click(R.id.title_rl_right);
        ExpandableListView tree = (ExpandableListView) app.current(FavoriteActivity.class).findViewById(R.id.contact_organize_list);
        // The group's three current members come ticked, so the counter shows the selected_member
        // string formatted with 3.
        assertTrue(app.texts(), app.texts().contains(app.current().getString(R.string.selected_member, 3)));
        tree.performItemClick(null, 1, 0);
        // Settling after the click on flat position 1 lets pending UI work run before rows are
        // tapped by name.
        app.settle();
        OrgSteps.tap(app, "Platform");
        OrgSteps.tap(app, "Chen Jing");
        app.click(R.id.btn_go_meeting);
        assertEquals(app.current().getString(R.string.edit_success), app.toast());
        app.current(CCV2OrganizeActivity.class);
        // Unticking one of three members leaves 2, so the renamed group reads "Core team (2)" next
        // to the untouched "Rooms (2)".
        assertEquals("Core team (2), Rooms (2)", OrgSteps.names(app));

        app.finishAll();
        app = new AppDriver().start(null);
        OrgSteps.favorites(app);
        OrgSteps.tap(app, "Core team");
        // The names are split and sorted, so the check does not depend on the order the list shows
        // them in.
        String[] members = OrgSteps.names(app).split(", ");
        Arrays.sort(members);
        assertEquals("[Bruno Diaz, Daniel Park]", Arrays.toString(members));
    }
}
