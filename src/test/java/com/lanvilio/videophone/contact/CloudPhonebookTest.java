/*
 * Signs in with the cloud phonebook through Steps.signIn and moves the main pager to the contacts
 * page. It then flattens the sectioned adapter into one string, so a single assertion checks
 * section letters, entry order and each entry's first number. It also drives the list's long-press
 * listener to copy one entry's number to the clipboard.
 */
package com.lanvilio.videophone.contact;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.adapter.ContactsAdapter;
import com.lanvilio.videophone.login.Steps;
import com.lanvilio.videophone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudPhonebookTest {
    /** An account with the cloud phonebook (dir type 1) lists the server's entries under letters. */
    @Test
    public void cloudPhonebookListsServerEntries() {
        AppDriver app = Steps.signIn(new AppDriver(), R.id.lanvilio_cloud_btn, "dave", "dave123", null, null);
        MainActivity main = app.current(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // The contacts page is the second to last one: with four pages, getCount() - 2 selects
        // index 2.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2);
        app.settle();
        ContactsAdapter<?> a = (ContactsAdapter<?>) ((android.widget.ListView) main.findViewById(R.id.contacts_listview)).getAdapter();
        StringBuilder sb = new StringBuilder();
        // Each section adds its letter and a colon, then " name number" per contact, then a space;
        // trim drops the last space, giving e.g. "B: Bob Li 20001 D: ...".
        for (int s = 0; s < a.getSectionCount(); s++) {
            sb.append(a.getHeaders().get(s)).append(':');
            for (int i = 0; i < a.getCountForSection(s); i++) {
                Contact c = (Contact) a.getItem(s, i);
                // Only the first number of each contact is checked.
                sb.append(' ').append(c.getName()).append(' ').append(c.getNumbers().get(0).number);
            }
            sb.append(' ');
        }
        assertEquals("B: Bob Li 20001 D: Dave Miller 10101 E: Eva Novak 10012 I: Ines Moreau 10102 R: Room Everest 50001", sb.toString().trim());

        // a long press on an entry offers to copy its number
        ListView list = main.findViewById(R.id.contacts_listview);
        int row = 0;
        // Walks the flat adapter positions, skipping items that are not a Contact, until Eva Novak
        // is found.
        while (!(a.getItem(row) instanceof Contact) || !"Eva Novak".equals(((Contact) a.getItem(row)).getName())) {
            row++;
        }
        // The listener expects list positions, which count the list's header views while adapter
        // positions do not, so the header count is added to the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row + list.getHeaderViewsCount(), 0);
        // The long press opens a confirmation; tv_confirm performs the copy.
        app.settle().click(R.id.tv_confirm);
        assertEquals("10012", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }
}
