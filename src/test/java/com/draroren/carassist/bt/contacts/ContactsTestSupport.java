/*
 * Gives the contacts tests a content provider that serves in-memory rows. setUp clears four
 * singleton fields by reflection, empties the rows, registers RowsProvider for the contacts and
 * call-log authorities, and grants the listed permissions. contact and call then append rows,
 * which every later query on those authorities returns. Because the rows sit in a static map,
 * setUp must run at the start of each test, before any rows are added. nextDialedNumber drains
 * started activities until it finds a call intent.
 */
package com.draroren.carassist.bt.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.draroren.carassist.bt.contacts.callHistory.PhoneLocation;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallpadManager;
import com.draroren.carassist.bt.contacts.contactList.ContactListUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Input for the contacts tests: rows in the contacts and call-log providers, granted permissions. */
public final class ContactsTestSupport {
    private ContactsTestSupport() {
    }

    /** Serves the rows given for its authority, with the columns the query asks for. */
    public static class RowsProvider extends ContentProvider {
        /**
         * The map is keyed by authority, and each row maps a column name to its value. It is
         * static and shared across tests, and setUp clears it.
         */
        static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Cursor columns follow the projection; a column the row lacks comes back as null
            // through Map.get.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the authority selects the rows, and selection, arguments and sort order are
            // ignored, so every query on an authority returns all its rows in insertion order.
            List<Map<String, Object>> rows = ROWS.get(uri.getAuthority());
            if (rows != null) {
                for (Map<String, Object> row : rows) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert, delete and update change nothing and return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Fresh state for each test: the singletons of the contacts code keep their first context. */
    public static Application setUp(String... permissions) throws Exception {
        // Each pair is a class and a static field name. set(null, null) works only on static
        // fields, and a misspelt name throws NoSuchFieldException, which fails setUp.
        for (Object[] f : new Object[][]{{ContactListUtil.class, "contactListUtil"}, {CallPadView.class, "instance"},
                {CallpadManager.class, "mInstance"}, {PhoneLocation.class, "mInstance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        RowsProvider.ROWS.clear();
        // One provider class is registered under both authorities; query tells them apart by the
        // authority of the Uri.
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Only the permissions passed in are granted, so a test can leave one out to reach the
        // denied path.
        shadowOf(app).grantPermissions(permissions);
        return app;
    }

    public static void contact(String name, String number) {
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Adding the same name twice makes two separate rows.
        RowsProvider.ROWS.computeIfAbsent(ContactsContract.AUTHORITY, k -> new ArrayList<>()).add(row);
    }

    /** Rows are served in the order given, so give them newest first (the code asks DATE DESC). */
    public static void call(String number, long date, int type, String cachedName) {
        Map<String, Object> row = new HashMap<>();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, date);
        row.put(CallLog.Calls.TYPE, type);
        // cachedName may be null, which stands for a caller who is not a contact.
        row.put(CallLog.Calls.CACHED_NAME, cachedName);
        RowsProvider.ROWS.computeIfAbsent(CallLog.AUTHORITY, k -> new ArrayList<>()).add(row);
    }

    /** The next dial intent the code started, or null. */
    public static String nextDialedNumber(Application app) {
        Intent intent;
        // Each call consumes started activities up to and including the first ACTION_CALL, and the
        // non-call intents it passes are lost.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // For the data tel:13800138000, getSchemeSpecificPart returns 13800138000.
            if (Intent.ACTION_CALL.equals(intent.getAction())) return intent.getData().getSchemeSpecificPart();
        }
        return null;
    }
}
