/*
 * Plain holder for one call-log row. The map records only the constructor's number-to-name pair,
 * so nameByNumber returns that name for the same number and null otherwise, including for no-arg
 * instances.
 */
package com.draroren.carassist.bt.contacts.callHistory;

import java.util.HashMap;
import java.util.Map;

public class CallLogInfo {

    public String number;
    public long date;
    public int type;
    public String name;

    private Map<String,String> numberName=new HashMap<>();

    public CallLogInfo() {
    }

    public CallLogInfo(String number, long date, int type, String name) {
        this.number = number;
        this.date = date;
        this.type = type;
        this.name = name;
        numberName.put(number,name);
    }

    public String nameByNumber(String phoneNumber){
        return  numberName.get(phoneNumber);
    }
}
