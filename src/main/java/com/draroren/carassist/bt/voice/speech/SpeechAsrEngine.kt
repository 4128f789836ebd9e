/*
 * Wraps a cloud semantic speech engine behind the Asrable interface. init builds the engine and
 * configures a shared request intent, start opens a session with a fresh random id, write pushes
 * audio bytes and stop cancels. The engine answers through one listener whose callbacks pass
 * speech begin and end, errors, partial and final recognized text to the registered
 * OnAsrResultListener. When a result carries a "dm" block, they also pass a Semanteme: it comes
 * from SemantemeParser first, and only when that returns null does analysis build one by mapping
 * skill and task names and refining codes from slots. Location and contact updates change the
 * shared intent and the engine's vocabulary between sessions.
 */
package com.draroren.carassist.bt.voice.speech

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.quavador.AIError
import com.quavador.AIResult
import com.quavador.export.Vocab
import com.quavador.export.config.AICloudSemanticConfig
import com.quavador.export.engines.AICloudSemanticEngine
import com.quavador.export.intent.AICloudSemanticIntent
import com.quavador.export.itn.Convert
import com.quavador.export.listeners.AIASRListener
import com.quavador.export.listeners.AIUpdateListener
import com.quavador.lite.AIType
import com.quavador.lite.ResourceType
import com.lordaza.voice.R
import com.lordaza.voice.SemantemeParser
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.asr.Asrable
import com.draroren.carassist.bt.voice.asr.OnAsrResultListener
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * As an object, every field below is process-wide state shared by all callers, and the engine
 * calls in start, write and stop run only once init has been confirmed through the onInit
 * callback.
 */
object SpeechAsrEngine : Asrable {
    private const val TAG = "Speech-AsrEngine"
    /**
     * Replaced on each init that gets past the success check; engineCreated records whether an
     * instance exists that must be destroyed first.
     */
    private lateinit var mEngine: AICloudSemanticEngine
    private var onAsrResultListener: OnAsrResultListener? = null
    /**
     * Set only by onInit with status 0 and cleared only by destroy; while true, init returns at
     * once.
     */
    private var initAsrSuccess = false
    private var engineCreated = false
    /**
     * Holds the session id echoed by the latest result, or "" after a failed init; start assigns
     * its own random id to the intent.
     */
    private var sessionId: String? = null
    /**
     * Maps the nlu skill name to a Semanteme action code; several media skills share 0, and
     * analysis falls back to -1 for any skill not listed.
     */
    private val ActionMap: Map<String, Int>
    /**
     * Maps the nlu task name to an intent code; the audio tasks all share 6, and unlisted tasks
     * become -1 in analysis.
     */
    private val IntentMap: Map<String, Int>
    /**
     * One request object reused by every start, so settings from init and the location from
     * updateLocation carry over into each later session.
     */
    private val intent = AICloudSemanticIntent()

    init {
        ActionMap = mapOf(
            "地图" to 8,
            "在线电话" to 11,
            "音乐" to 0,
            "儿歌" to 0,
            "电台" to 0,
            "笑话" to 0,
            "故事" to 0,
            "曲艺" to 0,
            "央广电台" to 0,
            "播放控制" to 7,
            "天琴本地技能云端版" to 14,
            "打开页面" to 10020001
        )
        IntentMap = mapOf(
            "导航" to 22,
            "打电话" to 24,
            "音乐" to 6,
            "网络电台" to 6,
            "儿歌" to 6,
            "故事" to 6,
            "曲艺" to 6,
            "播放直播电台" to 6,
            "笑话" to 6
        )

    }

