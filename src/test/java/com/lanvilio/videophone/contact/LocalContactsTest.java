/*
 * Runs the local phone book through its screens with helpers that share the driver and the main
 * activity in fields. toContacts reaches the contacts page and sets main, which list, rows,
 * position and open all read, so each test calls it first. add fills the edit screen, and open
 * clicks a row into the detail screen. Tests create their own contacts and check results through
 * list rows, screen texts and the ContactManager singleton.
 */
package com.lanvilio.videophone.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.ContactManager;
import com.lanvilio.common.data.Contact;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.adapter.ContactsAdapter;
import com.lanvilio.videophone.login.LoginActivity;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ylLogic.FarEnd;

/** The local phone book, reached by skipping login and opening the Contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalContactsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Null until toContacts runs.
     */
    private MainActivity main;

    private void toContacts() {
        app.start(null);
        // The skip choice lasts for the process: later tests of this class start on the main screen.
        if (app.current() instanceof LoginActivity) {
            // The agreement box is ticked before skip is pressed.
            app.click(R.id.cb_user_agreement).click(R.id.skip);
        }
        main = app.current(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // The contacts page is second to last in the pager.
        pager.setCurrentItem(pager.getAdapter().getCount() - 2);
        app.settle();
    }

    /** Adds a contact through the + button and the edit screen. */
    private void add(String name, String... numbers) {
        // current asserts that the + button led to the edit screen.
        app.click(R.id.btn_contact_add).current(ContactEditActivity.class);
        app.type(R.id.et_name, name);
        // One field per number, so numbers may hold at most three entries.
        int[] fields = {R.id.et_number1, R.id.et_number2, R.id.et_number3};
        for (int i = 0; i < numbers.length; i++) {
            app.type(fields[i], numbers[i]);
        }
        // The right title button saves the contact.
        app.click(R.id.title_rl_right);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.contacts_listview);
    }

    /** The list rows in order: section letters and contact names. */
    private String rows() {
        // Same format as the list: e.g. "A: amy B: Bert Z: Zoe"; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        ContactsAdapter<?> a = (ContactsAdapter<?>) list().getAdapter();
        for (int s = 0; s < a.getSectionCount(); s++) {
            sb.append(a.getHeaders().get(s)).append(':');
            for (int i = 0; i < a.getCountForSection(s); i++) {
                sb.append(' ').append(((Contact) a.getItem(s, i)).getName());
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Returns the flat adapter position, counting section rows; null items are skipped and the
     * others are cast to Contact.
     */
    private int position(String name) {
        ListAdapter a = list().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) != null && name.equals(((Contact) a.getItem(i)).getName())) {
                return i;
            }
        }
        // The failure message lists the rows actually shown, so a missing name is easy to read.
        throw new AssertionError(name + " not in " + rows());
    }

    private ContactDetailActivity open(String name) {
        // Clicks by adapter position, which position supplies; the view argument is null.
        list().performItemClick(null, position(name), 0);
        app.settle();
        return app.current(ContactDetailActivity.class);
    }

    /** Contacts list sorted under letter sections; the side bar scrolls to a letter's section. */
    @Test
    public void browseSortedWithSideBar() {
        toContacts();
        add("Zoe", "3001");
        add("amy", "1001");
        add("Bert", "2001");
        assertEquals("A: amy B: Bert Z: Zoe", rows());
        SideBar bar = (SideBar) main.findViewById(R.id.contacts_sidebar);
        // Aims at the middle of the slot at index 25 when the bar is split evenly among LETTERS.
        // For example, height 520 with 26 letters gives y = 520 × 25.5 / 26 = 510, halfway between
        // 500 and 520; the test expects that slot to be Z.
        float y = bar.getHeight() * 25.5f / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        app.settle();
        // The list must scroll so that the row just before Zoe, its Z section row, is the first
        // one visible.
        assertEquals(position("Zoe") - 1, list().getFirstVisiblePosition());
        assertEquals("Z", ((TextView) main.findViewById(R.id.contacts_indi)).getText().toString());
    }

    /** Add with two numbers, edit (list and detail follow), delete; an empty name is refused. */
    @Test
    public void addEditDelete() {
        toContacts();
        // An empty name keeps the edit screen open with the name_illegal toast; back returns to
        // the list.
        add("", "555");
        app.current(ContactEditActivity.class);
        assertEquals(main.getString(R.string.name_illegal), app.toast());
        app.back();
        add("Carl", "7001", "7002");
        assertEquals("C: Carl", rows());
        // The summary text is built from number_total with the count of contacts, here 2.
        assertTrue(app.texts().contains(main.getString(R.string.number_total, 2)));
        open("Carl");
        // In the detail screen the right title button opens editing; saving returns to the detail
        // screen.
        app.click(R.id.title_rl_right).current(ContactEditActivity.class);
        app.type(R.id.et_name, "Carla").click(R.id.title_rl_right);
        ContactDetailActivity detail = app.current(ContactDetailActivity.class);
        assertEquals("Carla", ((TextView) detail.findViewById(R.id.contact_name)).getText().toString());
        app.back();
        assertEquals("C: Carla", rows());
        // The renamed contact keeps both numbers, so a search by the second number finds the new
        // name.
        assertEquals("Carla", ContactManager.getInstance().searchByNumber("7002").getName());
        open("Carla");
        // Delete goes through the edit screen and a confirm dialog, and ends on the main screen.
        app.click(R.id.title_rl_right).click(R.id.btn_delete_contact).clickText(main.getString(R.string.confirm));
        app.current(MainActivity.class);
        assertEquals("", rows());
        assertTrue(ContactManager.getInstance().getAllLocaleContact().isEmpty());
    }

    /** From a contact's detail, an audio call to one number and a video call picked among two. */
    @Test
    public void viewContactAndCall() {
        toContacts();
        add("Dora", "8001", "8002");
        ContactDetailActivity detail = open("Dora");
        // The screen texts are the failure message; the second number must show and the "Contact
        // number" text must not.
        assertTrue(app.texts(), app.texts().contains("8002") && !app.texts().contains("Contact number"));
        ViewGroup numbers = (ViewGroup) detail.findViewById(R.id.layout_numbers);
        // Row 0 of the number rows holds 8001, the first number entered.
        numbers.getChildAt(0).findViewById(R.id.btn_call_audio_number).performClick();
        app.settle();
        app.current(CallActivity.class);
        // The far end answers, and a settle follows before the session is read.
        FarEnd.answer();
        app.settle();
        assertEquals("8001", CallManager.getInstance().getCurrentSession().remoteUserName);
        assertFalse(CallManager.getInstance().getCurrentSession().isVideoTalking);
        FarEnd.hangUp();
        app.settle();
        app.current(ContactDetailActivity.class);
        // With two numbers, the video button offers a choice; the item for 8002 is labelled
        // number_no_colon followed by "2: 8002".
        app.click(R.id.btn_call_video).clickText(main.getString(R.string.number_no_colon) + "2: 8002");
        app.current(CallActivity.class);
        FarEnd.answer();
        app.settle();
        assertEquals("8002", CallManager.getInstance().getCurrentSession().remoteUserName);
        assertTrue(CallManager.getInstance().getCurrentSession().isVideoTalking);
        FarEnd.hangUp();
        app.settle();
    }

    /** Long press on a number, "Copy" puts it on the clipboard; "Edit": the dial pad gets it and its search finds the contact. */
    @Test
    public void numberIntoDialPad() {
        toContacts();
        add("Eli", "9001", "9002");
        ContactDetailActivity detail = open("Eli");
        ViewGroup numbers = (ViewGroup) detail.findViewById(R.id.layout_numbers);
        // Row 1 holds 9002, the second number.
        bubbleItem(numbers.getChildAt(1), R.string.copy).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9002", clip.getText().toString());
        // Edit moves to the main screen with the number in the dial pad, where the dial pad search
        // lists Eli.
        bubbleItem(numbers.getChildAt(1), R.string.edit).performClick();
        app.settle();
        app.current(MainActivity.class);
        assertEquals("9002", ((EditText) main.findViewById(R.id.et_dialpad_tel)).getText().toString());
        assertTrue(app.texts().contains("Eli"));
    }

    /**
     * The long press opens a popup; the item is looked up by its localized label.
     */
    private View bubbleItem(View numberRow, int label) {
        numberRow.findViewById(R.id.layout_contact_number).performLongClick();
        return app.popupItem(main.getString(label));
    }

    /** Search finds by name and number; an opened result is kept in the history until cleared. */
    @Test
    public void searchWithHistory() {
        toContacts();
        add("Fay", "6001");
        add("Gus", "6002");
        app.click(R.id.layout_search).current(ContactsSearchActivity.class);
        app.type(R.id.search_view, "gu").settle();
        ListView results = (ListView) app.view(R.id.contacts_listview);
        // The same results list serves every query; the test reads its matches from position 1.
        assertEquals("Gus", ((Contact) results.getItemAtPosition(1)).getName());
        app.type(R.id.search_view, "6001").settle();
        assertEquals("Fay", ((Contact) results.getItemAtPosition(1)).getName());
        results.performItemClick(null, 1, 0);
        app.settle();
        app.current(ContactDetailActivity.class);
        // Back from the detail screen and an empty query shows the recent-search history instead
        // of results.
        app.back().type(R.id.search_view, "").settle();
        assertEquals(View.VISIBLE, app.view(R.id.layout_recent_search).getVisibility());
        // Fay, the only contact opened, is the first history item.
        assertEquals("Fay", ((Contact) ((ListView) app.view(R.id.lv_recent_search)).getItemAtPosition(0)).getName());
        app.click(R.id.tv_clear_recent);
        assertEquals(View.GONE, app.view(R.id.layout_recent_search).getVisibility());
        assertTrue(ContactManager.getInstance().getHistoryContactList().isEmpty());
    }
}
