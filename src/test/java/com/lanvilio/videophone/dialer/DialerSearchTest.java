/*
 * Creates a contact directly through ContactManager, makes and ends a call to 82544, and then
 * types 254 on the dial pad. The test collects the numbers of the SearchResult items in the dial
 * pad search list into one string. It checks that both the past call and the contact are found.
 */
package com.lanvilio.videophone.dialer;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.common.data.SearchResult;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialerSearchTest {
    /** Typed digits find a past call by its number and a contact by its name's keys. */
    @Test
    public void typedDigitsFindPastCallsAndContacts() {
        AppDriver app = new AppDriver();
        Dialer.open(app);
        // The contact is added without the UI, so only the search screen is exercised.
        Contact alice = new Contact();
        alice.name = "Alice";
        alice.addNumberItem(new Contact.NumberItem("700100", 0));
        ContactManager.getInstance().add(alice);
        Dialer.dial(app, "82544");
        app.click(R.id.hangup).settle();
        app.type(R.id.et_dialpad_tel, "254").settle();
        ListView results = (ListView) app.view(R.id.dial_search_listview);
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object o = results.getAdapter().getItem(i);
            // Items that are not SearchResult are skipped.
            if (o instanceof SearchResult) {
                found.append(((SearchResult) o).number).append(' ');
            }
        }
        // The call-log match comes before the contact; each number is followed by a space.
        assertEquals("82544 700100 ", found.toString());
        System.out.println(app.texts());
    }
}
