/*
 * One test shows that voice dialling by name finds nothing before a sync, and dials the contact's
 * number after ContactsService handles both sync actions. The service intents are taken from the
 * shadow in start order and handled directly on the test thread, so the test needs no waiting.
 */
package com.draroren.carassist.bt.contacts;

import static com.draroren.carassist.bt.contacts.ContactsTestSupport.call;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.contact;
import static com.draroren.carassist.bt.contacts.ContactsTestSupport.nextDialedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;

import com.draroren.carassist.bt.contacts.contactList.ContactListUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sync service loads the contacts that voice dialling searches, and reads the call log. */
@RunWith(RobolectricTestRunner.class)
public class ContactsServiceTest {

    @Test
    public void syncFillsTheVoiceDiallingContacts() throws Exception {
        Application app = ContactsTestSupport.setUp(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        contact("张三", "13800138000");
        call("13800138000", 1_700_000_000_000L, CallLog.Calls.OUTGOING_TYPE, "张三");
        ContactListUtil.getInstance(app).call("张三");
        // Before any sync, ContactListUtil has no contact to match, so no call intent is started.
        assertNull(nextDialedNumber(app));

        ContactsService.startContactsSync(app);
        ContactsService.startCallLogSync(app);
        // The intents come back in the order they were started, contacts first, then the call log.
        Intent contacts = shadowOf(app).getNextStartedService();
        Intent callLog = shadowOf(app).getNextStartedService();
        assertEquals("com.draroren.carassist.bt.contacts.action.SYNC_CONTACTS", contacts.getAction());
        assertEquals("com.draroren.carassist.bt.contacts.action.SYNC_CALL_LOG", callLog.getAction());
        ContactsService service = Robolectric.buildService(ContactsService.class, contacts).create().get();
        // Calling onHandleIntent directly runs the sync synchronously, so its results are ready on
        // the next line.
        service.onHandleIntent(contacts); // what the service's worker thread runs
        service.onHandleIntent(callLog);

        ContactListUtil.getInstance(app).call("张三");
        assertEquals("13800138000", nextDialedNumber(app));
    }
}
