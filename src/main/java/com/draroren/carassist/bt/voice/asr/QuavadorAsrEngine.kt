/*
 * Wraps an external speech engine as a singleton VoiceListener and turns its events into
 * RecognitionCallback calls. init configures the engine and registers AsrEngineListener. The
 * listener's status callback sets the shared initialized flag, and until it reports status 0,
 * startListening, feedAudio, stopListening and release all return early. Each recognition result
 * reaches the listener as JSON and takes one of three paths: interim text goes to onText, final
 * text goes to onAsrResult, and a semantic result becomes a Semanteme passed to onCommand.
 * Semanteme building tries JsonParserRegistry first and falls back to parseSemanteme, which maps
 * skill names, intent names and slots to numeric codes and parameters.
 */
package com.draroren.carassist.bt.voice.asr

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.lordaza.voice.JsonParserRegistry
import com.lordaza.voice.R
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.command.RecognitionCallback
import com.draroren.carassist.bt.voice.command.VoiceListener
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The object holds one engine, one callback and one set of flags, shared by every caller and by
 * the listener callbacks.
 */
object QuavadorAsrEngine : VoiceListener {

    /**
     * Assigned only in init. navigateTo and setWakeupGrammar read it without checking initialized,
     * so calling them before init throws UninitializedPropertyAccessException.
     */
    private lateinit var engine: com.quavador.c.a.a_2
    /**
     * Every listener event goes through a safe call on this field, so events that arrive before
     * setCallback are dropped without notice.
     */
    private var callback: RecognitionCallback? = null
    /**
     * Becomes true only when the listener reports status 0, and becomes false again in release. It
     * gates init as well as the control methods.
     */
    private var initialized = false
    /**
     * Overwritten by every result with its "sessionId" field, and optString gives an empty string
     * when that field is absent. A failed init also clears it.
     */
    private var sessionId: String? = null

    /**
     * Before a successful init, this reports error -1008 through the callback rather than failing
     * silently as feedAudio does.
     */
    override fun startListening() {
        if(!initialized) {
            callback?.onError(-1008)
            return
        }
        if (!TextUtils.isEmpty(sessionId)) {
        }
        engine.b()

    }

    /**
     * Audio that arrives before the engine has reported a successful init is discarded, not
     * buffered.
     */
    override fun feedAudio(data: ByteArray) {
        if(!initialized) {
            return
        }
        engine.a(data)
    }

    /**
     * Not gated by initialized. The engine only has to be assigned, so this can run between init
     * and the status callback.
     */
    override fun navigateTo(
        latitude: Double,
        longitude: Double,
        address: String,
        city: String,
        date: Long
    ) {
        super.navigateTo(latitude, longitude, address, city, date)
        val json = JSONObject()
        // The formatted time contains one space between date and time. It is stripped, so the date
        // runs straight into the time and offset in the "time" field.
        val remain = TIME_FORMAT.format(Date(date))
        json.put("time", remain.replace(" ", ""))
        // Coordinates are sent as Double.toString text, not as JSON numbers.
        json.put("longitude", longitude.toString())
        json.put("latitude", latitude.toString())
        json.put("address", address)
        json.put("city", city)
        Log.d("Speech-AsrEngine", "Update location:$json")
        engine.a(json)
    }

    /**
     * Contacts are copied into a JSONArray in the set's iteration order. An empty set sends an
     * empty array together with the update flag.
     */
    override fun setWakeupGrammar(update: Boolean, contacts: Set<String>) {
        val array = JSONArray()
        for (contact in contacts) {
            array.put(contact)
        }
        Log.d("Speech-AsrEngine", "update contacts:$update-->$array")
        engine.a(update, array)
    }

    /**
     * Replaces any earlier callback. No method sets it back to null.
     */
    override fun setCallback(listener: RecognitionCallback) {
        this.callback = listener
    }

    override fun stopListening() {
        if(!initialized) {
            return
        }
        engine.c()
    }

    /**
     * Clearing initialized lets a later init run the whole configuration again and register a
     * fresh listener.
     */
    override fun release() {
        if(!initialized) {
            return
        }
        engine.d()
        initialized = false
    }

    /**
     * The guard only stops a repeat call once the listener has reported success. The result of
     * this setup arrives later through AsrEngineListener's status callback, not through a return
     * value.
     */
    override fun init(context: Context) {
        if(initialized) {
            return
        }
        engine = com.quavador.c.a.a_2.a()
        engine.a(true)
        engine.d(true)
        engine.e(true)
        engine.b("vad_aicar_v0.12.bin")
        engine.a(800)
        engine.a("" + context.getString(R.string.asr_engine_param))
        engine.b(false)
        engine.c(true)
        // The listener is registered after all configuration calls, and it is the only way this
        // object learns whether init succeeded.
        engine.a(AsrEngineListener())
    }


