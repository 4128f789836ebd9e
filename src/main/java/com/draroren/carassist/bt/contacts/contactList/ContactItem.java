package com.draroren.carassist.bt.contacts.contactList;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the list: a display name and its numbers.
 */
public class ContactItem {
    public String contactName;
    public List<String> phoneNumberList;

    /**
     * Copies the name and a new list of the numbers, so the copy's numbers can be changed without
     * touching this item.
     */
    @Override
    public ContactItem clone() {
        ContactItem item = new ContactItem();
        item.contactName = this.contactName;
        item.phoneNumberList = this.phoneNumberList == null ? null : new ArrayList<>(this.phoneNumberList);
        return item;
    }

    /**
     * The first number, or null when the contact has none.
     */
    public String getFistPhoneNumber() {
        if (phoneNumberList == null || phoneNumberList.isEmpty()) {
            return null;
        }
        return phoneNumberList.get(0);
    }
}
