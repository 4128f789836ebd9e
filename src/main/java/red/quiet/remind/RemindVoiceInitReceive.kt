/*
 * Adds voice reminders to the assistant and fires the reminders it stores. On the module init
 * broadcast it registers two callbacks. The first is a parser filter that maps the reminder
 * skill's NLU JSON to a Semanteme carrying Remind_Action, an intent code and slot values under the
 * REMIND_KEY_* names. The second is an action filter that turns such a Semanteme into
 * RemindDatabaseManager adds, removals or a listing, plus a spoken reply. After each change it
 * cancels the pending alarm and sets one for the reminder findOccurNext returns. When that alarm's
 * EVENT_ACTION broadcast comes back here, the receiver speaks the prompt, retires or advances the
 * reminder and schedules the next one.
 */
package red.quiet.remind

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Log
import com.lordaza.voice.ConversationAction
import com.lordaza.voice.SemantemeParser
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine
import java.util.Date

class RemindVoiceInitReceive : BroadcastReceiver() {

    /**
     * Used only to delay the bookkeeping after a reminder prompt; it is bound to the looper of the
     * thread that creates the receiver.
     */
    private val mHandler = Handler()

    override fun onReceive(context: Context, intent: Intent) {
        // Runs for every broadcast, not only the init one, because an alarm broadcast can arrive
        // in a process where the module init has not run.
        RemindDatabaseManager.init(context.applicationContext)
        when (intent.action) {
            "com.draroren.module.INIT" -> {
                // Turns an NLU result of the reminder skill into a Semanteme; null when it is not ours
                SemantemeParser.addParserFilter {
                    // Stays null unless the skill matches and the intent slot holds one of the
                    // three handled values, so other NLU results pass through this filter
                    // untouched.
                    var semanteme: Semanteme? = null
                    val nlu = it.optJSONObject("nlu")
                    val skill = nlu?.optString("skill")
                    val semantics = nlu?.optJSONObject("semantics")
                    val request = semantics?.optJSONObject("request")
                    // Spaces are stripped from the recognised utterance before it is stored under
                    // key_text.
                    val input = nlu?.optString("input")?.replace(" ", "")
                    // The -1 intent is a placeholder that each matched branch overwrites; when no
                    // branch matches, this object is simply dropped.
                    val readySemanteme = Semanteme(Remind_Action, -1)
                    val dm = it.optJSONObject("dm")
                    val nlg = dm?.optString("nlg")
                    // key_chat starts as the dialogue manager's nlg text, or "" when absent; a
                    // successful add later speaks this default unchanged.
                    val defaultAnswers = hashMapOf<String, Any?>(
                            "key_chat" to (nlg ?: "")
                    )
                    readySemanteme.parameters = defaultAnswers
                    readySemanteme.parameters?.put("key_text", input)
                    when (skill) {
                        "提醒" -> {
                            val slotMap = SpeechAsrEngine.slotToMap(request?.optJSONArray("slots"))

                            // The intent slot picks query, create or remove; any other value
                            // leaves semanteme null.
                            when (slotMap["intent"] as String?) {
                                "查询提醒" -> {
                                    readySemanteme.intent = Remind_Intent_Query
                                    semanteme = readySemanteme
                                }
                                "创建提醒" -> {
                                    readySemanteme.intent = Remind_Intent_Add
                                    // The festival slot is copied only so the action filter can
                                    // refuse such requests.
                                    readySemanteme.parameters?.put(REMIND_KEY_EVENT, slotMap["事件"])
                                    readySemanteme.parameters?.put(REMIND_KEY_DATE, slotMap["日期"])
                                    readySemanteme.parameters?.put(REMIND_KEY_TIME, slotMap["时间"])
                                    readySemanteme.parameters?.put(REMIND_KEY_FESTIVAL, slotMap["节日节气"])
                                    readySemanteme.parameters?.put(REMIND_KEY_REPEAT, slotMap["repeat"])

                                    semanteme = readySemanteme
                                }
                                "删除提醒" -> {
                                    readySemanteme.intent = Remind_Intent_Remove
                                    // All four removal criteria are copied; the action filter
                                    // decides which one to use.
                                    readySemanteme.parameters?.put(REMIND_KEY_NUMBER, slotMap["序列号"])
                                    readySemanteme.parameters?.put(REMIND_KEY_EVENT, slotMap["事件"])
                                    readySemanteme.parameters?.put(REMIND_KEY_DATE, slotMap["日期"])
                                    readySemanteme.parameters?.put(REMIND_KEY_TIME, slotMap["时间"])

                                    semanteme = readySemanteme
                                }
                            }

                        }
                    }
                    return@addParserFilter semanteme
                }

                ConversationAction.addActionFilter {
                    // Becomes true only when the request was carried out and its reply spoken;
                    // every refusal path returns false with the reply left in key_chat.
                    var handle = false

                    if (it.action == Remind_Action) {
                        when (it.intent) {
                            Remind_Intent_Add -> {
                                val festival = it.parameters?.get(REMIND_KEY_FESTIVAL) as String?
                                if (!festival.isNullOrBlank()) {
                                    it.parameters?.put("key_chat", "不支持指定节日节气创建提醒")
                                    return@addActionFilter false
                                }
                                val remindEvent = it.parameters?.get(REMIND_KEY_EVENT) as String?
                                val remindDate = it.parameters?.get(REMIND_KEY_DATE) as String?
                                val remindTime = it.parameters?.get(REMIND_KEY_TIME) as String?
                                val remindRepeat = it.parameters?.get(REMIND_KEY_REPEAT) as String?
                                if (remindTime.isNullOrBlank()) {
                                    // Without a time nothing is saved, no alarm is touched and
                                    // handle stays false.
                                    it.parameters?.put("key_chat", "您还没有指定具体时间哦")
                                } else {
                                    // Missing event, date or repeat values are passed as empty
                                    // strings; a null result means the save was rejected, and the
                                    // reply says the time is too close to now.
                                    if (RemindDatabaseManager.save(remindEvent
                                                    ?: "", remindDate
                                                    ?: "", remindTime, remindRepeat
                                                    ?: "") == null) {
                                        it.parameters?.put("key_chat", "不能指定早于现在20秒之内的时间哦")
                                    } else {
                                        // Cancels the pending alarm before rescheduling, so the
                                        // alarm always follows findOccurNext after the new
                                        // reminder is stored.
                                        removeRemindAlarm(context)
                                        RemindDatabaseManager.findOccurNext()?.let {
                                            insertRemindAlarm(context, it)
                                        }
                                        VoiceManager.tts(it.parameters?.get("key_chat") as String?)
                                        handle = true
                                    }
                                }
                            }
                            Remind_Intent_Remove -> {
                                // Criteria are tried in a fixed order: event name, then list
                                // number, then remove everything when neither date nor time is
                                // given, otherwise remove by date and time.
                                val remindEvent = it.parameters?.get(REMIND_KEY_EVENT) as String?
                                val remindNumber = it.parameters?.get(REMIND_KEY_NUMBER) as String?
                                val remindDate = it.parameters?.get(REMIND_KEY_DATE) as String?
                                val remindTime = it.parameters?.get(REMIND_KEY_TIME) as String?
                                if (!remindEvent.isNullOrBlank()) {
                                    val aftectRows = RemindDatabaseManager.remove(remindEvent)
                                    if (aftectRows > 0) {
                                        it.parameters?.put("key_chat", "已为您删除${aftectRows}个关于${remindEvent}的提醒")
                                    } else {
                                        it.parameters?.put("key_chat", "您没有关于${remindEvent}的提醒")
                                    }
                                } else if (!remindNumber.isNullOrBlank()) {
                                    try {
                                        // The spoken number is 1-based. For example "3" becomes
                                        // index 2, matching the order the query lists reminders
                                        // in. A non-numeric value throws, and the catch below
                                        // replies with the error text.
                                        val remindIndex = remindNumber.toInt() - 1
                                        val remind = RemindDatabaseManager.findByIndex(remindIndex)
                                        if (remind != null) {
                                            val aftectRows = RemindDatabaseManager.remove(remind.id)
                                            if (aftectRows > 0) {
                                                it.parameters?.put("key_chat", "已为您删除${aftectRows}个提醒")
                                            } else {
                                                // Reached when a reminder exists at that index but
                                                // removing it by id affected no rows.
                                                it.parameters?.put("key_chat", "您没有第${remindIndex + 1}个的提醒")
                                            }
                                        } else {
                                            it.parameters?.put("key_chat", "您没有第${remindIndex + 1}个的提醒")
                                        }
                                    } catch (e: Exception) {
                                        it.parameters?.put("key_chat", "删除错误")
                                    }
                                } else if (remindDate.isNullOrBlank() && remindTime.isNullOrBlank()) {
                                    // With no event, number, date or time, every reminder is
                                    // deleted.
                                    val aftectRows = RemindDatabaseManager.removeAll()
                                    if (aftectRows > 0) {
                                        it.parameters?.put("key_chat", "已为您删除${aftectRows}个提醒")
                                    } else {
                                        it.parameters?.put("key_chat", "您尚未创建任何提醒")
                                    }
                                } else {
                                    // At least one of date and time is non-blank here; the other
                                    // may be null.
                                    val aftectRows = RemindDatabaseManager.removeDataTime(remindDate, remindTime)
                                    if (aftectRows > 0) {
                                        it.parameters?.put("key_chat", "已为您删除${aftectRows}个提醒")
                                    } else {
                                        it.parameters?.put("key_chat", "指定的时间内，您没有提醒")
                                    }
                                }
                                // Unlike add, rescheduling and speaking happen whatever the
                                // outcome, including an error or nothing removed.
                                removeRemindAlarm(context)
                                RemindDatabaseManager.findOccurNext()?.let {
                                    insertRemindAlarm(context, it)
                                }
                                VoiceManager.tts(it.parameters?.get("key_chat") as String?)
                                handle = true
                            }
                            Remind_Intent_Query -> {
                                // Lists reminders in the order all() returns them, using each
                                // Remind's string form. For example, two reminders give a count
                                // sentence followed by two numbered sentences.
                                val all = RemindDatabaseManager.all()
                                if (all.isEmpty()) {
                                    it.parameters?.put("key_chat", "您尚未创建任何提醒")
                                } else {
                                    val sb = StringBuilder()
                                    sb.append("您有${all.size}个提醒。")
                                    for (i in all.indices) {
                                        sb.append("第${i + 1}个提醒是${all[i]}。")
                                    }

                                    it.parameters?.put("key_chat", sb.toString())
                                }
                                VoiceManager.tts(it.parameters?.get("key_chat") as String?)
                                handle = true
                            }
                        }
                    }
                    return@addActionFilter handle
                }

            }
            EVENT_ACTION -> {
                // The event and id extras are written by insertRemindAlarm; a blank event falls
                // back to the generic alarm prompt.
                val remindEvent = intent.getStringExtra(RemindVoiceInitReceive.REMIND_KEY_EVENT)
                val promptTxt = if (remindEvent.isNullOrBlank()) {
                    "闹钟时间到，闹钟时间到"
                } else {
                    "提醒时间到，该${remindEvent}了，该${remindEvent}了"
                }
                Log.d(TAG, "提醒触发：$promptTxt")
                // The prompt goes through TtsService with the application context, not through
                // VoiceManager as the dialogue replies do.
                TtsService.tts(context.applicationContext, promptTxt)
                // After the prompt: drop a one-off remind or advance a repeating one, then schedule the next alarm
                mHandler.postDelayed({
                    // The id defaults to 0 when the extra is missing. When find returns null,
                    // nothing is removed or advanced, but the next alarm is still scheduled.
                    val remindId = intent.getIntExtra(RemindVoiceInitReceive.REMIND_KEY_ID, 0)
                    val remind = RemindDatabaseManager.find(remindId)
                    if (remind != null) {
                        // A blank repeat marks a one-off reminder, which is deleted; a repeating
                        // one has its next occurrence recomputed instead.
                        if (remind.repeat.isBlank()) {
                            Log.i(TAG, "remove $remind")
                            RemindDatabaseManager.remove(remindId)
                        } else {
                            RemindDatabaseManager.updateRemindNextOccur(remind)
                        }
                    }
                    // The alarm that just fired is already spent, so no cancel is needed before
                    // setting the next one.
                    RemindDatabaseManager.findOccurNext()?.let {
                        insertRemindAlarm(context, it)
                    } ?: Log.i(TAG, "No remind next at all")
                }, 1500)
            }
        }
    }