    /**
     * Translates engine events into RecognitionCallback calls and updates the shared state of the
     * enclosing object. Because it is nested in an object, it reaches initialized, callback and
     * sessionId without holding a reference.
     */
    class AsrEngineListener : com.quavador.c.b.a_2 {
        // Engine initialisation finished
        override fun a(status: Int) {
            // Status 0 is the only value that enables the engine. Any other value leaves
            // initialized false, so control methods keep returning early.
            Log.d("Speech-AsrEngine", "onInit status:$status")
            if (status == 0) {
                initialized = true
                // These VoiceManager requests run only after a successful init, right after
                // initialized is set.
                VoiceManager.instance.sendLocationRequest()
                VoiceManager.instance.syncContacts()
            }else {
                sessionId = ""
            }
        }

        // Beginning of speech
        override fun b() {
            callback?.onStop()
            Log.d("Speech-AsrEngine", "onBeginningOfSpeech")
        }

        // End of speech
        override fun c() {
            Log.d("Speech-AsrEngine", "onEndOfSpeech")
            callback?.onCancel()
        }

        // Ready for speech
        override fun a() {
            Log.d("Speech-AsrEngine", "onReadyForSpeech")
            callback?.onStart()
        }

        // Audio buffer, not used
        override fun a(bytes: ByteArray?, length: Int) {
        }

        override fun a(error: com.quavador.a_2) {
            Log.e("Speech-AsrEngine", "onError:$error")
            // Code 70904 is reported as onFinish rather than onError. Either way, onProgress(1)
            // follows.
            if(error.a() == 70904) {
                callback?.onFinish()
            }else {
                callback?.onError(error.a())
            }
            callback?.onProgress(1);
        }

        override fun a(result: com.quavador.b_2) {
            // A result whose string form is not valid JSON makes this constructor throw a
            // JSONException inside the callback.
            val resultJSONObject = JSONObject(result.b().toString())
            Log.v("Speech-AsrEngine", "onResults->$resultJSONObject")
            sessionId = resultJSONObject.optString("sessionId")
            // optInt with a default of -1 means a result with no "eof" matches neither the interim
            // check here nor the final check below, and so falls through to semantic handling.
            val oneshot = resultJSONObject.has("var") &&
                resultJSONObject.optInt("eof", -1) == 0
            if (oneshot) {
                val vad = resultJSONObject.optString("var")
                    ?.replace(" ", "")
                // Spaces are removed first, then anything shorter than two characters is dropped.
                // For example, "a b" becomes "ab" and is sent, while " a " becomes "a" and is
                // ignored. The method returns in either case.
                if (!TextUtils.isEmpty(vad) && vad!!.length > 1) {
                    callback?.onText(vad)
                }
                return
            } else {
                if (resultJSONObject.has("text") &&
                    resultJSONObject.optInt("eof", -1) == 1
                ) {
                    val asr = resultJSONObject.optString("text")
                        ?.replace(" ", "")
                    // Same two-character rule as the interim text. A final result is forwarded
                    // with 0 as its second argument and never reaches semantic parsing, even when
                    // it is dropped.
                    if (!TextUtils.isEmpty(asr) && asr!!.length > 1) {
                        callback?.onAsrResult(asr, 0)
                    }
                    return
                }
            }

            val text = resultJSONObject.optString("text")
            val jsonSemantic = resultJSONObject.optJSONObject("")
            // Defaults to false when the nested object or its flag is absent.
            val shouldEndSession = jsonSemantic?.optBoolean("shouldEndSession")?:false
            val last = text?.replace(" ", "")
            // optString never gives null here, so the length test decides alone. Text of zero or
            // one character after removing spaces ends the turn with onFinish and onProgress(1)
            // instead of a command.
            if ((last?.length ?: 0) < 2) {
                callback?.onFinish()
                Log.w("Speech-AsrEngine", "" + last + "")
                callback?.onProgress(1);
            } else {
                // A registered parser takes precedence. parseSemanteme runs only when the registry
                // returns null.
                val semantic: Semanteme = JsonParserRegistry.instance.parse(resultJSONObject)
                    ?: parseSemanteme(resultJSONObject)
                // This overwrites any shouldEndSession value the chosen parser set, using only the
                // flag read above.
                if(shouldEndSession) {
                    semantic.shouldEndSession = 1.toByte()
                }else {
                    semantic.shouldEndSession = 0.toByte()
                }
                callback?.onCommand(semantic)
                callback?.onProgress(0);
            }
        }

