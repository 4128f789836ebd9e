/*
 * Three tests. The first checks that TelMainActivity merges contacts by name and strips spaces
 * from numbers, dials on a tap, and filters and dials from the pad. The second checks that the
 * screen can be destroyed without READ_CONTACTS before its delayed contacts request runs. The
 * third hosts ContactsMainFragment in a plain AppCompatActivity, checks the two tabs, and has the
 * pad filter the calls tab, then the contacts tab. Pad filtering finishes later than the key
 * press, so the tests poll list counts, sleeping and idling the main looper in turn.
 */
package com.draroren.carassist.bt.contacts;

import static com.draroren.carassist.bt.contacts.ContactsTestSupport.call;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.contact;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.nextDialedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.provider.CallLog;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.eltalor.carassist.brackethome.yun.tel.TelMainActivity;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.contactList.ContactItem;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * TelMainActivity shows the contacts A-Z; a tap, or a number typed on the pad, is dialled. ContactsMainFragment
 * (reached by nothing) shows the calls and contacts as tabs; the pad filters the visible one and dials.
 */
@RunWith(RobolectricTestRunner.class)
public class TelMainActivityTest {

    @Test
    public void contactListAndDialPadDial() throws Exception {
        Application app = ContactsTestSupport.setUp(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // Three rows, two of them named 李四, make two list items: 李四 holds two numbers and 张三 holds
        // one.
        contact("张三", "138 0013 8000");
        contact("李四", "13912345678");
        contact("李四", "02088886666");
        TelMainActivity activity = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.lvContactList);
        assertEquals(2, list.getAdapter().getCount());
        // 李四 comes before 张三, following the A-Z order of the list.
        assertEquals("李四", ((ContactItem) list.getAdapter().getItem(0)).contactName);
        View row = list.getAdapter().getView(1, null, list);
        LinearLayout numbers = row.findViewById(R.id.llPhoneNumber);
        assertEquals(1, numbers.getChildCount());
        // The spaces are removed: "138 0013 8000" is shown as 13800138000.
        assertEquals("13800138000", ((TextView) numbers.getChildAt(0)).getText().toString());
        assertEquals(2, ((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.llPhoneNumber)).getChildCount());

        // 张三 has a single number, so a tap dials it without asking which one.
        list.performItemClick(row, 1, 1);
        assertEquals("13800138000", nextDialedNumber(app));

        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        CallPadView pad = CallPadView.getInstance(activity);
        assertTrue(pad.isShowing());
        GridView keys = pad.findViewById(R.id.gvCallPad);
        // With no digits typed, the call key shows a toast and dials nothing.
        keys.performItemClick(null, 9, 9); // call key on an empty pad
        assertEquals("请输入有效电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(nextDialedNumber(app));

        for (int position : new int[]{0, 2, 7}) keys.performItemClick(null, position, position); // 1 3 8
        // Polls for at most 200 × 10 ms = 2 s. Only 张三's 13800138000 starts with 138, so the list
        // settles at one item.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("张三", ((ContactItem) list.getAdapter().getItem(0)).contactName);
        keys.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        // The dialled number is the typed "138", not the number of the matching contact.
        assertEquals("138", nextDialedNumber(app));
    }

    @Test
    public void leavingBeforeTheContactsRequestDoesNotCrash() throws Exception {
        ContactsTestSupport.setUp(Manifest.permission.CALL_PHONE);
        ActivityController<TelMainActivity> screen = Robolectric.buildActivity(TelMainActivity.class).setup();
        // Without READ_CONTACTS the screen shows this toast at once.
        assertEquals("需要读取联系人权限来显示联系人列表", ShadowToast.getTextOfLatestToast());
        // the user backs out before the request, delayed by 3 s, is made
        screen.get().finish();
        screen.pause().stop().destroy();
        // Moves the clock past the 3 s delay, so the postponed request runs after destroy; the
        // test passes as long as nothing throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Polls for about 2 s at most. The final assert fails with the actual count if the list never
     * reaches the expected one.
     */
    private static void await(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void tabbedContactsFilterAndDial() throws Exception {
        Application app = ContactsTestSupport.setUp(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE);
        contact("张三", "13800138000");
        contact("李四", "13912345678");
        call("13800138000", 1_700_000_100_000L, CallLog.Calls.INCOMING_TYPE, "张三");
        call("13312345678", 1_700_000_000_000L, CallLog.Calls.MISSED_TYPE, null);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsMainFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = host.findViewById(R.id.mytab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("通话记录", tabs.getTabAt(0).getText().toString());
        assertEquals("联系人", tabs.getTabAt(1).getText().toString());
        ListView calls = host.findViewById(R.id.lvCallHistory);
        ListView contacts = host.findViewById(R.id.lvContactList);
        assertEquals(2, calls.getAdapter().getCount());
        assertEquals(2, contacts.getAdapter().getCount());

        // The pad filters the calls tab, then, once shown, the contacts tab.
        host.findViewById(R.id.ivCallPadCollapseButton).performClick();
        GridView keys = CallPadView.getInstance(host).findViewById(R.id.gvCallPad);
        for (int position : new int[]{0, 2, 7}) keys.performItemClick(null, position, position); // 1 3 8
        // 138 matches only the 13800138000 call, not 13312345678.
        await(calls, 1);
        // The contacts tab, still hidden, keeps both contacts while the calls tab is filtered.
        assertEquals(2, contacts.getAdapter().getCount());
        tabs.getTabAt(1).select();
        // Position 11 deletes the 8 and position 8 types 9, so the pad holds 139, which matches
        // only 李四's 13912345678.
        for (int position : new int[]{11, 8}) keys.performItemClick(null, position, position); // back, 9
        await(contacts, 1);
        assertEquals("李四", ((ContactItem) contacts.getAdapter().getItem(0)).contactName);
        keys.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        // The call key dials the typed digits, 139.
        assertEquals("139", nextDialedNumber(app));
    }
}
