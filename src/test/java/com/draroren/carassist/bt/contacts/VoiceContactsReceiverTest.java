/*
 * One test covers voice dialling. It checks that the INIT broadcast adds a parser that turns a
 * call command into a call action with the contact name under key_call. It also checks that
 * com.voice.Contacts broadcasts dial a single match, dial a bare number, do nothing when no
 * contact matches, or open ContactChooseActivity when a name matches more than one contact.
 * Broadcasts are delivered on the main looper, so it is idled after each one is sent.
 */
package com.draroren.carassist.bt.contacts;

import static com.draroren.carassist.bt.contacts.ContactsTestSupport.contact;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.nextDialedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.draroren.carassist.bt.contacts.contactList.ContactChooseActivity;
import com.draroren.carassist.bt.contacts.contactList.ContactListUtil;
import com.draroren.carassist.bt.voice.Semanteme;
import com.lordaza.voice.SemantemeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

/** INIT adds the call parser; com.voice.Contacts dials one match, offers a choice, or finds none. */
@RunWith(RobolectricTestRunner.class)
public class VoiceContactsReceiverTest {
    /**
     * Set at the start of the test and used by say to send its broadcasts.
     */
    private Application app;

    private void say(String caller) {
        // The broadcast is limited to this app's package and carries the spoken name in
        // value_caller.
        app.sendBroadcast(new Intent("com.voice.Contacts").setPackage(app.getPackageName()).putExtra("value_caller", caller));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceDialling() throws Exception {
        app = ContactsTestSupport.setUp(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        contact("张三", "13800138000");
        contact("张三丰", "13912345678");
        contact("李四", "02088886666");
        // Reads the contacts once through ContactListUtil, before any voice broadcast searches
        // them.
        ContactListUtil.getInstance(app).getPhoneList();

        // SemantemeParser.INSTANCE is shared, so its filters are cleared first, leaving only the
        // parser that INIT adds.
        SemantemeParser.INSTANCE.clearParserFilter();
        app.sendBroadcast(new Intent("com.draroren.module.INIT").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Semanteme semanteme = SemantemeParser.INSTANCE.parse(new JSONObject(
                "{\"skill\":\"云动电话\",\"dm\":{\"task\":\"打电话\",\"param\":{\"intent\":\"拨打联系人\",\"contact_name\":\"李四\"}}}"));
        assertEquals(11, semanteme.getAction());
        assertEquals(24, semanteme.getIntent());
        assertEquals("李四", semanteme.getParameters().get("key_call"));

        say("李四");
        assertEquals("02088886666", nextDialedNumber(app));
        say("李思"); // another character, same pinyin
        assertEquals("02088886666", nextDialedNumber(app));
        say("10086");
        // A string of digits that matches no contact is dialled as it was spoken.
        assertEquals("10086", nextDialedNumber(app));
        say("王五");
        // A name with no match starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        say("张三");
        // 张三 matches both 张三 and 张三丰, so a chooser opens instead of a dial.
        Intent choose = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The names of the matched contacts are the keys of the matchedContact bundle.
        assertEquals(new HashSet<>(Arrays.asList("张三", "张三丰")), choose.getBundleExtra("matchedContact").keySet());
        ContactChooseActivity activity = Robolectric.buildActivity(ContactChooseActivity.class, choose).setup().get();
        ListView rows = activity.findViewById(R.id.lvContactChoose);
        assertEquals(2, rows.getAdapter().getCount());
        // The row order is not fixed, so the 张三丰 row is located by the prefix of its text.
        int position = rows.getAdapter().getItem(0).toString().startsWith("张三丰") ? 0 : 1;
        rows.performItemClick(null, position, position);
        assertEquals("13912345678", nextDialedNumber(app));
        // Picking a contact dials it and closes the chooser.
        assertTrue(activity.isFinishing());
    }
}