        // Audio buffer, not used
        override fun b(bytes: ByteArray?, length: Int) {
        }

        // Volume level, not used
        override fun a(volume: Float) {
        }
    }

    /**
     * Keeps a slot's "value" and "rawvalue" strings side by side, each an empty string when
     * missing.
     */
    data class SlotValue(val value: String, val rawValue: String)

    /**
     * A null array gives an empty map. Slots with the same name collapse so the last one wins, and
     * getJSONObject throws if an element is not an object.
     */
    fun parseSlotValues(slots: JSONArray?): Map<String, SlotValue> {
        val result = HashMap<String, SlotValue>()
        for (index in 0 until (slots?.length() ?: 0)) {
            val item = slots?.getJSONObject(index)
            val name = item?.optString("name", "") ?: ""
            val value = item?.optString("value", "") ?: ""
            val rawValue = item?.optString("rawvalue", "") ?: ""
            result[name] = SlotValue(value = value, rawValue = rawValue)
        }
        return result
    }

    /**
     * Like parseSlotValues but keeps only "value". A repeated name keeps the value of its last
     * slot.
     */
    fun parseSlots(slots: JSONArray?): Map<String, String> {
        val result = HashMap<String, String>()
        for (index in 0 until (slots?.length() ?: 0)) {
            val item = slots?.getJSONObject(index)
            val name = item?.optString("name", "")
            val value = item?.optString("value", "")
            if (name != null && value != null)
                result[name] = value
        }
        return result
    }

