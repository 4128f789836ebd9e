/*
 * Mutable row model for one call-history entry, copied by the filter before its number is wrapped
 * in highlight markup.
 */
package com.draroren.carassist.bt.contacts.callHistory;

import android.text.Html;

public class CallHistoryItem {
    public String contactName;
    public String phoneNumber;//可能是普通的号码，也可能是带蓝色高亮标记的号码
    public String location;
    public String phoneDateTime;
    public int callType;

    @Override
    public CallHistoryItem clone(){
        CallHistoryItem item=new CallHistoryItem();
        item.contactName=this.contactName;
        item.phoneNumber=this.phoneNumber;
        item.location=this.location;
        item.phoneDateTime=this.phoneDateTime;
        item.callType=this.callType;
        return item;
    }

    /**
     * 获取PhoneNumber的简单文本格式，去除翻译后的格式
     */
    public String getSimplePhoneNumber(){
        // Strips any filter markup and returns the bare number, used for dialing and as the
        // display-name fallback.
        return Html.fromHtml(phoneNumber).toString();
    }
}
