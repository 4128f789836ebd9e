/*
 * Contract for voice-call name matchers, each returning matching contact names with their numbers.
 */
package com.draroren.carassist.bt.contacts.contactList;

import java.util.List;
import java.util.Map;

public interface IContactMatcher {
    /**
     * 执行匹配器查找跟caller语音指令的联系人的方法
     */
    Map<String, List<String>> getMatchedContacts(String caller, Map<String, List<String>> contactMap);

    /**
     * 获取匹配器名称
     */
    String getMatcherName();
}
