/*
 * Joins a meeting by id and password, then checks the in-call share sheet: "Copy link" puts the
 * meeting text on the clipboard, and "More" passes the same text to the system chooser.
 */
package com.lanvilio.videophone.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingShareTest {
    /** During a meeting call the share entry offers the targets; "Copy link" and "More" hand on the meeting's text. */
    @Test
    public void shareEntryHandsOnMeetingText() {
        AppDriver app = Steps.loginCloud("alice", "alice123");
        app.click(R.id.btn_meeting_join);
        // The driver's type and click calls return it, so the join form is filled and sent in one
        // chain.
        app.type(R.id.et_meeting_id, "9001501").type(R.id.et_password, "1501").click(R.id.btn_join);
        CallActivity call = app.current(CallActivity.class);
        app.click(R.id.share).clickText(call.getString(R.string.bs_share_third_copy_link));
        // The copied text is read back from the system clipboard that the app wrote to.
        String text = ((ClipboardManager) call.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // Each share line is a string resource formatted with the meeting's subject, number or
        // password, so the check follows the app's wording.
        assertTrue(text, text.contains(call.getString(R.string.bs_conference_share_subject, "Weekly project sync"))
                && text.contains(call.getString(R.string.bs_conference_share_no, "9001501"))
                && text.contains(call.getString(R.string.bs_conference_share_password, "1501")));

        app.click(R.id.share).clickText(call.getString(R.string.bs_share_third_more));
        // The driver records started intents in order, so the chooser is the last one.
        Intent chooser = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent. Its EXTRA_TEXT must equal what "Copy link"
        // copied.
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
