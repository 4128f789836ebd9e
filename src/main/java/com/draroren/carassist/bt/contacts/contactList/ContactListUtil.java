/*
 * Finds and dials phone contacts, both for the contact list screen and for spoken call requests.
 * getPhoneList reads every phone-number row from the Contacts provider and groups the numbers by
 * display name. It returns the sorted items and also keeps the grouped map that call() later
 * searches. call() either dials a numeric request directly or runs the pinyin and precise matchers
 * over that map. It then dials a single hit, speaks a message when nothing matched, or opens
 * ContactChooseActivity with all candidates. Every dialing path checks CALL_PHONE first and sends
 * a local permission broadcast when it is missing.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.utils.CommonUtils;
import com.draroren.carassist.bt.contacts.utils.PhoneUtils;
import com.draroren.carassist.bt.voice.VoiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactListUtil {
    private final String TAG = "ContactListUtil";
    /**
     * Last list built by getPhoneList, sorted by ContactComparator; it is replaced on every call.
     */
    private List<ContactItem> contactItemList;
    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public static final String NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
    public static final String NUM = ContactsContract.CommonDataKinds.Phone.NUMBER;
    /**
     * Contact name to its numbers, used by call(); it stays an empty map until getPhoneList has
     * run at least once, so call() finds no contacts before that.
     */
    private Map<String, List<String>> mContacts = new HashMap<>();


    /**
     * Process-wide instance; only the first caller's context is used, and it is reduced to the
     * application context so the instance does not keep an Activity alive.
     */
    private static ContactListUtil contactListUtil;
    private Context mContext;

    private ContactListUtil(Context context) {
        mContext = context;
    }

    public static ContactListUtil getInstance(Context context) {
        if (contactListUtil == null) {
            synchronized (ContactListUtil.class) {
                if (contactListUtil == null) {
                    contactListUtil = new ContactListUtil(context.getApplicationContext());
                }
            }
        }
        return contactListUtil;
    }


    /**
     * Queries the provider again on each call instead of reusing contactItemList; synchronized so
     * two refreshes do not interleave while replacing contactItemList and mContacts.
     */
    public synchronized List<ContactItem> getPhoneList() {
        List<ContactInfo> contactInfoList = getContactInfoList();
        contactItemList = convertInfo2Item(contactInfoList);
        Log.i(TAG, "Get " + contactItemList.size() + " contacts");
        return contactItemList;
    }

    /**
     * Merges the results of both matchers by contact name, so a name found by both appears once.
     * Outcomes: a digits-only caller such as "10086" is dialed as is; zero matches speaks a
     * permission or not-found message; one name with one number is dialed; anything else opens the
     * chooser.
     */
    public void call(String caller) {
        Map<String, List<String>> matchedContacts = new HashMap<>();
        IContactMatcher[] contactMatcherArray = {
                new PinyinContactMatcher(),
                new PreciseContactMatcher(),
        };

        // 要直接拨打的号码，仅当caller为纯数字时才有值
        String tel = null;
        // 若传入caller为数字型，直接拨打号码
        if (isMobile(caller)) {
            tel = caller;
        } else {
            // 遍历所有匹配器，获取所有匹配到的联系人列表
            for (IContactMatcher matcher : contactMatcherArray) {
                Log.d(TAG, "execute matcher[" + matcher.getMatcherName() + "] begin");
                // Matchers return null on invalid input, which the check below skips.
                Map<String, List<String>> innerMatchedContacts = matcher.getMatchedContacts(caller, mContacts);
                if (innerMatchedContacts != null) {
                    matchedContacts.putAll(innerMatchedContacts);
                }
                Log.d(TAG, "execute matcher[" + matcher.getMatcherName() + "] finish");
            }
        }

        Log.d(TAG, "[call] caller=" + caller + " isMobile=" + isMobile(caller)
                + " tel=" + tel + " numbersCount=" + (matchedContacts.size() == 0 ? 0 : matchedContacts.size()));

        // 若caller本身是号码，则直接拨打
        if (tel != null) {
            realCallPhone(tel, tel);
        } else if (matchedContacts.size() == 0) {
            // An empty result can also come from a denied READ_CONTACTS, since the provider query
            // then yields nothing; the denied case gets its own spoken message and the permission
            // broadcast.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
                VoiceManager.INSTANCE.tts("没有读取通讯录的权限", null);
                Intent intent = new Intent("ACTION_READ_CONTACTS_PERMISSIONS");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            } else {
                VoiceManager.INSTANCE.tts("没有找到" + caller + "的电话号码", null);
            }
        } else if (matchedContacts.size() == 1) {
            // With exactly one matched name, a contact holding several numbers still needs the
            // chooser, because the code cannot tell which number to use.
            String contactName = matchedContacts.keySet().iterator().next();
            List<String> matchedPhoneList = matchedContacts.get(contactName);
            if (matchedPhoneList.size() == 1) {
                realCallPhone(matchedPhoneList.get(0), contactName);
            } else {
                showContactChooseDialog(matchedContacts, caller);
            }
        } else {
            showContactChooseDialog(matchedContacts, caller);
        }
    }


    /**
     * Dials via PhoneUtils and then clears the call pad's typed digits; without CALL_PHONE it
     * speaks a message and sends the local "ACTION_READ_CONTACTS_PERMISSIONS" broadcast for a
     * receiver in the app.
     */
    public void realCallPhone(String phoneNumber, String contactName) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            PhoneUtils.callPhone(mContext, phoneNumber, contactName);
            CallPadView.getInstance(mContext).clearDialNumber();
        } else {
            VoiceManager.INSTANCE.tts("没有拨打电话的权限", null);
            Intent intent = new Intent("ACTION_READ_CONTACTS_PERMISSIONS");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Same as realCallPhone, except that a non-null listener is passed on to PhoneUtils.callPhone;
     * on that path the call pad digits are not cleared.
     */
    public void realCallPhoneWithCallback(String phoneNumber, String contactName,VoiceManager.OnTtsResultListener listener){
        if(listener==null){
            realCallPhone(phoneNumber,contactName);
        }else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                PhoneUtils.callPhone(mContext, phoneNumber, contactName,listener);
            } else {
                VoiceManager.INSTANCE.tts("没有拨打电话的权限", null);
                Intent intent = new Intent("ACTION_READ_CONTACTS_PERMISSIONS");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

    }

    /**
     * Passes candidates to ContactChooseActivity as a Bundle keyed by contact name, each value an
     * ArrayList of numbers; names whose list is null are left out.
     */
    private void showContactChooseDialog(Map<String, List<String>> contactMap, String caller) {
        if (contactMap == null) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, List<String>> entry : contactMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            ArrayList<String> arrayList = CommonUtils.convertList2ArrayList(entry.getValue());
            bundle.putStringArrayList(entry.getKey(), arrayList);
        }

        Intent intent = new Intent(mContext, ContactChooseActivity.class);

        //将查询的结果放到intent中传递到下个activity
        intent.putExtra("matchedContact", bundle);
        intent.putExtra("caller", caller);
        // Required because mContext is the application context, and starting an Activity from a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Groups provider rows by display name, so separate contacts that share a name merge into one
     * item. Rows without a number are skipped.
     */
    private List<ContactItem> convertInfo2Item(List<ContactInfo> list) {
        // Example: rows (A,111), (A,222), (B,333) become A=[111,222] and B=[333]; insertion order
        // within each name follows the provider's row order.
        HashMap<String, List<String>> hm = new HashMap<>();
        for (ContactInfo info : list) {
            if (info.telPhone == null) continue;
            if (hm.containsKey(info.name)) {
                List<String> phones = hm.get(info.name);
                phones.add(info.telPhone);
            } else {
                List<String> phones = new ArrayList<>();
                phones.add(info.telPhone);
                hm.put(info.name, phones);
            }
        }

        List<ContactItem> contactItemList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : hm.entrySet()) {
            if (entry.getValue().size() == 0) {
                continue;
            }
            ContactItem item = new ContactItem();
            item.contactName = entry.getKey();
            // The item shares the same list object as mContacts, so both views hold the same
            // number lists.
            item.phoneNumberList = entry.getValue();
            contactItemList.add(item);
        }

        // loadContactList is given the same list before sorting, so the comparator can see every
        // item while it compares.
        ContactComparator comparator = new ContactComparator();
        comparator.loadContactList(contactItemList);
        Collections.sort(contactItemList, comparator);
        // Publishes the grouped map only after it is fully built, so call() never sees a
        // half-filled map.
        mContacts = hm;
        return contactItemList;
    }

    /**
     * One provider row per phone number, so a contact with two numbers yields two ContactInfo
     * entries; rows come back ordered by display name.
     */
    private List<ContactInfo> getContactInfoList() {
        List<ContactInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            cursor = contentResolver.query(phoneUri, new String[]{NUM, NAME}, null, null,
                    NAME + " ASC");
            // A null cursor or a missing column throws here; the catch below logs it and returns
            // whatever rows were read so far, possibly none.
            while (cursor.moveToNext()) {
                ContactInfo info = new ContactInfo(cursor.getString(cursor.getColumnIndex(NAME)),
                        cursor.getString(cursor.getColumnIndex(NUM)));
                list.add(info);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            // Closed in finally so the cursor is released even when reading fails partway.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Holder for one provider row; the outer class reads its private fields directly.
     */
    public static class ContactInfo {
        private String name;
        private String telPhone;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTelPhone() {
            return telPhone;
        }

        public void setTelPhone(String telPhone) {
            this.telPhone = telPhone;
        }

        public ContactInfo() {
        }

        public ContactInfo(String name, String telPhone) {
            this.name = name;
            this.telPhone = telPhone;
        }
    }

    /**
     * 判断是否为纯数字号码
     */
    public static boolean isMobile(String mobiles) {

        if (mobiles == null) {
            return false;
        }

        // Whitespace is trimmed before testing, so " 10086 " is true, while "+8610086", "" and
        // null are false.
        mobiles = mobiles.trim();
        if (!TextUtils.isEmpty(mobiles)) {
            Pattern pattern = Pattern.compile("^[0-9]+$");
            Matcher matcher = pattern.matcher(mobiles);
            return matcher.matches();
        } else return false;
    }
}
