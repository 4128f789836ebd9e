/*
 * Converts a Chinese numeral string to an Int by splitting it recursively at the first occurrence
 * of the largest unit character present, from 万 down to 十, then at 零.
 */
package com.lordaza.utils

object ChineseNumArabicNumUtil {
    fun solve(s: String): Int {
        var index = s.indexOf("万")
        if (index != -1) {
            // The left part is multiplied by the unit and the right part added: 三千零五 splits at 千
            // into 三 (3) and 零五 (0 + 5), giving 3*1000 + 5 = 3005.
            return solve(s.substring(0, index)) * 10000 + solve(s.substring(index + 1))
        }
        index = s.indexOf("千")
        if (index != -1) {
            return solve(s.substring(0, index)) * 1000 + solve(s.substring(index + 1))
        }
        index = s.indexOf("百")
        if (index != -1) {
            return solve(s.substring(0, index)) * 100 + solve(s.substring(index + 1))
        }
        index = s.indexOf("十")
        if (index != -1) {
            val left = solve(s.substring(0, index))
            // A left side that is empty or evaluates to 0 counts as one, so 十二 gives 1*10 + 2 =
            // 12.
            return (if (left == 0) 1 else left) * 10 + solve(s.substring(index + 1))
        }
        index = s.indexOf("零")
        if (index != -1) {
            return solve(s.substring(0, index)) + solve(s.substring(index + 1))
        }
        // Single digit characters map to 1 through 9, and any other string counts as 0.
        return when (s) {
            "一" -> 1
            "二" -> 2
            "三" -> 3
            "四" -> 4
            "五" -> 5
            "六" -> 6
            "七" -> 7
            "八" -> 8
            "九" -> 9
            else -> 0
        }
    }
}
