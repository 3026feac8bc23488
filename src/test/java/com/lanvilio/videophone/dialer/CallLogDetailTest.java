package com.lanvilio.videophone.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    /** Job 15: the detail screen of a call-log entry calls back and adds the number to contacts, then offers it no more. */
    @Test
    public void detailCallsBackAndAddsContact() {
        AppDriver app = new AppDriver();
        Dialer.open(app);
        Dialer.dial(app, "6060");
        app.click(R.id.hangup).settle();
        Dialer.callLog(app).getChildAt(0).findViewById(R.id.calllog_item_info).performClick();
        app.settle().current(CalllogDetailActivity.class);
        app.click(R.id.video_call).current(CallActivity.class);
        app.click(R.id.hangup).settle().current(CalllogDetailActivity.class);
        assertEquals(2, CalllogManager.getInstance().searchCallLogAll().get(0).getCallLogList().size());
        assertTrue(app.texts(), app.texts().contains("Add to contact") && !app.texts().contains("Btn"));
        app.click(R.id.btn_add_to_contact).current(ContactEditActivity.class);
        assertTrue(app.texts().contains("6060"));
        app.type(R.id.et_name, "Front desk").click(R.id.title_rl_right).current(CalllogDetailActivity.class);
        assertFalse(app.texts(), app.texts().contains("Add to contact"));
    }
}
