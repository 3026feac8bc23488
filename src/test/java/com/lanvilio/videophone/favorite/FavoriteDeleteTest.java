/*
 * Deletes a favourite group through its long-press menu and the confirm dialog, then checks the
 * toast and the remaining list. The list is checked right away and again after a full restart.
 */
package com.lanvilio.videophone.favorite;

import static org.junit.Assert.assertEquals;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.organize.OrgSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDeleteTest {
    /** Long press on a group, delete, confirm: the group is gone, also after a restart. */
    @Test
    public void deletedGroupStaysGoneAfterRestart() {
        AppDriver app = OrgSteps.signIn();
        OrgSteps.favorites(app);
        OrgSteps.longPress(app, "Rooms");
        app.clickText(app.current().getString(R.string.favorite_group_delete));
        app.clickText(app.current().getString(R.string.bs_ok));
        assertEquals(app.current().getString(R.string.delete_success), app.toast());
        assertEquals("Project team (3)", OrgSteps.names(app));

        // Finishing every activity and starting a new driver makes the favourites list load again
        // from stored data, so a removal made only in the shown list would bring "Rooms" back.
        app.finishAll();
        app = new AppDriver().start(null);
        OrgSteps.favorites(app);
        assertEquals("Project team (3)", OrgSteps.names(app));
    }
}
