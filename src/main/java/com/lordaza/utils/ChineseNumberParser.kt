/*
 * Converts a Chinese numeral string to an Int by recursion: it splits on the first unit character,
 * checking 万, 千, 百 and 十 in that order, multiplies the left part by that unit and adds the parsed
 * right part. Empty or unrecognized text parses to 0.
 */
package com.lordaza.utils

object ChineseNumberParser {

    fun parse(s: String): Int {
        // 1. 万
        val wanIndex = s.indexOf("万")
        if (wanIndex != -1) {
            val high = parse(s.substring(0, wanIndex))
            val low = parse(s.substring(wanIndex + 1))
            // For example, "三万二千" gives 3 × 10000 + parse("二千") = 32000.
            return high * 10000 + low
        }
        // 2. 千
        val qianIndex = s.indexOf("千")
        if (qianIndex != -1) {
            val high = parse(s.substring(0, qianIndex))
            val low = parse(s.substring(qianIndex + 1))
            return high * 1000 + low
        }
        // 3. 百
        val baiIndex = s.indexOf("百")
        if (baiIndex != -1) {
            val high = parse(s.substring(0, baiIndex))
            val low = parse(s.substring(baiIndex + 1))
            return high * 100 + low
        }
        // 4. 十
        val shiIndex = s.indexOf("十")
        if (shiIndex != -1) {
            // 处理"十"、"十几"或"几十"场景
            val high = parse(s.substring(0, shiIndex)).let { if (it == 0) 1 else it }
            val low = parse(s.substring(shiIndex + 1))
            return high * 10 + low
        }
        // 5. 零
        val lingIndex = s.indexOf("零")
        if (lingIndex != -1) {
            val high = parse(s.substring(0, lingIndex))
            val low = parse(s.substring(lingIndex + 1))
            // Zero only marks a gap. "一百零五" reaches this point as "零五", so 0 + 5 = 5, giving 105
            // overall.
            return high + low
        }
        // 6. 个位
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
