package com.draroren.carassist.bt.contacts;

import static com.draroren.carassist.bt.contacts.ContactsTestSupport.contact;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.nextDialedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltalor.carassist.brackethome.yun.tel.TelMainActivity;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.contactList.ContactItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J41: TelMainActivity shows the contacts A-Z; a tap, or a number typed on the pad, is dialled. */
@RunWith(RobolectricTestRunner.class)
public class TelMainActivityTest {

    @Test
    public void contactListAndDialPadDial() throws Exception {
        Application app = ContactsTestSupport.setUp(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        contact("张三", "138 0013 8000");
        contact("李四", "13912345678");
        contact("李四", "02088886666");
        TelMainActivity activity = Robolectric.buildActivity(TelMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.lvContactList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("李四", ((ContactItem) list.getAdapter().getItem(0)).contactName);
        View row = list.getAdapter().getView(1, null, list);
        LinearLayout numbers = row.findViewById(R.id.llPhoneNumber);
        assertEquals(1, numbers.getChildCount());
        assertEquals("13800138000", ((TextView) numbers.getChildAt(0)).getText().toString());
        assertEquals(2, ((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.llPhoneNumber)).getChildCount());

        list.performItemClick(row, 1, 1);
        assertEquals("13800138000", nextDialedNumber(app));

        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        CallPadView pad = CallPadView.getInstance(activity);
        assertTrue(pad.isShowing());
        GridView keys = pad.findViewById(R.id.gvCallPad);
        keys.performItemClick(null, 9, 9); // call key on an empty pad
        assertEquals("请输入有效电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(nextDialedNumber(app));

        for (int position : new int[]{0, 2, 7}) keys.performItemClick(null, position, position); // 1 3 8
        for (int i = 0; i < 200 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("张三", ((ContactItem) list.getAdapter().getItem(0)).contactName);
        keys.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        assertEquals("138", nextDialedNumber(app));
    }
}
