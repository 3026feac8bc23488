/*
 * Dials 6060 and hangs up, then opens the detail screen of the new call-log entry. From there it
 * calls back, copies the number from a long-pressed row, and adds the number as a contact. It then
 * checks that the add entry disappears.
 */
package com.lanvilio.videophone.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.contact.ContactEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogDetailTest {
    /** The detail screen of a call-log entry calls back, copies its number, and adds it to contacts, then offers it no more. */
    @Test
    public void detailCallsBackAndAddsContact() {
        AppDriver app = new AppDriver();
        Dialer.open(app);
        Dialer.dial(app, "6060");
        app.click(R.id.hangup).settle();
        // The info button of row 0 opens the detail screen instead of calling.
        Dialer.callLog(app).getChildAt(0).findViewById(R.id.calllog_item_info).performClick();
        app.settle().current(CalllogDetailActivity.class);
        app.click(R.id.video_call).current(CallActivity.class);
        app.click(R.id.hangup).settle().current(CalllogDetailActivity.class);
        // The call back from the detail screen joins the same entry, which now holds 2 records.
        assertEquals(2, CalllogManager.getInstance().searchCallLogAll().get(0).getCallLogList().size());
        // The screen texts are the failure message; the label must read "Add to contact" and the
        // "Btn" text must not show.
        assertTrue(app.texts(), app.texts().contains("Add to contact") && !app.texts().contains("Btn"));
        // Long press on the number, then Copy: the clipboard holds the number.
        CalllogDetailActivity detail = app.current(CalllogDetailActivity.class);
        ListView numbers = detail.findViewById(R.id.listview_numbers);
        // The row at adapter index 1 holds the number; it is built directly from the adapter and
        // long-pressed to open the popup.
        numbers.getAdapter().getView(1, null, numbers).performLongClick();
        app.popupItem(detail.getString(R.string.copy)).performClick();
        assertEquals("6060", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The edit screen opens with 6060 already filled in.
        app.click(R.id.btn_add_to_contact).current(ContactEditActivity.class);
        assertTrue(app.texts().contains("6060"));
        app.type(R.id.et_name, "Front desk").click(R.id.title_rl_right).current(CalllogDetailActivity.class);
        // Once 6060 belongs to a contact, the detail screen no longer offers to add it.
        assertFalse(app.texts(), app.texts().contains("Add to contact"));
    }
}