    /**
     * Success is reported asynchronously in onInit, so until it arrives each call destroys the
     * previous engine and creates a new one. This lets a failed init be retried without leaving
     * two live instances.
     */
    override fun init(context: Context) {
        if (initAsrSuccess) {
            return
        }
        if (engineCreated) {
            mEngine.destroy()
        }
        mEngine = AICloudSemanticEngine.createInstance()
        engineCreated = true
        // Custom feed pairs with write, which hands audio to the engine through feedData.
        val config = AICloudSemanticConfig.Builder()
            .setUseCustomFeed(true)
            .setUseVad(true)
        intent.setUseRealBack(true)
        config.setVadRes("vad/vad_aicar_v0.16.bin")
        intent.pauseTime = 800
        // The wake-up phrase is "你好" followed by the product_name string resource.
        intent.wakeupWords = "你好${context.getString(R.string.product_name)}"
        intent.setEnablePunctuation(false)
        intent.type = AIType.DM
        intent.setEnableNumberConvert(true)
        intent.setEnableRecUppercase(true)
        intent.setEnableVocabsConvert(true)
        intent.setResourceType(ResourceType.AICAR);
        // Engine init is asynchronous; readiness and every later event arrive through this
        // listener.
        mEngine.init(config.build(), object : AIASRListener {
            override fun onInit(status: Int) {
                Log.d(TAG, "onInit status:$status")
                DiagnosisUtils.write(TAG, "onInit status:$status")
                // Status 0 is the only success. Until then, start reports an error while write
                // and stop do nothing.
                if (status == 0) {
                    initAsrSuccess = true
                    // With the engine ready, VoiceManager is asked to start location reporting and
                    // refresh contacts, so the shared intent and contact vocabulary can be filled.
                    VoiceManager.startLocationAndReport()
                    VoiceManager.updateContacts()
                } else {
                    // On failure initAsrSuccess stays false, so a later init call rebuilds the
                    // engine and tries again.
                    sessionId = ""
                }
            }

            override fun onBeginningOfSpeech() {
                onAsrResultListener?.onSpeechBegin()
                Log.d(TAG, "onBeginningOfSpeech")
            }

            override fun onEndOfSpeech() {
                Log.d(TAG, "onEndOfSpeech")
                onAsrResultListener?.onAsrEnd()
            }

            override fun onRmsChanged(rmsdB: Float) {

            }

            override fun onError(error: AIError) {
                Log.e(TAG, "onError:$error")
                // One error id goes to onAsrNoSound and every other to onAsrError with its id. In
                // both cases onAsrExit(1) follows, so the listener always sees the session close
                // after an error.
                if (error.errId == 70904) {
                    onAsrResultListener?.onAsrNoSound()
                } else {
                    onAsrResultListener?.onAsrError(error.errId)
                }
                onAsrResultListener?.onAsrExit(1)
            }

            override fun onResults(result: AIResult) {
                // sessionId is overwritten on every result, partial or final, and becomes "" when
                // the field is absent because optString returns "".
                val resultJSONObject = JSONObject(result.resultObject.toString())
                Log.v(TAG, "onResults->$resultJSONObject")
                sessionId = resultJSONObject.optString("sessionId")
                // The final text is nlu.input with all spaces removed, and it is forwarded only if
                // more than one character remains. For example, "打 开" becomes "打开" (length 2) and
                // is sent, while a single character is dropped.
                if (result.isLast) {
                    val nlu = resultJSONObject.optJSONObject("nlu")
                    val input = nlu?.optString("input")?.replace(" ", "")
                    if (!TextUtils.isEmpty(input)) {
                        input?.run {
                            if (length > 1) {
                                onAsrResultListener?.onAsrResult(this, 0)
                            }
                        }
                    }
                } else {
                    // Partial text comes from the "var" field and follows the same rule: spaces
                    // are stripped and it is sent only when longer than one character.
                    val result = resultJSONObject.optString("var")?.replace(" ", "")
                    if (!TextUtils.isEmpty(result)) {
                        result?.run {
                            if (length > 1) {
                                onAsrResultListener?.onAsrMiddleResult(this)
                            }
                        }
                    }
                }
                // Only results with a "dm" block produce a Semanteme. onNluResult is called before
                // onAsrExit(0), so the listener has the meaning before it learns the session
                // ended. Results without dm never trigger an exit from this callback.
                if (resultJSONObject.has("dm")) {
                    val dm = resultJSONObject.optJSONObject("dm")
                    // shouldEndSession is copied as 1 or 0 onto whichever Semanteme is produced,
                    // overriding any value analysis set.
                    val isEndSession = dm?.optBoolean("shouldEndSession") == true
                    val pasered = SemantemeParser.parse(resultJSONObject)
                    val semanteme = pasered ?: analysis(resultJSONObject)
                    if (isEndSession) {
                        semanteme.shouldEndSession = 1
                    } else {
                        semanteme.shouldEndSession = 0
                    }
                    onAsrResultListener?.onNluResult(semanteme)
                    onAsrResultListener?.onAsrExit(0)
                }

            }

            override fun onResultDataReceived(buffer: ByteArray?, size: Int, wakeupType: Int) {

            }

            override fun onReadyForSpeech() {
                Log.d(TAG, "onReadyForSpeech")
                onAsrResultListener?.onAsrReady()
            }

            override fun onRawDataReceived(buffer: ByteArray?, size: Int) {

            }
        })
    }

