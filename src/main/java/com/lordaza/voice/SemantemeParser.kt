/*
 * Turns a JSON object into a Semanteme by trying the registered parser functions in list order. It
 * returns the first non-null result, or null when no parser matches or none is registered.
 */
package com.lordaza.voice

import com.draroren.carassist.bt.voice.Semanteme
import org.json.JSONObject

object SemantemeParser {
    private val parsers: MutableList<(JSONObject) -> Semanteme?> = mutableListOf()

    fun addParserFilter(parser: (JSONObject) -> Semanteme?) {
        parsers.add(parser)
    }

    fun addFirstParserFilter(parser: (JSONObject) -> Semanteme?) {
        parsers.add(0, parser)
    }

    fun adLastParserFilter(parser: (JSONObject) -> Semanteme?) {
        parsers.add(parsers.size, parser)
    }

    /**
     * Removal matches by function equality, so only the same lambda instance that was added is
     * removed.
     */
    fun removeParserFilter(parser: (JSONObject) -> Semanteme?) {
        parsers.remove(parser)
    }

    fun clearParserFilter() {
        parsers.clear()
    }

    fun parse(json: JSONObject): Semanteme? {
        parsers.forEach {
            val semanteme = it.invoke(json)
            if (semanteme != null) {
                return semanteme
            }
        }
        return null
    }
}
