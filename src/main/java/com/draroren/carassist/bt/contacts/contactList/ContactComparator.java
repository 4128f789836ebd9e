package com.draroren.carassist.bt.contacts.contactList;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders contacts A to Z by the pinyin of their names, the order of the list's letter bar; names
 * that do not begin with a letter come after Z.
 */
public class ContactComparator implements Comparator<ContactItem> {
    private final Map<String, String> mSellingMap = new HashMap<>();

    /**
     * Works out the pinyin of every name once, before sorting.
     */
    public void loadContactList(List<ContactItem> list) {
        mSellingMap.clear();
        if (list == null) return;
        for (ContactItem item : list) {
            getSelling(item.contactName);
        }
    }

    private String getSelling(String name) {
        if (name == null) return "";
        String selling = mSellingMap.get(name);
        if (selling == null) {
            selling = CharacterParser.getSelling(name);
            if (selling == null) selling = "";
            mSellingMap.put(name, selling);
        }
        return selling;
    }

    private static boolean startsWithLetter(String s) {
        if (s.isEmpty()) return false;
        char c = Character.toLowerCase(s.charAt(0));
        return c >= 'a' && c <= 'z';
    }

    @Override
    public int compare(ContactItem o1, ContactItem o2) {
        String s1 = getSelling(o1.contactName);
        String s2 = getSelling(o2.contactName);
        boolean l1 = startsWithLetter(s1);
        boolean l2 = startsWithLetter(s2);
        if (l1 != l2) {
            return l1 ? -1 : 1;
        }
        return s1.compareTo(s2);
    }
}
