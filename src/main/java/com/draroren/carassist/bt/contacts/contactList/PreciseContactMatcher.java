/*
 * Matches contacts whose display name contains the caller text as a plain substring,
 * case-sensitive and without pinyin. For example, caller "张" matches both "张三" and "小张". Invalid
 * input returns null, and no match gives an empty map.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreciseContactMatcher implements IContactMatcher {
    private static final String TAG = "PreciseContactMatcher";

    @Override
    public Map<String, List<String>> getMatchedContacts(String caller, Map<String, List<String>> contactMap) {
        if (TextUtils.isEmpty(caller) || contactMap == null) {
            Log.e(TAG, "[getMatchedContacts] method param is invalid. caller=" + caller + " contactMap=" + contactMap);
            return null;
        }
        Map<String, List<String>> matchedContacts = new HashMap<>();
        // 找出名称中包含caller的联系人，放入matchedContacts集合中
        for (String contactName : contactMap.keySet()) {
            // Substring test on the raw name; an exact name also matches here.
            boolean matched = contactName.contains(caller);
            if (matched) {
                Log.d(TAG, "[getMatchedContacts] caller=" + caller + " name=" + contactName);
                matchedContacts.put(contactName, contactMap.get(contactName));
            }
        }
        return matchedContacts;
    }

    @Override
    public String getMatcherName() {
        return "PreciseContactMatcher";
    }
}
