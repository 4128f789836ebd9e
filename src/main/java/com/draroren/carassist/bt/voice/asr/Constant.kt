/*
 * Holds the phrases used for offline command recognition. Each phrase is a constant named by its
 * Chinese text, whose value is toneless pinyin with single spaces between syllables.
 * WORD_TO_SEMANTEME turns a matched pinyin key into the Semanteme to deliver. Every entry carries
 * its Chinese text under key_text and true under key_by_off_line, so a Semanteme built here always
 * records both the phrase and its offline origin.
 */
package com.draroren.carassist.bt.voice.asr

import com.draroren.carassist.bt.voice.Semanteme

/**
 * Synonyms share the same numbers and differ only in key_text. For example, 增大音量 and 声音大一点 both
 * map to (14, 36, 1, 1), and 上一首 and 上一个 both map to (7, 10, 1, 1). Keys must stay distinct,
 * because mapOf keeps only the last entry for a repeated key. Each of the 22 constants appears
 * here as a key exactly once. A lookup must use the exact pinyin string, spaces included, so
 * adding a phrase needs both a constant and a map entry.
 */
object Constant {
    // 上一首
    const val 上一首 = "shang yi shou"
    // 下一首
    const val 下一首 = "xia yi shou"
    // 上一个
    const val 上一个 = "shang yi ge"
    // 下一个
    const val 下一个 = "xia yi ge"
    // 暂停播放
    const val 暂停播放 = "zan ting bo fang"
    // 继续播放
    const val 继续播放 = "ji xv bo fang"
    // 退出音乐
    const val 退出音乐 = "tui chu yin yue"
    // 白天模式
    const val 白天模式 = "bai tian mo shi"
    // 夜间模式
    const val 夜间模式 = "ye jian mo shi"
    // 继续导航
    const val 继续导航 = "ji xv dao hang"
    // 退出导航
    const val 退出导航 = "tui chu dao hang"
    // 放大地图
    const val 放大地图 = "fang da di tu"
    // 缩小地图
    const val 缩小地图 = "suo xiao di tu"
    // 打开路况
    const val 打开路况 = "da kai lu kuang"
    // 关闭路况
    const val 关闭路况 = "guan bi lu kuang"
    // 车头朝上
    const val 车头朝上 = "che tou chao shang"
    // 高速优先
    const val 高速优先 = "gao su you xian"
    // 躲避拥堵
    const val 躲避拥堵 = "duo bi yong du"
    // 增大音量
    const val 增大音量 = "zeng da yin liang"
    // 声音大一点
    const val 声音大一点 = "sheng yin da yi dian"
    // 减小音量
    const val 减小音量 = "jian xiao yin liang"
    // 声音小一点
    const val 声音小一点 = "sheng yin xiao yi dian"

    // 在这里定义支持的识别词与语义对象的映射关系
    val WORD_TO_SEMANTEME = mapOf(
            增大音量 to Semanteme(14, 36, 1, 1, hashMapOf("key_text" to "增大音量", "key_by_off_line" to true)),
            声音大一点 to Semanteme(14, 36, 1, 1, hashMapOf("key_text" to "声音大一点", "key_by_off_line" to true)),
            减小音量 to Semanteme(14, 37, 1, 1, hashMapOf("key_text" to "减小音量", "key_by_off_line" to true)),
            声音小一点 to Semanteme(14, 37, 1, 1, hashMapOf("key_text" to "声音小一点", "key_by_off_line" to true)),
            上一首 to Semanteme(7, 10, 1, 1, hashMapOf("key_text" to "上一首", "key_by_off_line" to true)),
            下一首 to Semanteme(7, 11, 1, 1, hashMapOf("key_text" to "下一首", "key_by_off_line" to true)),
            上一个 to Semanteme(7, 10, 1, 1, hashMapOf("key_text" to "上一个", "key_by_off_line" to true)),
            下一个 to Semanteme(7, 11, 1, 1, hashMapOf("key_text" to "下一个", "key_by_off_line" to true)),
            暂停播放 to Semanteme(7, 12, 1, 1, hashMapOf("key_text" to "暂停播放", "key_by_off_line" to true)),
            继续播放 to Semanteme(7, 13, 1, 1, hashMapOf("key_text" to "继续播放", "key_by_off_line" to true)),
            白天模式 to Semanteme(8, 67, 1, 1, hashMapOf("key_text" to "白天模式", "key_by_off_line" to true)),
            夜间模式 to Semanteme(8, 68, 1, 1, hashMapOf("key_text" to "夜间模式", "key_by_off_line" to true)),
            继续导航 to Semanteme(8, 78, 1, 1, hashMapOf("key_text" to "继续导航", "key_by_off_line" to true)),
            放大地图 to Semanteme(8, 63, 1, 1, hashMapOf("key_text" to "放大地图", "key_by_off_line" to true)),
            缩小地图 to Semanteme(8, 64, 1, 1, hashMapOf("key_text" to "缩小地图", "key_by_off_line" to true)),
            打开路况 to Semanteme(8, 65, 1, 1, hashMapOf("key_text" to "打开路况", "key_by_off_line" to true)),
            关闭路况 to Semanteme(8, 66, 1, 1, hashMapOf("key_text" to "关闭路况", "key_by_off_line" to true)),
            车头朝上 to Semanteme(8, 79, 1, 1, hashMapOf("key_text" to "车头朝上", "key_by_off_line" to true)),
            高速优先 to Semanteme(8, 90, 1, 1, hashMapOf("key_text" to "高速优先", "key_by_off_line" to true)),
            躲避拥堵 to Semanteme(8, 100, 1, 1, hashMapOf("key_text" to "躲避拥堵", "key_by_off_line" to true)),
            退出音乐 to Semanteme(7, 10040015, 1, 1, hashMapOf("key_text" to "退出音乐", "key_by_off_line" to true)),
            退出导航 to Semanteme(8, 104900, 1, 1, hashMapOf("key_text" to "退出导航", "key_by_off_line" to true))
    )
}
