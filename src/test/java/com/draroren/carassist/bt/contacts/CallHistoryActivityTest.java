/*
 * One test fills the fake call-log provider with two calls and opens CallHistoryActivity. It
 * checks the row order, the names, the place text and the number text, and that tapping the second
 * row dials its number. Place lookup finishes later than the list, so the test polls for it before
 * checking the rows.
 */
package com.draroren.carassist.bt.contacts;

import static com.draroren.carassist.bt.contacts.ContactsTestSupport.call;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.nextDialedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Application;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltalor.carassist.brackethome.yun.tel.CallHistoryActivity;
import com.draroren.carassist.bt.contacts.callHistory.CallHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The call log, newest first, with each number's place from the asset callHomeDB.db; a tap dials. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryActivityTest {

    @Test
    public void callLogShowsPlacesAndDials() throws Exception {
        Application app = ContactsTestSupport.setUp(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        // The rows are given newest first (date 1_700_000_100_000 before 1_700_000_000_000),
        // because the provider returns them in insertion order.
        call("13800138000", 1_700_000_100_000L, CallLog.Calls.INCOMING_TYPE, "张三");
        // A null cached name marks an unknown caller; its row must show the number in place of a
        // name.
        call("13312345678", 1_700_000_000_000L, CallLog.Calls.MISSED_TYPE, null);
        CallHistoryActivity activity = Robolectric.buildActivity(CallHistoryActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.lvCallHistory);
        assertEquals(2, list.getAdapter().getCount());
        CallHistoryItem named = (CallHistoryItem) list.getAdapter().getItem(0);
        CallHistoryItem unknown = (CallHistoryItem) list.getAdapter().getItem(1);
        // This row is built before the place lookup has finished, and its description must not
        // show the text "null" while the place is still missing.
        TextView desc = list.getAdapter().getView(0, null, list).findViewById(R.id.tvPhoneDesc);
        assertFalse(desc.getText().toString().contains("null"));
        // Polls for at most 500 × 10 ms = 5 s until the second item has a place, then idles the
        // main looper so that posted updates run.
        for (int i = 0; i < 500 && unknown.location == null; i++) Thread.sleep(10);
        ShadowLooper.idleMainLooper();

        assertEquals("北京", named.location);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        // The named caller's description is the place and the number joined by one space.
        assertEquals("北京 13800138000", ((TextView) row.findViewById(R.id.tvPhoneDesc)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("13312345678", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        // With no name, the number moves to the name field and the description holds only the
        // place.
        assertEquals("四川成都", ((TextView) row.findViewById(R.id.tvPhoneDesc)).getText().toString());

        // Clicks position 1 with id 1, the unknown caller's row, which must dial 13312345678.
        list.performItemClick(row, 1, 1);
        assertEquals("13312345678", nextDialedNumber(app));
    }
}
