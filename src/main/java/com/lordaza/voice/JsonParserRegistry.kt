/*
 * Runs a JSON object through the registered parsers in the order they were added and returns the
 * first non-null Semanteme.
 */
package com.lordaza.voice

import com.draroren.carassist.bt.voice.Semanteme

import org.json.JSONObject

/**
 * JSON 语义解析器注册中心。
 * 可通过 addParser 注册自定义解析逻辑。
 * 返回 Semanteme 表示已解析，null 表示不匹配（继续尝试下一个）。
 */
object JsonParserRegistry {
    private val parsers: MutableList<(JSONObject) -> Semanteme?> = mutableListOf()

    fun addParser(parser: (JSONObject) -> Semanteme?) {
        parsers.add(parser)
    }

    /**
     * Parsers added earlier take precedence. With no parsers, or none matching, the result is
     * null.
     */
    fun parse(json: JSONObject): Semanteme? {
        for (parser in parsers) {
            val result = parser.invoke(json)
            if (result != null) return result
        }
        return null
    }
}