    /**
     * 语义解析
     */
    private fun analysis(resultJSONObject: JSONObject): Semanteme {
        // Starts from codes looked up in ActionMap and IntentMap, defaulting to -1. Every result
        // gets key_chat set to the dm nlg text and key_text set to the space-stripped input; the
        // skill branches below then override codes or parameters. For example, skill "地图" with
        // task "导航" starts as Semanteme(8, 22).
        var nlu = resultJSONObject.optJSONObject("nlu")
        val skill = nlu?.optString("skill")
        val semantics = nlu?.optJSONObject("semantics")
        val request = semantics?.optJSONObject("request")
        val intent = request?.optString("task") ?: ""
        val inputs = nlu?.optString("input")?.replace(" ", "")
        val semanteme = Semanteme(ActionMap[skill] ?: -1, IntentMap[intent] ?: -1)
        val dm = resultJSONObject.optJSONObject("dm")
        val nlg = dm?.optString("nlg") ?: ""
        // All "<br>" tags are removed, so the chat text is one plain run.
        var tipMessage = nlg.replace("<br>", "")
        var slots: JSONArray? = null
        var slotName: String? = null
        var slotValue: String? = null
        val parameters = HashMap<String, Any?>()
        parameters["key_chat"] = tipMessage
        semanteme.parameters = parameters
        semanteme.parameters?.put("key_text", inputs)
        Log.d(TAG, "skill=$skill intent=$intent nlg=$tipMessage")
        // Each listed skill returns from inside its branch, so the shouldEndSession check at the
        // end applies only to unlisted skills.
        when (skill) {
            "天琴本地技能云端版" -> {
                // Slots are flattened into a name-to-value map, and its "intent" slot picks the
                // vehicle-control command.
                slots = request?.optJSONArray("slots")
                val map = slotToMap(slots)
                when (intent) {
                    "车机控制" -> {
                        // This local intent shadows the task name; it holds the slot value that
                        // selects the volume command.
                        val intent = map["intent"]
                        if (intent != null) {
                            when (intent) {
                                "增大音量" -> {
                                    semanteme.intent = 36
                                    // Empties the nlg text stored under key_chat.
                                    semanteme.parameters!!["key_chat"] = ""//返回空
                                }
                                "打开声音" -> {
                                    semanteme.intent = 39
                                }
                                "减小音量" -> {
                                    semanteme.intent = 37
                                    semanteme.parameters!!["key_chat"] = ""//返回空
                                }
                                "关闭声音" -> {
                                    semanteme.intent = 38
                                }
                                "音量调节" -> {
                                    // A relative slot of "+" maps to 36 and "-" maps to 37; any
                                    // other value leaves the intent at its lookup default.
                                    if (map["相对音量"] != null) {
                                        if (map["相对音量"] == "+") {
                                            semanteme.intent = 36
                                            semanteme.parameters!!["key_chat"] = ""//返回空
                                        } else if (map["相对音量"] == "-") {
                                            semanteme.intent = 37
                                            semanteme.parameters!!["key_chat"] = ""//返回空
                                        }
                                    } else {
                                        // For an absolute volume, "max" maps to 10439 and "min" to
                                        // 10440. Any other value is parsed as an integer and
                                        // mapped to 10438, with the number stored under
                                        // VALUE_VOICE_VOLUME_NUMBER, and a missing slot gives 0.
                                        // For example, "30" gives 10438 with 30, while "三十" throws
                                        // NumberFormatException and sets the intent to -1.
                                        try {
                                            val rawVolume = map["绝对音量"]
                                            val volume: Int
                                            if (rawVolume == "max") {
                                                semanteme.intent = 10439
                                                if (semanteme.parameters == null) {
                                                    val parameters = HashMap<String, Any?>()
                                                    parameters["key_chat"] = ""
                                                    semanteme.parameters = parameters
                                                } else {
                                                    semanteme.parameters?.put("key_chat", "")
                                                }
                                            } else if (rawVolume == "min") {
                                                semanteme.intent = 10440
                                                if (semanteme.parameters == null) {
                                                    val parameters = HashMap<String, Any?>()
                                                    parameters["key_chat"] = ""
                                                    semanteme.parameters = parameters
                                                } else {
                                                    semanteme.parameters?.put("key_chat", "")
                                                }
                                            } else {
                                                volume = if (rawVolume != null) Integer.parseInt(rawVolume) else 0
                                                semanteme.intent = 10438
                                                if (semanteme.parameters == null) {
                                                    val parameters = HashMap<String, Any?>()
                                                    parameters["VALUE_VOICE_VOLUME_NUMBER"] = volume
                                                    semanteme.parameters = parameters
                                                } else {
                                                    semanteme.parameters?.put("VALUE_VOICE_VOLUME_NUMBER", volume)
                                                }
                                                semanteme.parameters!!["key_chat"] = ""
                                            }
                                        } catch (e: NumberFormatException) {
                                            semanteme.intent = -1
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return semanteme
            }
            "", "基础闲聊" -> {
                // Short chat inputs of at most 10 characters that mention 声音 or 音量 become the same
                // max or min volume commands, with action 14. For example, "声音开到最大" (6 chars)
                // becomes action 14 with intent 10439. 最大 is checked before 最小, and other inputs
                // keep the lookup codes.
                if (inputs != null && inputs.length <= 10) {
                    if (inputs.contains("声音") || inputs.contains("音量")) {
                        if (inputs.contains("最大")) {
                            semanteme.action = 14
                            semanteme.intent = 10439
                            if (semanteme.parameters == null) {
                                val parameters = HashMap<String, Any?>()
                                parameters["key_chat"] = ""
                                semanteme.parameters = parameters
                            } else {
                                semanteme.parameters?.put("key_chat", "")
                            }
                        } else if (inputs.contains("最小")) {
                            semanteme.action = 14
                            semanteme.intent = 10440
                            if (semanteme.parameters == null) {
                                val parameters = HashMap<String, Any?>()
                                parameters["key_chat"] = ""
                                semanteme.parameters = parameters
                            } else {
                                semanteme.parameters?.put("key_chat", "")
                            }
                        }
                    }
                }
                return semanteme
            }
            "地图" -> {
                // Every slot is copied into parameters by name before the task switch, so every
                // map task can read slot values directly.
                slots = request?.optJSONArray("slots")
                val tempMap = slotToMap(slots)
                semanteme.parameters?.putAll(tempMap)
                when (intent) {
                    "回家" -> {
                        semanteme.intent = 20
                    }
                    "导航" -> {
                        // Besides copying each slot, the destination slot 终点名称 is duplicated under
                        // key_nav_destination.
                        slots = request?.optJSONArray("slots")
                        val count = slots?.length() ?: 0
                        for (i in 0 until count) {
                            val jsonObject = slots?.getJSONObject(i)
                            slotName = jsonObject?.optString("name", "")
                            slotValue = jsonObject?.optString("value", "")
                            if (slotName != null && slotValue != null) {
                                semanteme.parameters?.put(slotName, slotValue)
                            }
                            if (slotName == "终点名称") {
                                semanteme.parameters?.put("key_nav_destination", slotValue)
                            }
                        }
                    }
                    "周边搜索" -> {
                        // Missing slots come back as "" from getValueFromJsonArray. The input
                        // stored here keeps its spaces, unlike key_text.
                        Log.d(TAG, "[nearby] resultJSONObject=$resultJSONObject")
                        slots = request?.optJSONArray("slots")
                        val poiName = getValueFromJsonArray(slots, "poi目标")
                        val inputz = nlu?.optString("input")
                        val poiType = getValueFromJsonArray(slots, "poi类型")
                        val poiRequestType = getValueFromJsonArray(slots, "请求类型")
                        val poiDecor = getValueFromJsonArray(slots, "poi修饰")
                        semanteme.intent = 81
                        semanteme.parameters!!["poiName"] = poiName
                        semanteme.parameters!!["poiType"] = poiType
                        semanteme.parameters!!["requestType"] = poiRequestType
                        semanteme.parameters!!["poiDecor"] = poiDecor
                        semanteme.parameters!!["input"] = inputz
                    }
                    "常用地址" -> {
                        // A 终点名称 of 家 gives intent 20 and 公司 gives 21; any other value keeps the
                        // lookup intent, which is -1 because 常用地址 is not in IntentMap.
                        slots = request?.optJSONArray("slots")
                        val count = slots?.length() ?: 0
                        for (i in 0 until count) {
                            val jsonObject = slots?.getJSONObject(i)
                            slotName = jsonObject?.optString("name", "")
                            slotValue = jsonObject?.optString("value", "")
                            if (slotName != null && slotValue != null) {
                                semanteme.parameters?.put(slotName, slotValue)
                            }
                            if (slotName == "终点名称") {
                                if (slotValue == "家") {
                                    semanteme.intent = 20
                                } else if (slotValue == "公司") {
                                    semanteme.intent = 21
                                }
                            }
                        }
                    }
                    "查询路程" -> {
                        // The __tgt__ slot selects 74 for 剩余时间 and 73 for 剩余距离; other values keep
                        // the lookup intent.
                        slots = request?.optJSONArray("slots")
                        slotName = getValueFromJsonArray(slots, "__tgt__")
                        if (slotName == "剩余时间") {
                            semanteme.intent = 74
                        } else if (slotName == "剩余距离") {
                            semanteme.intent = 73
                        }
                    }
                    "继续导航" -> {
                        semanteme.intent = 78
                        // A slot named key_chat replaces the nlg text, and when that slot is
                        // absent key_chat becomes "".
                        slotName = getValueFromJsonArray(request?.optJSONArray("slots"), "key_chat")
                        semanteme.parameters?.put("key_chat", slotName)
                    }
                    "导航去公司" -> {
                        semanteme.intent = 21
                    }
                    else -> {

                    }
                }
                return semanteme
            }
            "在线电话" -> {
                // Only the 打电话 task copies slots. A 号码 or 任意文本 slot becomes key_call, and if both
                // are present the later one in the array wins.
                if (intent == "打电话") {
                    slots = request?.optJSONArray("slots")
                    val count = slots?.length() ?: 0
                    for (i in 0 until count) {
                        val jsonObject = slots?.getJSONObject(i)
                        slotName = jsonObject?.optString("name", "")
                        slotValue = jsonObject?.optString("value", "")
                        if (slotName != null && slotValue != null) {
                            semanteme.parameters?.put(slotName, slotValue)
                        }
                        if (slotName == "号码" || slotName == "任意文本") {
                            semanteme.parameters?.put("key_call", slotValue)
                        }
                    }
                }
                return semanteme
            }
            "打开页面" -> {
                // This skill's ActionMap code is 10020001, so the contacts, map home and call log
                // pages set action and intent explicitly. The skill-introduction page instead
                // passes dm.command.api as key_html_url and keeps the lookup codes.
                when (intent) {
                    "打开通讯录" -> {
                        semanteme.action = 11
                        semanteme.intent = 110
                    }
                    "打开地图首页" -> {
                        semanteme.action = 8
                        semanteme.intent = 62
                    }
                    "打开技能介绍" -> {
                        val command = dm?.optJSONObject("command")
                        var api = command?.optString("api") ?: ""
                        semanteme.parameters?.put("key_html_url", api)
                    }
                    "打开通话记录" -> {
                        semanteme.action = 11
                        semanteme.intent = 115
                    }
                }
                return semanteme
            }
            "播放控制" -> {
                // 生成语义
                val controlIntent = slotToMap(request?.optJSONArray("slots"))["intent"]
                if (controlIntent != null) {
                    when (controlIntent) {
                        "播放" -> semanteme.intent = 13
                        "上一个" -> semanteme.intent = 10
                        "下一个" -> semanteme.intent = 11
                        "停止播放" -> semanteme.intent = 14
                        "打开单曲循环" -> semanteme.intent = 20180003
                        "暂停播放" -> semanteme.intent = 12
                        "顺序播放" -> semanteme.intent = 20180004
                        "打开随机播放" -> semanteme.intent = 20180005
                    }
                }
                return semanteme
            }
            "星座运势" -> {
                // 星座运势 is not in ActionMap, so the action stays -1. key_chat is replaced by the
                // widget subtitle with "<br>" turned into "。", or by "" when there is no widget.
                val subTitle = dm?.optJSONObject("widget")?.optString("subTitle")
                val chat = (subTitle ?: "").replace("<br>", "。")
                semanteme.parameters?.put("key_chat", chat)
                return semanteme
            }
        }
        //交互结束
        if (dm?.optBoolean("shouldEndSession") == true) {
            semanteme.action = -20180001
        }
        return semanteme

    }

    /**
     * Returns the value of the first slot whose name equals key exactly, with case significant. It
     * returns "" for a null array, an empty key or no match, and never returns null on these
     * paths.
     */
    fun getValueFromJsonArray(jsonArray: JSONArray?, key: String): String? {
        if (jsonArray == null || TextUtils.isEmpty(key))
            return ""
        val count = jsonArray.length()
        for (i in 0 until count) {
            val jsonObject = jsonArray.getJSONObject(i)
            val slotName = jsonObject?.optString("name", "")
            val slotValue = jsonObject?.optString("value", "")
            if (slotName.equals(key, ignoreCase = false)) {
                return slotValue
            }
        }
        return ""
    }

    /**
     * Empty or null input gives an empty map. When names repeat, the later slot overwrites the
     * earlier one, and a slot without a name is stored under "".
     */
    fun slotToMap(slotsJSONArray: JSONArray?): MutableMap<String, String> {
        val map = HashMap<String, String>()
        val count = slotsJSONArray?.length() ?: 0
        for (i in 0 until count) {
            val jsonObject = slotsJSONArray?.getJSONObject(i)
            val name = jsonObject?.optString("name", "")
            val value = jsonObject?.optString("value", "")
            if (name != null && value != null) {
                map[name] = value
            }
        }
        return map
    }

    /**
     * Holds a slot's normalized value next to its "rawvalue" text.
     */
    data class SlotValue(var value: String, var rawValue: String)

    /**
     * Works like slotToMap but keeps both value and rawvalue, with missing fields as "". Duplicate
     * names keep the last slot.
     */
    fun slotToMapClass(slotsJSONArray: JSONArray?): Map<String, SlotValue> {
        val map = HashMap<String, SlotValue>()
        val count = slotsJSONArray?.length() ?: 0
        for (i in 0 until count) {
            val jsonObject = slotsJSONArray?.getJSONObject(i)
            val name = jsonObject?.optString("name", "") ?: ""
            val value = jsonObject?.optString("value", "") ?: ""
            val rawValue = jsonObject?.optString("rawvalue", "") ?: ""
            val slotValue = SlotValue(value, rawValue)
            map[name] = slotValue
        }
        return map
    }

    override fun setOnAsrResultListener(onAsrResultListener: OnAsrResultListener) {
        this.onAsrResultListener = onAsrResultListener
    }

    /**
     * Before a confirmed init, the listener receives error -1008 and no session starts. Otherwise
     * each session gets a new random UUID on the shared intent.
     */
    override fun start() {
        if (!initAsrSuccess) {
            onAsrResultListener?.onAsrError(-1008)
            return
        }
        if (TextUtils.isEmpty(sessionId)) {

        }
        intent.setSessionId(UUID.randomUUID().toString())
        mEngine.start(intent)
    }

    /**
     * Audio arriving before a confirmed init is dropped without any callback.
     */
    override fun write(data: ByteArray) {
        if (!initAsrSuccess) {
            return
        }
        mEngine.feedData(data)
    }

    /**
     * The Z pattern appends a numeric zone offset such as +0800, and updateLocation turns the
     * space into "T".
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.CHINA)

    override fun updateLocation(latitude: Double, longitude: Double, address: String, city: String, time: Long) {
        super.updateLocation(latitude, longitude, address, city, time)
        val location = JSONObject()
        // Replacing the space turns the formatted time into the "yyyy-MM-ddTHH:mm:ss+hhmm" shape;
        // the coordinates are sent as strings.
        location.put("time", sdf.format(Date(time)).replace(" ", "T"))
        location.put("longitude", longitude.toString())
        location.put("latitude", latitude.toString())
        location.put("address", address)
        location.put("city", city)
        Log.d(TAG, "Update location:$location")
        // Later requests carry the location, so the cloud answers nearby questions for it.
        intent.setLocation(location)
    }

    override fun updateContacts(add: Boolean, contacts: Set<String>) {
        Convert.getInstance().advanced.addSkillId("2018")
        // ACTION_CLEAR_AND_INSERT replaces the whole "sys.联系人" list with the names given. The add
        // flag only appears in the log, so callers must pass the complete contact set every time.
        var vocab = Vocab.Builder()
            .setAction("ACTION_CLEAR_AND_INSERT")
            .setName("sys.联系人")
            .setUseSegment(true)
        for (name in contacts) {
            vocab.addContent(name)
        }
        Log.d(TAG, "update contacts:$add-->$contacts")
        // The upload is asynchronous, and its outcome is only logged.
        mEngine.updateVocabs(object : AIUpdateListener {
            override fun success() {
                Log.i(TAG, "update contacts success")

            }

            override fun failed() {
                Log.e(TAG, "update contacts failed")
            }

        }, vocab.build())
    }

    /**
     * Cancels the current session and does nothing before a confirmed init.
     */
    override fun stop() {
        if (!initAsrSuccess) {
            return
        }
        mEngine.cancel()
    }

    /**
     * Clearing both flags makes the next init build a fresh engine and wait for a new onInit.
     */
    override fun destroy() {
        if (!engineCreated) {
            return
        }
        mEngine.destroy()
        engineCreated = false
        initAsrSuccess = false
    }
}
