package com.lanvilio.videophone.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lanvilio.callscreen.CallActivity;
import com.lanvilio.common.CallManager;
import com.lanvilio.common.CalllogManager;
import com.lanvilio.videophone.AppDriver;
import com.lanvilio.videophone.R;
import com.lanvilio.videophone.main.MainActivity;
import com.lanvilio.videophone.main.MainFragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ylLogic.FarEnd;
import ylLogic.JavaInterface;

/**
 * Walks a missed call through the call-log tab: the tab badge, its clearing, and a call back from
 * the entry. It then covers an outgoing call, deleting an entry by long press, and persistence
 * across a re-initialized engine. The steps share the pager, the adapter and the CalllogManager
 * singleton, so each assertion depends on the calls made before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    /**
     * A missed call raises the badge, which clears once the call log shows; tapping
     * the entry calls back; a long-pressed entry is deleted and stays gone after the engine restarts.
     */
    @Test
    public void missedCallBadgeCallBackAndDelete() {
        AppDriver app = new AppDriver();
        Dialer.open(app);
        ViewPager pager = Dialer.tab(app, 0);
        // The far end hangs up before anyone answers, which makes the call missed.
        FarEnd.call("5550", "Bob", true);
        app.run(2).current(CallActivity.class);
        FarEnd.hangUp();
        // Only one run, so the badge is read while the end screen is still up.
        app.run(1);
        MainFragmentAdapter tabs = (MainFragmentAdapter) pager.getAdapter();
        // The dialer tab is the last page of the pager.
        int dialer = tabs.getCount() - 1;
        // The badge is the tab's tag, the unread count as text: "1" for one missed call.
        assertEquals("1", tabs.getTag(dialer));
        // The end screen closes, then the call log tab shows.
        app.settle().settle().current(MainActivity.class);
        assertEquals(dialer, pager.getCurrentItem());
        assertEquals(0, CalllogManager.getInstance().getUnreadCount());
        // Viewing the call log sets the unread count to 0 and removes the tag.
        assertNull(tabs.getTag(dialer));

        ListView log = Dialer.callLog(app);
        // Tapping row 0 calls 5550 back.
        log.performItemClick(log.getChildAt(0), 0, 0);
        app.settle().current(CallActivity.class);
        assertEquals("5550", CallManager.getInstance().getCurrentSession().remoteUserName);
        app.click(R.id.hangup).settle();
        Dialer.dial(app, "9876");
        app.click(R.id.hangup).settle();
        // The call back joins the 5550 entry and 9876 adds another, so there are 2 entries.
        assertEquals(2, log.getAdapter().getCount());

        // Row 0 is the newest, 9876; once it is deleted, 5550 is left at index 0.
        log.getOnItemLongClickListener().onItemLongClick(log, log.getChildAt(0), 0, 0);
        app.settle().clickText(app.current().getString(R.string.delete_call_log));
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("5550", Dialer.entry(app, 0).getNumber());
        // Calling Init again restarts the engine, so the counts below must come from what was
        // saved.
        JavaInterface.getInstance().Init(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        app.settle();
        assertEquals(1, CalllogManager.getInstance().searchCallLogAll().size());
        assertEquals("5550", CalllogManager.getInstance().searchCallLogAll().get(0).getNumber());
    }
}
