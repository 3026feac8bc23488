package com.lanvilio.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /** The dialog inflates update_dialog through the ids upgrade/R.java hard-codes. */
    @Test
    public void showsReleaseNoteAndCancelDismisses() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateDialog dialog = new UpdateDialog(app);
        UpdateManager.UpdateInfo info = new UpdateManager.UpdateInfo();
        info.releaseNote = "Fixes calls";
        dialog.setUpdateInfo(info);
        final int[] which = {0};
        dialog.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                which[0] = w;
            }
        });
        dialog.show();

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        TextView note = (TextView) shown.findViewById(R.id.releaseNote);
        assertEquals("Fixes calls", note.getText().toString());
        shown.findViewById(R.id.butnCancel).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);
        assertFalse(shown.isShowing());
    }
}
