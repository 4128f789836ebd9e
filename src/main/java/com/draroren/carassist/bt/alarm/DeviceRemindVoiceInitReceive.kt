/*
 * Turns speech-understanding results about reminders into Bluetooth alarm commands for a connected
 * device. When the module-init broadcast arrives, it registers two global callbacks: a parser
 * filter that maps the reminder skill's JSON into a Semanteme, and an action filter that executes
 * that Semanteme. The two filters share a contract: action code 300000, intent codes 300001
 * (create), 300002 (delete) and 300003 (query), and string parameter keys such as remind_key_date.
 * Parameters are written by the parser filter and read by the action filter, which can overwrite
 * key_chat with a spoken refusal.
 */
package com.draroren.carassist.bt.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.lordaza.voice.ConversationAction
import com.lordaza.voice.SemantemeParser
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine

import red.quiet.remind.RemindDatabaseManager

class DeviceRemindVoiceInitReceive : BroadcastReceiver() {
    companion object {
        /**
         * Log tag for the create and delete traces below.
         */
        const val TAG = "DeviceRemindInitReceive"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Runs before the action check, so the remind database is initialized for every broadcast
        // this receiver gets, including actions it otherwise ignores.
        RemindDatabaseManager.init(context.applicationContext)
        when (intent.action) {
            "com.draroren.module.INIT" -> {
                // The filter returns a Semanteme for the reminder skill and null for anything
                // else, including input that has no nlu object, since skill is then null.
                SemantemeParser.addParserFilter {
                    val nlu = it.optJSONObject("nlu")
                    val skill = nlu?.optString("skill")
                    val slots =
                        nlu?.optJSONObject("semantics")?.optJSONObject("request")
                    // Spaces are stripped, so an input of "明天 八点" is stored as "明天八点".
                    val input = nlu?.optString("input")?.replace(" ", "")

                    // Action 300000 is what the action filter checks first, and intent -1 stays
                    // only if a branch below never sets it.
                    val semanteme = Semanteme(300000, -1)
                    // key_chat starts as the dialog reply from dm.nlg, or empty when that is
                    // absent; the action filter replaces it when it rejects a request.
                    semanteme.parameters = hashMapOf("key_chat" to (it.optJSONObject("dm")?.optString("nlg")
                        ?: ""))
                    semanteme.parameters?.put("key_text", input)
                    when (skill) {
                        "提醒" -> {
                            //槽位列表 事件 节日节气 日期 时间
                            val slotMap = SpeechAsrEngine.slotToMap(slots?.optJSONArray("slots"))
                            // A missing or non-string intent slot drops the whole result, so no
                            // Semanteme is produced.
                            val intentSlot = slotMap["intent"] as? String ?: return@addParserFilter null
                            when (intentSlot) {
                                "创建提醒" -> {
                                    semanteme.intent = 300001
                                    // Create copies the event, date, time, festival and repeat
                                    // slots; festival and repeat are only checked so the action
                                    // filter can reject them.
                                    semanteme.parameters?.put("remind_key_event", slotMap["事件"])
                                    semanteme.parameters?.put("remind_key_date", slotMap["日期"])
                                    semanteme.parameters?.put("remind_key_time", slotMap["时间"])
                                    semanteme.parameters?.put("remind_key_festival", slotMap["节日节气"])
                                    semanteme.parameters?.put("remind_key_repeat", slotMap["repeat"])
                                }
                                "关闭提醒", "删除提醒" -> {
                                    semanteme.intent = 300002
                                    // Close and delete share one intent and carry an index and a
                                    // total count; the action filter reads only those two.
                                    semanteme.parameters?.put("remind_key_number", slotMap["序列号"])
                                    semanteme.parameters?.put("remind_key_event", slotMap["事件"])
                                    semanteme.parameters?.put("remind_key_date", slotMap["日期"])
                                    semanteme.parameters?.put("remind_key_time", slotMap["时间"])
                                    semanteme.parameters?.put("remind_key_total_number", slotMap["数量"])
                                }
                                "查询提醒" -> {
                                    // Query needs no slots beyond key_chat and key_text.
                                    semanteme.intent = 300003
                                }
                                else -> {
                                    return@addParserFilter null
                                }
                            }
                            return@addParserFilter semanteme
                        }
                    }
                    null
                }
                // Returning true marks the Semanteme as handled, and false passes it on; some
                // false paths also leave an explanation in key_chat.
                ConversationAction.addActionFilter {
                    if (it.action != 300000) return@addActionFilter false
                    when (it.intent) {
                        300001 -> {
                            // Any non-blank festival slot rejects creation before the date and
                            // time are looked at.
                            if (!(it.parameters?.get("remind_key_festival") as? String).isNullOrBlank()) {
                                it.parameters?.set("key_chat", "不支持指定节日节气创建闹钟或提醒")
                                return@addActionFilter false
                            }
                            val mDate = it.parameters?.get("remind_key_date") as? String
                            val mTime = it.parameters?.get("remind_key_time") as? String
                            val mRepeat = it.parameters?.get("remind_key_repeat") as? String

                            // A repeat value beginning with "M" is refused, and other repeat
                            // values are forwarded unchanged.
                            if(mRepeat?.startsWith("M") == true) {
                                it.parameters?.set("key_chat", "不支持创建月循环闹钟或提醒")
                                return@addActionFilter false
                            }
                            // A date that is present must be all digits, so a value containing a
                            // range or separator is refused.
                            if (mDate != null && !TextUtils.isDigitsOnly(mDate)) {
                                it.parameters?.set("key_chat", "不支持多天的单次闹钟")
                                return@addActionFilter false
                            }
                            when {
                                mTime.isNullOrBlank() -> {
                                    it.parameters?.set("key_chat", "您还没有指定具体时间哦")
                                    false
                                }
                                else -> {
                                    Log.d(TAG, "创建闹钟")
                                    try {
                                        // A null date or repeat is sent as an empty string, while
                                        // the time is known to be non-blank here.
                                        BracketBluetoothUtils.alarmAddToDevice(
                                            mDate ?: "",
                                            mTime,
                                            mRepeat ?: ""
                                        )
                                        VoiceManager.tts("发送创建闹钟指令")
                                        true
                                    } catch (e: Exception) {
                                        VoiceManager.tts("创建闹钟失败")
                                        true
                                    }
                                }
                            }
                        }
                        300002 -> {
                            val mIndex = it.parameters?.get("remind_key_number") as? String
                            val mTotalNumber =
                                it.parameters?.get("remind_key_total_number") as? String
                            // "all" takes priority over any index, so one command clears every
                            // alarm.
                            if (mTotalNumber == "all") {
                                Log.d(TAG, "删除所有闹钟")
                                BracketBluetoothUtils.alarmDelAllFromDevice()
                                VoiceManager.tts("发送删除所有闹钟指令")
                                return@addActionFilter true
                            }
                            when {
                                // A blank index returns false without setting key_chat.
                                mIndex.isNullOrBlank() -> {
                                    return@addActionFilter false
                                }
                                else -> {
                                    try {
                                        // A non-numeric index such as "三" throws here and falls
                                        // through to false, while "2" is sent as index 2.
                                        val index = mIndex.toInt()
                                        Log.d(TAG, "删除第${index}个闹钟")
                                        BracketBluetoothUtils.alarmDelFromDevice(index)
                                        VoiceManager.tts("发送删除第${index}个闹钟指令")
                                        true
                                    } catch (e: Exception) {
                                        false
                                    }
                                }
                            }
                        }
                        300003 -> {
                            // Query does not contact the device and only points the user to it.
                            VoiceManager.tts("请在设备上查看")
                            true
                        }
                        else -> {
                            // Intents other than the three codes are left unhandled.
                            false
                        }
                    }
                }
            }
            else -> {
            }
        }
    }
}
