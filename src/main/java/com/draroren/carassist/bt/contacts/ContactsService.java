package com.draroren.carassist.bt.contacts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.draroren.carassist.bt.contacts.callHistory.CallHistoryUtils;
import com.draroren.carassist.bt.contacts.contactList.ContactListUtil;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ContactsService extends IntentService {
    /**
     * These actions pick the sync to run in onHandleIntent; an intent with any other action does
     * nothing.
     */
    private static final String ACTION_SYNC_CONTACTS = "com.draroren.carassist.bt.contacts.action.SYNC_CONTACTS";
    private static final String ACTION_SYNC_CALL_LOG = "com.draroren.carassist.bt.contacts.action.SYNC_CALL_LOG";

    public ContactsService() {
        super("ContactsService");
    }

    /**
     * Starts this service to sync the contact list. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startContactsSync(Context context) {
        // Both starters only queue work, and IntentService handles each intent in turn on its
        // worker thread, so a second request waits for the first.
        Intent intent = new Intent(context, ContactsService.class);
        intent.setAction(ACTION_SYNC_CONTACTS);
        context.startService(intent);
    }

    /**
     * Starts this service to sync the call log. If the service is already
     * performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startCallLogSync(Context context) {
        Intent intent = new Intent(context, ContactsService.class);
        intent.setAction(ACTION_SYNC_CALL_LOG);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC_CONTACTS.equals(action)) {
                ContactListUtil contactListUtil=ContactListUtil.getInstance(this);
            	contactListUtil.getPhoneList();
            }
            if (ACTION_SYNC_CALL_LOG.equals(action)){
                // The returned list is not kept here; the call only runs the query on the worker
                // thread.
                CallHistoryUtils.getInstance().getCallLog(this);
            }
        }
    }
}
