/*
 * Converts Chinese text to lower-case pinyin through the Pinyin library, either as one
 * run-together string or split into per-syllable pieces.
 */
package com.draroren.carassist.bt.contacts.contactList;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

public class CharacterParser {

    /**
     * 将字符串转换成拼音
     * 
     * @param inputString
     * @return
     */
    public static String getSelling(String inputString) {
        // An empty separator joins the syllables with nothing between them.
        String pinyin = Pinyin.toPinyin(inputString, "");
        if (!TextUtils.isEmpty(pinyin)) return pinyin.toLowerCase();
        return pinyin;
    }

    /**
     * 将字符串转换成拼音数组
     *
     * @param inputString
     * @return
     */
    public static String [] getSelling(String inputString,String splitMark) {
        // A null or empty input or separator returns null rather than an empty array.
        if(TextUtils.isEmpty(inputString) || TextUtils.isEmpty(splitMark))return null;
        String pinyin = Pinyin.toPinyin(inputString, splitMark);
        if (!TextUtils.isEmpty(pinyin)){
            pinyin = pinyin.toLowerCase();
        }
        // String.split reads the mark as a regular expression.
        return pinyin.split(splitMark);
    }
}
