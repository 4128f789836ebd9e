/*
 * Matches a spoken or typed name against contact names by pinyin, with tolerance for commonly
 * confused sounds. getMatchedContacts first adds an exact name hit. It then converts the caller
 * and each contact name into pinyin arrays with CharacterParser and looks for the caller's array
 * as a contiguous run inside the contact's. Two syllables count as equal when they are identical,
 * or when swapping a final through yuanYinMap or an initial through shengMuMap makes them equal.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinyinContactMatcher implements IContactMatcher {
    private static final String TAG = "PinyinContactMatcher";
    private static final String SEPARATOR = "/";
    /**
     * Final-sound swaps: a syllable ending in a key may match one ending in its value, with the
     * part before it equal.
     */
    private static Map<String, String> yuanYinMap = new HashMap<>();
    /**
     * Initial-sound swaps: a syllable starting with a key may match one starting with its value,
     * with the rest equal; pairs work in both directions only where both keys are listed.
     */
    private static Map<String, String> shengMuMap = new HashMap<>();

    @Override
    public Map<String, List<String>> getMatchedContacts(String caller, Map<String, List<String>> contactMap) {
        if (TextUtils.isEmpty(caller) || contactMap == null) {
            Log.e(TAG, "[getMatchedContacts] method param is invalid. caller=" + caller + " contactMap=" + contactMap);
            return null;
        }
        // Keyed by contact name; putAll below overwrites an exact hit with the same list, so a
        // name is never listed twice.
        Map<String, List<String>> matchedContacts = new HashMap<>();

        // 先判断contactMap集合中有没有跟caller完全相同的一项，若有则直接放入matchedContacts集合中，然后再通过拼音匹配查找联系人
        List<String> numberList = contactMap.get(caller);
        if (numberList != null) {
            matchedContacts.put(caller, numberList);
        }
        // 通过已输入要请求拨打姓名的拼音模糊匹配查找联系人
        Map<String, List<String>> matchedFuzzyContact = searchCallerByFuzzyMatch(caller, contactMap);
        // Null only for invalid input or a null pinyin array for the caller.
        if (matchedFuzzyContact != null) {
            matchedContacts.putAll(matchedFuzzyContact);
        }
        return matchedContacts;
    }

    /**
     * Looser test than the fuzzy search: a contact matches when its whole-name pinyin string
     * contains the caller's pinyin string.
     */
    private Map<String, List<String>> searchCallerByPinyin(String caller, Map<String, List<String>> contactMap) {
        if (TextUtils.isEmpty(caller) || contactMap == null) {
            return null;
        }
        String targetName = CharacterParser.getSelling(caller);
        if (TextUtils.isEmpty(targetName)) {
            return null;
        }
        Map<String, List<String>> matchedContacts = new HashMap<>();
        for (String contactName : contactMap.keySet()) {
            String current = CharacterParser.getSelling(contactName);
            Log.v(TAG, "targetName=" + targetName + " contactName=" + caller + " current=" + current + " name=" + contactName);
            if (current.contains(targetName)) {
                matchedContacts.put(contactName, contactMap.get(contactName));
            }
        }
        return matchedContacts;
    }

    /**
     * 拼音模糊查找
     */
    private Map<String, List<String>> searchCallerByFuzzyMatch(String caller, Map<String, List<String>> contactMap) {
        if (TextUtils.isEmpty(caller) || contactMap == null) {
            return null;
        }
        // Arrays come from CharacterParser.getSelling with SEPARATOR; the comparisons below treat
        // them element by element.
        String[] targetSellingArray = CharacterParser.getSelling(caller, SEPARATOR);
        if (targetSellingArray == null) {
            return null;
        }
        Map<String, List<String>> matchedContacts = new HashMap<>();
        for (String contactName : contactMap.keySet()) {
            // A null array for a contact name is handled by isFuzzyMatch returning false.
            String[] contactNameSellingArray = CharacterParser.getSelling(contactName, SEPARATOR);
            if (isFuzzyMatch(contactNameSellingArray, targetSellingArray)) {
                Log.d(TAG, "[searchCallerByFuzzyMatch] matched name=" + contactName);
                matchedContacts.put(contactName, contactMap.get(contactName));
            }
        }
        return matchedContacts;
    }

    private void printStringArray(String[] strArray, String paramName) {
        StringBuffer sb = new StringBuffer(paramName + "=");
        for (String s : strArray) {
            sb.append(s);
            sb.append(SEPARATOR);
        }
        Log.d(TAG, "[printStringArray]" + sb.toString());
    }

    /**
     * isFuzzyMatch支持的模糊查询功能：
     * 1、f/h声母混淆
     * 2、r/l声母混淆
     * 3、韵母混淆an/ang，eng/en，ing/in
     * 4、n/l声母混淆
     * 5、iang/ian, uang/uan
     */
    static {
        // 韵母混淆对照表
        yuanYinMap.put("ang", "an");
        // Pairs are listed both ways so that either side of the confusion can be the contact's
        // spelling.
        yuanYinMap.put("an", "ang");
        yuanYinMap.put("eng", "en");
        yuanYinMap.put("en", "eng");
        yuanYinMap.put("ing", "in");
        yuanYinMap.put("in", "ing");
        yuanYinMap.put("iang", "ian");
        yuanYinMap.put("ian", "iang");
        yuanYinMap.put("uang", "uan");
        yuanYinMap.put("uan", "uang");
    }

    static {
        // 声母混淆对照表
        shengMuMap.put("ch", "c");
        // Two-letter and one-letter initials overlap, e.g. "ch" and "c"; iteration continues until
        // some key succeeds, so HashMap order does not change the result.
        shengMuMap.put("c", "ch");
        shengMuMap.put("sh", "s");
        shengMuMap.put("s", "sh");
        shengMuMap.put("zh", "z");
        shengMuMap.put("z", "zh");
        shengMuMap.put("k", "g");
        shengMuMap.put("g", "k");
        shengMuMap.put("f", "h");
        shengMuMap.put("h", "f");
        shengMuMap.put("n", "l");
        shengMuMap.put("r", "l");
        shengMuMap.put("l", "r");
    }

    /**
     * 模糊查询是否匹配：目标拼音序列需连续出现在联系人拼音序列中
     */
    private boolean isFuzzyMatch(String[] contactNameSellingArray, String[] targetSellingArray) {
        if (contactNameSellingArray == null || targetSellingArray == null) {
            return false;
        }
        // Tries each start index in the contact array; e.g. contact ["zhang","san","feng"] and
        // target ["san","feng"] fail at 0 and match at 1.
        for (int i = 0; i < contactNameSellingArray.length; i++) {
            boolean matched = true;
            for (int j = 0, index = i; j < targetSellingArray.length; j++, index++) {
                // Running past the contact array's end fails this start index, so a target longer
                // than the remaining syllables cannot match.
                if (index >= contactNameSellingArray.length ||
                        !(contactNameSellingArray[index].equals(targetSellingArray[j])
                                || isYuanYinMatch(contactNameSellingArray[index], targetSellingArray[j])
                                || isShengMuMatch(contactNameSellingArray[index], targetSellingArray[j]))
                ) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: source "zhang", target "zhan": key "ang" gives targetKey "an"; sNoEnd "zh" equals
     * tNoEnd "zh" and target ends with "an", so true.
     */
    private boolean isYuanYinMatch(String source, String target) {
        boolean matched = false;
        for (String s : yuanYinMap.keySet()) {
            if (source.endsWith(s)) {
                String targetKey = yuanYinMap.get(s);
                String sNoEnd = source.substring(0, source.length() - s.length());
                // When target is shorter than targetKey the start index clamps to 0, which keeps
                // substring from throwing; endsWith then fails anyway.
                String tNoEnd = target.substring(0, target.length() < targetKey.length() ? 0 : target.length() - targetKey.length());
                matched = target.endsWith(targetKey) && sNoEnd.equals(tNoEnd);
                if (matched) {
                    Log.d(TAG, "[isYuanYinMatch] left=" + source + " right=" + target);
                    break;
                }
            }
        }
        return matched;
    }

    /**
     * Example: source "shi", target "si": key "sh" gives targetKey "s", and "i" equals "i", so
     * true; key "s" also fits the source but fails because "si" does not start with "sh".
     */
    private boolean isShengMuMatch(String source, String target) {
        boolean matched = false;
        for (String key : shengMuMap.keySet()) {
            if (source.startsWith(key)) {
                String targetKey = shengMuMap.get(key);
                String sNoStart = source.substring(key.length());
                // Index clamped as in isYuanYinMatch so a short target does not throw; startsWith
                // then decides.
                String tNoStart = target.substring(target.length() < targetKey.length() ? 0 : targetKey.length());
                matched = target.startsWith(targetKey) && sNoStart.equals(tNoStart);
                if (matched) {
                    Log.d(TAG, "[isShengMuMatch] left=" + source + " right=" + target);
                    break;
                }
            }
        }
        return matched;
    }

    @Override
    public String getMatcherName() {
        return "PinyinContactMatcher";
    }
}
