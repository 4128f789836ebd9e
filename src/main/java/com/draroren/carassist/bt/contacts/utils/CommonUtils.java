package com.draroren.carassist.bt.contacts.utils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtils {
    /**
     * A new ArrayList with the same elements; null gives null.
     */
    public static <T> ArrayList<T> convertList2ArrayList(List<T> list) {
        if (list == null) return null;
        return new ArrayList<>(list);
    }
}