    private fun parseSemanteme(resultJSONObject: JSONObject): Semanteme {
        val data = resultJSONObject.optJSONObject("")
        val skill = data?.optString("skill")
        val request = data?.optJSONObject("semantics")?.optJSONObject("request")
        val intent = request?.optString("task") ?: ""
        val result = resultJSONObject.optString("text")
        val orignText = result?.replace(" ", "")
        // Lookups that miss give -1. For example, a skill listed as "天琴本地技能云端版" starts at intent
        // 14, while an unlisted skill starts at -1. Many branches below then replace the intent
        // with a fixed code.
        val semantic = Semanteme(SKILL_INTENTS[skill] ?: -1, INTENT_CODES[intent] ?: -1)
        val answer = (resultJSONObject.optJSONObject("")?.optString("") ?: "").replace("", "")
        // A new map is created here, so parameters is non-null for the rest of this method.
        // key_text holds the recognised text with spaces removed.
        semantic.parameters = hashMapOf("key_chat" to answer)
        semantic.parameters?.put("key_text", orignText)
        Log.d("Speech-AsrEngine", "skill=$skill intent=$intent" + "" + answer)
        when (skill) {
            "在线电话" -> {
                if (intent == "") {
                    val slots = request?.optJSONArray("slots")
                    for (index in 0 until (slots?.length() ?: 0)) {
                        val item = slots?.getJSONObject(index)
                        val name = item?.optString("name", "")
                        val value = item?.optString("value", "")
                        if (name != null && value != null)
                            semantic.parameters?.put(name, value)
                        if (name == "" || name == "") {
                            semantic.parameters?.put("key_call", value)
                        }
                    }
                }
            }

            "地图" -> {
                // Every slot is copied into parameters before the intent-specific handling, so the
                // fixed intent codes below override the INTENT_CODES lookup while the slot entries
                // stay in place.
                val slots = parseSlots(request?.optJSONArray("slots"))
                semantic.parameters?.putAll(slots)
                when (intent) {
                    "继续导航" -> {
                        semantic.intent = 78
                        val action = findSlotValue(request?.optJSONArray("slots"), "")
                        semantic.parameters?.put("key_chat", action)
                    }

                    "回家" -> {
                        semantic.intent = 20
                    }

                    "导航去公司" -> {
                        semantic.intent = 21
                    }

                    "查询路程" -> {
                        val slots = request?.optJSONArray("slots")
                        val action = findSlotValue(slots, "")
                        if (action.equals("")) {
                            semantic.intent = 74
                        } else if (action.equals("")) {
                            semantic.intent = 73
                        }
                    }

                    "周边搜索" -> {
                        Log.d("Speech-AsrEngine", "[nearby] resultJSONObject=$resultJSONObject")
                        val slots = request?.optJSONArray("slots")
                        val poi = findSlotValue(slots, "")
                        val input = data?.optString("input")
                        val userAddress = findSlotValue(slots, "")
                        val requestType = findSlotValue(slots, "")
                        val poiModifiers = findSlotValue(slots, "")
                        // Nearby search always ends with intent 81 and stores the search input
                        // plus four slot values. Any slot that is absent is stored as an empty
                        // string.
                        semantic.intent = 81
                        semantic.parameters!![""] = poi
                        semantic.parameters!![""] = userAddress
                        semantic.parameters!!["requestType"] = requestType
                        semantic.parameters!!["poiDecor"] = poiModifiers
                        semantic.parameters!!["input"] = input
                    }

                    "导航" -> {
                        val slots = request?.optJSONArray("slots")
                        // Each slot is copied under its own name, so a later slot with the same
                        // name replaces an earlier one.
                        for (index in 0 until (slots?.length() ?: 0)) {
                            val item = slots?.getJSONObject(index)
                            val name = item?.optString("name", "")
                            val value = item?.optString("value", "")
                            if (name != null && value != null) {
                                semantic.parameters?.put(name, value)
                            }
                            if (name == "") {
                                semantic.parameters?.put("key_nav_destination", value)
                            }
                        }
                    }

                    "常用地址" -> {
                        val slots = request?.optJSONArray("slots")
                        for (index in 0 until (slots?.length() ?: 0)) {
                            val item = slots?.getJSONObject(index)
                            val name = item?.optString("name", "")
                            val value = item?.optString("value", "")
                            if (name != null && value != null)
                                semantic.parameters?.put(name, value)
                            if (name == "") {
                                if (value == "") {
                                    semantic.intent = 20
                                } else if (value == "") {
                                    semantic.intent = 21
                                }
                            }
                        }
                    }
                }
            }


            "天琴本地技能云端版" -> {
                // Slot names are parsed once here, and the "intent" slot chooses the sub-case
                // below. When nothing matches, the intent from the INTENT_CODES lookup stays.
                val slots = parseSlots(request?.optJSONArray("slots"))
                if (intent == "") {
                    when (slots["intent"]) {
                        "" -> {
                            if(slots[""] != null) {
                                if (slots[""] == "+") {
                                    semantic.intent = 36
                                    semantic.parameters!!["key_chat"] = ""
                                } else if (slots[""] == "-") {
                                    semantic.intent = 37
                                    semantic.parameters!!["key_chat"] = ""
                                }
                            }else {
                                try {
                                    // "max" gives 10439 and "min" gives 10440. Any other value
                                    // goes through toInt: "30" gives 10438 with 30 stored as an
                                    // Int, a missing slot gives 0, and text that is not a number
                                    // throws and sets intent -1.
                                    when(slots[""]) {
                                        "max" -> {
                                            semantic.intent = 10439
                                            if (semantic.parameters == null) {
                                                semantic.parameters = hashMapOf("key_chat" to "")
                                            } else {
                                                semantic.parameters
                                                    ?.put("key_chat", "")
                                            }
                                        }
                                        "min" -> {
                                            semantic.intent = 10440
                                            if (semantic.parameters == null) {
                                                semantic.parameters = hashMapOf("key_chat" to "")
                                            } else {
                                                semantic.parameters
                                                    ?.put("key_chat", "")
                                            }
                                        }
                                        else -> {
                                            val v = slots[""]?.toInt() ?: 0
                                            semantic.intent = 10438
                                            if (semantic.parameters == null) {
                                                semantic.parameters = hashMapOf("VALUE_VOICE_VOLUME_NUMBER" to v)
                                            } else {
                                                semantic.parameters
                                                    ?.put("VALUE_VOICE_VOLUME_NUMBER", v)
                                            }
                                            semantic.parameters!!["key_chat"] = ""
                                        }
                                    }
                                } catch(exception:NumberFormatException) {
                                    semantic.intent = -1
                                }
                            }

                        }

                        "" -> {
                            semantic.intent = 38
                        }

                        "" -> {
                            semantic.intent = 36
                            semantic.parameters!!["key_chat"] = ""
                        }

                        "" -> {
                            semantic.intent = 37
                            semantic.parameters!!["key_chat"] = ""
                        }

                        "" -> {
                            semantic.intent = 39
                        }
                    }
                }
            }

            "播放控制" -> {
                val slots = parseSlots(request?.optJSONArray("slots"))
                // The "intent" slot maps to fixed playback codes. Any other value leaves the
                // intent from the INTENT_CODES lookup.
                when (slots["intent"]) {
                    "播放" -> { semantic.intent = 13 }
                    "上一个" -> { semantic.intent = 10 }
                    "下一个" -> { semantic.intent = 11 }
                    "暂停播放" -> { semantic.intent = 12 }
                    "停止播放" -> { semantic.intent = 14 }
                    "打开单曲循环" -> { semantic.intent = 20180003 }
                    "打开随机播放" -> { semantic.intent = 20180005 }
                    "顺序播放" -> { semantic.intent = 20180004 }
                }
            }

            "星座运势" -> {
                val widget = resultJSONObject.optJSONObject("")?.optJSONObject("widget")
                val horoscope = widget?.optString("subTitle") ?: ""
                // The widget subtitle replaces the key_chat answer set earlier, and becomes an
                // empty string when the widget or subTitle is missing.
                semantic.parameters?.put("key_chat", horoscope.replace("", ""))
            }

            "打开页面" -> {
                when (intent) {
                    "打开通讯录" -> {
                        // Each recognised page sets an action and intent pair. The skill-intro
                        // case instead stores the command's "api" string as key_html_url and keeps
                        // the looked-up codes.
                        semantic.action = 11
                        semantic.intent = 110
                    }

                    "打开地图首页" -> {
                        semantic.action = 8
                        semantic.intent = 62
                    }

                    "打开技能介绍" -> {
                        val cmd = resultJSONObject.optJSONObject("")?.optJSONObject("command")
                        val api = cmd?.optString("api") ?: ""
                        semantic.parameters?.put("key_html_url", api)
                    }

                    "打开通话记录" -> {
                        semantic.action = 11
                        semantic.intent = 115
                    }
                }
            }

            "", "基础闲聊" -> {
                // Only utterances of at most ten characters after removing spaces are examined.
                // Longer text keeps the looked-up codes.
                if (orignText != null && orignText.length <= 10) {
                    if (orignText.contains("") || orignText.contains("")) {
                        if (orignText.contains("")) {
                            semantic.action = 14
                            semantic.intent = 10439
                            if (semantic.parameters == null) {
                                semantic.parameters = hashMapOf("key_chat" to "")
                            } else {
                                semantic.parameters?.put("key_chat", "")
                            }
                        } else if (orignText.contains("")) {
                            semantic.action = 14
                            semantic.intent = 10440
                            if (semantic.parameters == null) {
                                semantic.parameters = hashMapOf("key_chat" to "")
                            } else {
                                semantic.parameters?.put("key_chat", "")
                            }
                        }
                    }
                }
            }

            else -> {
                // For any other skill, the only change is action -20180001 when the nested
                // shouldEndSession flag is true. Otherwise the looked-up codes stand.
                if (resultJSONObject.optJSONObject("")?.optBoolean("shouldEndSession") ?: false) {
                    semantic.action = -20180001
                }
            }

        }
        return semantic
    }

