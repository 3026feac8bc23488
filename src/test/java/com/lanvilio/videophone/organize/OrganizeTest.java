/*
 * Signs in an org-directory account, opens a department from the Contacts tree, goes down into a
 * sub-department and copies a member's number through the long-press menu.
 */
package com.lanvilio.videophone.organize;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ExpandableListView;

import com.lanvilio.common.data.OrgNode;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganizeTest {
    /** An org-directory account browses departments down to a member and copies the member's number. */
    @Test
    public void browseTreeAndCopyNumber() {
        AppDriver app = OrgSteps.signIn();
        MainActivity main = OrgSteps.contactsTab(app);
        ExpandableListView tree = (ExpandableListView) main.findViewById(R.id.contact_organize_list);
        // Row 1 of the expanded tree is the R&D department, which the click below opens.
        assertEquals("R&D", ((OrgNode) tree.getItemAtPosition(1)).getName());
        tree.performItemClick(null, 1, 0);
        app.settle();
        app.current(CCV2OrganizeActivity.class);
        OrgSteps.tap(app, "Platform");
        // The long press opens the member's option menu, and clickText picks the copy entry by its
        // shown label.
        OrgSteps.longPress(app, "Alice Chen");
        app.clickText(main.getString(R.string.copy_contact_number));
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the member's number, with no name.
        assertEquals("10001", cm.getText().toString());
    }
}