    private fun insertRemindAlarm(context: Context, remind: Remind) {
        Log.d(TAG, "insert alarm ${Date(remind.nextOccurTimestamp)} 该 ${remind.event}")
        // The component, action and request code 0 are the same on every call, and extras do not
        // count when PendingIntents are matched. So this always reuses one PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the new event and id.
        val intent = Intent(context.applicationContext, RemindVoiceInitReceive::class.java)
        intent.action = RemindVoiceInitReceive.EVENT_ACTION
        intent.putExtra(REMIND_KEY_EVENT, remind.event)
        intent.putExtra(REMIND_KEY_ID, remind.id)
        val broadcast = PendingIntent.getBroadcast(context.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, remind.nextOccurTimestamp, broadcast)
        } else {
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, remind.nextOccurTimestamp, broadcast)
        }
    }

    private fun removeRemindAlarm(context: Context) {
        Log.d(TAG, "remove alarm")
        val intent = Intent(context.applicationContext, RemindVoiceInitReceive::class.java)
        intent.action = RemindVoiceInitReceive.EVENT_ACTION
        // Builds an intent equal to the one insertRemindAlarm uses, so cancel clears the single
        // reminder alarm whatever its extras.
        val broadcast = PendingIntent.getBroadcast(context.applicationContext, 0, intent, 0)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        alarmManager?.cancel(broadcast)
    }

    companion object {
        const val TAG = "RemindVoiceInitReceive"

        /**
         * Action and intent codes that the parser filter writes into a Semanteme and the action
         * filter compares against.
         */
        const val Remind_Action = 300000
        const val Remind_Intent_Add = 300001
        const val Remind_Intent_Remove = 300002
        const val Remind_Intent_Query = 300003

        /**
         * Action of the alarm broadcasts that insertRemindAlarm schedules and onReceive handles.
         */
        const val EVENT_ACTION = "red.quiet.remind.event.ACTION"
        /**
         * These keys name both Semanteme parameters and, for event and id, the extras on alarm
         * intents.
         */
        const val REMIND_KEY_EVENT = "remind_key_event"
        const val REMIND_KEY_ID = "remind_key_id"
        const val REMIND_KEY_NUMBER = "remind_key_number"
        const val REMIND_KEY_DATE = "remind_key_date"
        const val REMIND_KEY_TIME = "remind_key_time"
        const val REMIND_KEY_TOTAL_NUMBER = "remind_key_total_number"
        const val REMIND_KEY_FESTIVAL = "remind_key_festival"
        const val REMIND_KEY_REPEAT = "remind_key_repeat"
    }
}