    /**
     * 根据slots里面的name查询与传入字符串相同的项
     *
     * @param slots 插槽数据
     * @param key  需要查询的字符串
     * @return 返回 value 值
     */
    fun findSlotValue(slots: JSONArray?, key: String): String? {
        // An empty string is returned for a null array, an empty key, or a name that is not found.
        // Unlike parseSlots, the first matching slot wins.
        var value: String? = ""
        if (slots == null || TextUtils.isEmpty(key)) {
            return value
        }
        var i = 0
        val N = slots.length()
        while (i < N) {
            val item = slots.getJSONObject(i)
            val hName = item?.optString("name", "")
            val hValue = item?.optString("value", "")
            if (hName.equals(key)) {
                value = hValue
                break
            }
            i++
        }
        return value
    }


    /**
     * Maps a skill name to the starting intent of a Semanteme. mapOf keeps the last value when a
     * key repeats.
     */
    private val SKILL_INTENTS = mapOf(
        "" to 8,
        "" to 11,
        "" to 0,
        "" to 0,
        "" to 0,
        "" to 0,
        "" to 0,
        "" to 0,
        "" to 0,
        "" to 7,
        "天琴本地技能云端版" to 14,
        "" to 10020001,
    )

    /**
     * Maps the request's "task" name to an intent code. parseSemanteme uses -1 for names not
     * listed here.
     */
    private val INTENT_CODES = mapOf(
        "" to 22,
        "" to 24,
        "" to 6,
        "" to 6,
        "" to 6,
        "" to 6,
        "" to 6,
        "" to 6,
        "" to 6,
    )


    /**
     * Used by navigateTo. Z appends the UTC offset of the default time zone in +HHmm form, and
     * Locale.CHINA fixes the digits and symbols used regardless of the device locale.
     */
    private val TIME_FORMAT: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.CHINA)
}
