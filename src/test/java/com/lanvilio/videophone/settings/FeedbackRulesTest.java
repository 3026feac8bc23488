/*
 * Checks the feedback form's limits against a local FeedbackServer, whose URL reaches the app
 * through a system property. The suggestion tab must hide the logs box in every fragment and send
 * nothing for empty text. Picking four album pictures gives a limit toast and keeps three, each
 * with its remove button shown. Back on the problem tab, text plus the logs box produces one
 * upload to the bug directory with both the text and the logs.
 */
package com.lanvilio.videophone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import feedbackserver.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRulesTest {
    /**
     * Rules: the suggestion form has no logs box and refuses empty text; the album refuses a fourth picture, and the
     * form then offers no add tile; back on the problem form, Send sends the problem with its text and logs.
     */
    @Test
    public void refusesEmptySuggestionAndFourthPicture() throws Exception {
        FeedbackServer server = FeedbackServer.start();
        System.setProperty("lanvilio.feedback.upload.url", server.url());
        AppDriver app = FeedbackTest.openFeedback();
        assertTrue(app.view(R.id.chk_upload_log).isShown());
        app.click(R.id.feedback_title_advice);
        // Every fragment the activity holds is checked, so the logs box stays hidden whichever
        // fragment owns it.
        for (Fragment f : app.current(FeedBackActivity.class).getSupportFragmentManager().getFragments()) {
            assertFalse(f.getView().findViewById(R.id.chk_upload_log).isShown());
        }
        app.click(R.id.right_tv);
        app.current(FeedBackActivity.class);
        // An empty upload list means the empty suggestion was refused, and the activity is still
        // FeedBackActivity.
        assertTrue(server.uploads().isEmpty());

        FeedbackTest.pickFromAlbum(app, 4);
        // The expected toast is built from the same resource with 3 as its argument, so the limit
        // itself is part of the check.
        assertEquals(app.current().getString(R.string.album_lib_tip_album_select_pic_limit, 3), app.toast());
        assertEquals(3, FeedbackTest.pictureCells(app).size());
        // Each cell's parent holds its remove icon; shown icons on all three cells mean three real
        // pictures and no add tile.
        for (View cell : FeedbackTest.pictureCells(app)) {
            assertTrue(((View) cell.getParent()).findViewById(R.id.iv_upload_picture_remove).isShown());
        }

        app.click(R.id.feedback_title_problem);
        app.type(R.id.et_text_describe, "No ring tone");
        // The logs box is clicked once before Send, and the upload is then expected to carry
        // log.zip beside the description text.
        app.click(R.id.chk_upload_log).click(R.id.right_tv);
        FeedbackServer.Upload upload = FeedbackTest.awaitUpload(app, server);
        assertEquals("vcm/android/bug", upload.fields.get("dir"));
        Map<String, byte[]> zip = FeedbackTest.entries(upload.file);
        assertEquals("No ring tone", new String(zip.get("describe.txt"), StandardCharsets.UTF_8));
        assertTrue(zip.keySet().toString(), zip.containsKey("log.zip"));
    }
}
