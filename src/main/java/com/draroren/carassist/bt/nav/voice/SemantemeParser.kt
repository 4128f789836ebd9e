/*
 * Turns a speech recognizer's JSON result into a Semanteme for the navigation dispatcher, or
 * returns null when the skill and task pair is not recognized. It reads the skill and the
 * semantics request from nlu, the spoken text with spaces removed, and the dialogue reply from
 * dm.nlg, and stores the text and reply as parameters. Each recognized task sets action 8 and a
 * task-specific intent; some tasks check a slot to choose the home or company variant. As a
 * function type, the object can be passed wherever a JSONObject-to-Semanteme parser is expected.
 */
package com.draroren.carassist.bt.nav.voice

import android.text.TextUtils
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.asr.QuavadorAsrEngine
import org.json.JSONObject

object SemantemeParser : (JSONObject) -> Semanteme? {
    override fun invoke(json: JSONObject): Semanteme? {
        val nlu = json.optJSONObject("nlu")
        val skill = nlu?.optString("skill")
        val request = nlu?.optJSONObject("semantics")?.optJSONObject("request")
        // A missing request yields an empty task, which every when block maps to null.
        val task = request?.optString("task") ?: ""
        val text = json.optString("text")?.replace(" ", "")

        val slots = QuavadorAsrEngine.parseSlots(request?.optJSONArray("slots"))
        val chat = json.optJSONObject("dm")?.optString("nlg") ?: ""
        // Action and intent start as -1 (unknown)
        val result = Semanteme(-1, -1)
        // parameters is created here, so the later non-null assertions in the nearby-search branch
        // hold.
        result.parameters = hashMapOf("key_chat" to chat)
        result.parameters?.put("key_text", text)
        if (skill == "打开页面") {
            when (task) {
                "设置家庭地址" -> {
                    result.action = 8
                    result.intent = 104001
                }
                "设置公司地址" -> {
                    result.action = 8
                    result.intent = 104002
                }
                else -> return null
            }
        } else if (skill == "地图") {
            when (task) {
                "回家" -> {
                    result.action = 8
                    result.intent = 20
                }
                "导航去公司" -> {
                    result.action = 8
                    result.intent = 21
                }
                "常用地址" -> {
                    // For example, task 常用地址 with slot 对象 = 家 gives action 8 and intent 104001;
                    // any other slot value returns null.
                    val target = slots["对象"]
                    if (target == "家") {
                        result.action = 8
                        result.intent = 104001
                    } else if (target == "公司") {
                        result.action = 8
                        result.intent = 104002
                    } else {
                        return null
                    }
                }
                "周边搜索" -> {
                    result.action = 8
                    // Reads the raw slots array rather than the parsed map; when the poi目标 slot is
                    // empty, 终点类型 is used as the name.
                    val slots = request?.optJSONArray("slots")
                    var name = QuavadorAsrEngine.findSlotValue(slots, "poi目标")
                    if (TextUtils.isEmpty(name)) {
                        name = QuavadorAsrEngine.findSlotValue(slots, "终点类型")
                    }
                    val input = nlu?.optString("input")
                    val poiType = QuavadorAsrEngine.findSlotValue(slots, "poi类型")
                    val reqType = QuavadorAsrEngine.findSlotValue(slots, "请求类型")
                    val poiDecor = QuavadorAsrEngine.findSlotValue(slots, "poi修饰")
                    result.intent = 81

                    result.parameters!!.put("poiName", name)
                    result.parameters!!.put("poiType", poiType)
                    result.parameters!!.put("requestType", reqType)
                    result.parameters!!.put("poiDecor", poiDecor)
                    result.parameters!!.put("input", input)
                }
                "导航" -> {
                    // Uses the same slot test as 常用地址 but yields 105001 or 105002, so 导航 with 对象 =
                    // 公司 gives 105002.
                    val target = slots["对象"]
                    if (target == "家") {
                        result.action = 8
                        result.intent = 105001
                    } else if (target == "公司") {
                        result.action = 8
                        result.intent = 105002
                    } else {
                        return null
                    }
                }
                else -> return null
            }
        } else {
            return null
        }
        return result
    }

}
