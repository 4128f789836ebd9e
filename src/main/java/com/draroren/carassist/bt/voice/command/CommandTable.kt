/*
 * Maps recognized offline voice phrases to the Semanteme values that stand for them. The phrases
 * cover volume, track, playback, display mode, map and exit commands. Each key is the spoken
 * phrase written as pinyin syllables separated by single spaces. Each value carries the Chinese
 * phrase under "key_text" and has "key_by_off_line" set to true. A caller turns recognized text
 * into a command by looking it up in commands, and text without an exact match yields null.
 */
package com.draroren.carassist.bt.voice.command

import com.draroren.carassist.bt.voice.Semanteme

/**
 * As an object, the table is built once on first access, and the same Semanteme instances are
 * returned on every later lookup.
 */
object CommandTable {
    /**
     * Several wordings share one command: "shang yi shou" and "shang yi ge" both give Semanteme(7,
     * 10, 1) and differ only in key_text, and the next, louder and quieter phrases pair up the
     * same way. Matching needs the exact string, so a phrase spaced differently finds nothing.
     * Every entry uses third argument 1 and depend = 1. All keys are distinct, so mapOf drops
     * none.
     */
    val commands = mapOf(
            /** 音量加减*/
            "zeng da yin liang" to Semanteme(14, 36, 1, depend = 1,
                    others = hashMapOf("key_text" to "增大音量", "key_by_off_line" to true)),
            "sheng yin da yi dian" to Semanteme(14, 36, 1, depend = 1,
                    others = hashMapOf("key_text" to "声音大一点", "key_by_off_line" to true)),

            "jian xiao yin liang" to Semanteme(14, 37, 1, depend = 1,
                    others = hashMapOf("key_text" to "减小音量", "key_by_off_line" to true)),
            "sheng yin xiao yi dian" to Semanteme(14, 37, 1, depend = 1,
                    others = hashMapOf("key_text" to "声音小一点", "key_by_off_line" to true)),

            /** 上曲一曲*/
            "shang yi shou" to Semanteme(7, 10, 1, depend = 1,
                    others = hashMapOf("key_text" to "上一首", "key_by_off_line" to true)),
            "xia yi shou" to Semanteme(7, 11, 1, depend = 1,
                    others = hashMapOf("key_text" to "下一首", "key_by_off_line" to true)),
            "shang yi ge" to Semanteme(7, 10, 1, depend = 1,
                    others = hashMapOf("key_text" to "上一个", "key_by_off_line" to true)),
            "xia yi ge" to Semanteme(7, 11, 1, depend = 1,
                    others = hashMapOf("key_text" to "下一个", "key_by_off_line" to true)),

            /** 播放与暂停*/
            "zan ting bo fang" to Semanteme(7, 12, 1, depend = 1,
                    others = hashMapOf("key_text" to "暂停播放", "key_by_off_line" to true)),
            "ji xv bo fang" to Semanteme(7, 13, 1, depend = 1,
                    others = hashMapOf("key_text" to "继续播放", "key_by_off_line" to true)),

            /** 设置-模式*/
            "bai tian mo shi" to Semanteme(8, 67, 1, depend = 1,
                    others = hashMapOf("key_text" to "白天模式", "key_by_off_line" to true)),
            "ye jian mo shi" to Semanteme(8, 68, 1, depend = 1,
                    others = hashMapOf("key_text" to "夜间模式", "key_by_off_line" to true)),

            /** 设置-导航*/
            "ji xv dao hang" to Semanteme(8, 78, 1, depend = 1,
                    others = hashMapOf("key_text" to "继续导航", "key_by_off_line" to true)),
            "fang da di tu" to Semanteme(8, 63, 1, depend = 1,
                    others = hashMapOf("key_text" to "放大地图", "key_by_off_line" to true)),
            "suo xiao di tu" to Semanteme(8, 64, 1, depend = 1,
                    others = hashMapOf("key_text" to "缩小地图", "key_by_off_line" to true)),
            "da kai lu kuang" to Semanteme(8, 65, 1, depend = 1,
                    others = hashMapOf("key_text" to "打开路况", "key_by_off_line" to true)),
            "guan bi lu kuang" to Semanteme(8, 66, 1, depend = 1,
                    others = hashMapOf("key_text" to "关闭路况", "key_by_off_line" to true)),
            "che tou chao shang" to Semanteme(8, 79, 1, depend = 1,
                    others = hashMapOf("key_text" to "车头朝上", "key_by_off_line" to true)),
            "gao su you xian" to Semanteme(8, 90, 1, depend = 1,
                    others = hashMapOf("key_text" to "高速优先", "key_by_off_line" to true)),
            "duo bi yong du" to Semanteme(8, 100, 1, depend = 1,
                    others = hashMapOf("key_text" to "躲避拥堵", "key_by_off_line" to true)),

            /**退出*/
            "tui chu yin yue" to Semanteme(7, 10040015, 1, depend = 1,
                    others = hashMapOf("key_text" to "退出音乐", "key_by_off_line" to true)),
            "tui chu dao hang" to Semanteme(8, 104900, 1, depend = 1,
                    others = hashMapOf("key_text" to "退出导航", "key_by_off_line" to true))
    )
}
