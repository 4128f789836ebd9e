/*
 * Registers two voice filters the first time a broadcast arrives. One filter turns a speech NLU
 * result into a Semanteme, and the other carries that Semanteme out. The parser filter reads the
 * skill and slots from the JSON. It maps FM tuning to ACTION_FM_SET with a frequency. It maps
 * device control to an action code (1048001 fan, 1049001 equipment, 230820 app launch) plus a
 * numeric intent. Input it does not recognize yields null. The action filter switches on that
 * action code. It sends FM and command codes to BracketBluetoothUtils and speaks the stored
 * key_chat reply or the failure text. For app codes it starts one of two fixed packages when
 * NavHelper reports them installed.
 */
package com.draroren.carassist.bt.profile.frequency

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lordaza.voice.ConversationAction
import com.lordaza.voice.SemantemeParser
import com.evrirex.BluetoothHelper
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine
import com.draroren.common.nav.NavHelper

/**
 * FM 调节接收者。
 * 收到广播后注册语音解析与执行过滤，将 FM 调频、风扇控制和设备控制转换为蓝牙指令，并可打开抖音、快手
 */

class FmSetReceiver : BroadcastReceiver() {
    /**
     * ACTION_FM_SET is both the action that the parser filter assigns and the case that the action
     * filter matches. KEY_FM links the frequency stored by one filter to the value read by the
     * other. filtersAdded sits in the companion, so it keeps its value across receiver instances
     * for the life of the process.
     */
    companion object {
        /**
         * 调频
         */
        const val ACTION_FM_SET = 1048000
        /**
         * 频道号 KEY
         */
        const val KEY_FM = "KEY_FM"

        /**
         * 过滤器只注册一次
         */
        private var filtersAdded = false
    }

    /**
     * 接收
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Later broadcasts return here, so the filters below are registered once per process
        // rather than once per broadcast.
        if (filtersAdded) return
        // The flag is set before registering, so a second broadcast never reaches the registration
        // code.
        filtersAdded = true
        // The filters outlive this onReceive call and later start activities, so they capture the
        // application context rather than the short-lived receiver context.
        val context = context.applicationContext

        //FM语音解析过滤
        SemantemeParser.addParserFilter {
            // With no nlu object, skill is null, and the final else of the skill switch returns
            // null, so no Semanteme is produced.
            val nlu = it.optJSONObject("nlu")
            val skill: String? = nlu?.optString("skill")
            val request = nlu?.optJSONObject("semantics")?.optJSONObject("request")

            // Spaces are stripped from the recognized text before it is stored under key_text.
            val inputs: String? = nlu?.optString("input")?.replace(" ", "")

            // Every accepted result starts as ACTION_FM_SET; the device-control branches overwrite
            // action and intent afterwards. The default reply is the dialogue nlg text. The "好的"
            // fallback applies only when the dm object itself is absent.
            val semanteme = Semanteme(ACTION_FM_SET, -1).apply {
                val dm = it.optJSONObject("dm")
                parameters = hashMapOf()
                parameters?.put("key_text", inputs)
                var chat = dm?.optString("nlg") ?: "好的"
                parameters?.put("key_chat", chat)
            }
            when (skill) {
                "FM调节" -> {
                    // The slots array is turned into a map keyed by slot name. The branches below
                    // read the slot values from this map.
                    val slot = SpeechAsrEngine.slotToMap(request?.optJSONArray("slots"))
                    // A missing frequency slot becomes 0f, which then fails the range check below.
                    val fm = slot["收音机FM频道"] as String?
                    val fmF = fm?.toFloat() ?: 0f
                    // Values from 87 to 108.9 inclusive are accepted. For example, 87.5 is stored
                    // and the reply becomes "好的，调频到87.5". For 86, action becomes -1, and the
                    // action filter has no case for -1, so no Bluetooth command is sent.
                    when {
                        fmF < 87f || fmF > 108.9 -> {
                            semanteme.action = -1
                            semanteme.parameters?.put("key_chat", "调频仅支持87到108.9之间哦")
                        }
                        else -> {
                            // The value is stored as a Float, and the action filter casts it back
                            // to Float.
                            semanteme.parameters?.put(KEY_FM, fmF)
                            semanteme.parameters?.put("key_chat", "好的，调频到$fmF")
                        }
                    }
                }
                "设备控制" -> {
                    // action：1048001 风扇指令，1049001 设备指令，230820 打开应用；intent 为对应的指令编号
                    val slot = SpeechAsrEngine.slotToMap(request?.optJSONArray("slots"))
                    // Without an intent slot the result is dropped (null). Each case below sets an
                    // action and intent pair or drops the result when an expected slot value is
                    // missing or unrecognized.
                    val action = slot["intent"] ?: return@addParserFilter null
                    when (action) {
                        "开关风扇" -> {
                            // Fan switching maps "打开" to intent 1 and "关闭" to intent 2 under
                            // action 1048001.
                            when (slot["风扇操作"]) {
                                "打开" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 1
                                }
                                "关闭" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 2
                                }
                                else -> return@addParserFilter null
                            }
                        }
                        "风扇调节设置" -> {
                            // The gear slot is checked before the swing slot, so if both are
                            // present, the gear wins. For example, 档位 "2" gives intent 4.
                            when {
                                slot.containsKey("档位") -> {
                                    // Even when the key is present, a null value still drops the
                                    // result.
                                    when (slot["档位"] ?: return@addParserFilter null) {
                                        "1" -> {
                                            semanteme.action = 1048001
                                            semanteme.intent = 3
                                        }
                                        "2" -> {
                                            semanteme.action = 1048001
                                            semanteme.intent = 4
                                        }
                                        "3" -> {
                                            semanteme.action = 1048001
                                            semanteme.intent = 5
                                        }
                                        else -> return@addParserFilter null
                                    }

                                }
                                slot.containsKey("摇头操作") -> {
                                    when (slot["摇头操作"]) {
                                        "打开摇头" -> {
                                            semanteme.action = 1048001
                                            semanteme.intent = 6
                                        }
                                        "关闭摇头" -> {
                                            semanteme.action = 1048001
                                            semanteme.intent = 7
                                        }
                                        else -> return@addParserFilter null
                                    }
                                }
                                else -> return@addParserFilter null
                            }

                        }
                        "灯光设置", "风扇灯光设置" -> {
                            // The light intents are not in word order: 8 is on, 12 is off, 11 is
                            // brighter, 10 is dimmer and 9 is change. Both intent names share this
                            // table.
                            when (slot["灯光调节"] ?: return@addParserFilter null) {
                                "打开" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 8
                                }
                                "关闭" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 12
                                }
                                "变亮" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 11
                                }
                                "变暗" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 10
                                }
                                "变换" -> {
                                    semanteme.action = 1048001
                                    semanteme.intent = 9
                                }
                                else -> return@addParserFilter null
                            }
                        }
                        "杀菌设置" -> {
                            // Sterilization maps to equipment intents 5 (on) and 6 (off).
                            when (slot["杀菌操作"]) {
                                "打开" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 5
                                }
                                "关闭" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 6
                                }
                                else -> return@addParserFilter null
                            }
                        }
                        "负离子设置" -> {
                            // Negative-ion control maps to equipment intents 7 (on) and 8 (off).
                            when (slot["负离子操作"]) {
                                "打开" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 7
                                }
                                "关闭" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 8
                                }
                                else -> return@addParserFilter null
                            }
                        }
                        "插座设置" -> {
                            // A close request for the socket takes precedence and gives intent 4.
                            // Otherwise the lift slot decides between 1 (up) and 2 (down). These
                            // are the same lift codes used for device and motor settings.
                            if (slot["插座操作"] == "关闭") {
                                semanteme.action = 1049001
                                semanteme.intent = 4
                            } else {
                                when (slot["升降操作"] ?: return@addParserFilter null) {
                                    "上升" -> {
                                        semanteme.action = 1049001
                                        semanteme.intent = 1
                                    }
                                    "下降" -> {
                                        semanteme.action = 1049001
                                        semanteme.intent = 2
                                    }
                                    else -> return@addParserFilter null
                                }
                            }
                        }
                        "设备设置" -> {
                            // Closing the device gives intent 3, which is different from the
                            // socket close code 4. Otherwise the same lift mapping applies.
                            if (slot["设备操作"] == "关闭") {
                                semanteme.action = 1049001
                                semanteme.intent = 3
                            } else {
                                when (slot["升降操作"] ?: return@addParserFilter null) {
                                    "上升" -> {
                                        semanteme.action = 1049001
                                        semanteme.intent = 1
                                    }
                                    "下降" -> {
                                        semanteme.action = 1049001
                                        semanteme.intent = 2
                                    }
                                    else -> return@addParserFilter null
                                }
                            }
                        }
                        "睡眠模式设置" -> {
                            // Sleep mode maps to equipment intents 9 (on) and 10 (off).
                            when (slot["睡眠操作"] ?: return@addParserFilter null) {
                                "打开" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 9
                                }
                                "关闭" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 10
                                }
                                else -> return@addParserFilter null
                            }
                        }
                        "打开空气净化器" -> {
                            // The purifier intents need no slot; the intent name alone selects 11
                            // or 12.
                            semanteme.action = 1049001
                            semanteme.intent = 11
                        }
                        "关闭空气净化器" -> {
                            semanteme.action = 1049001
                            semanteme.intent = 12
                        }
                        "电机设置" -> {
                            // Motor control uses only the lift slot, with 1 for up and 2 for down.
                            when (slot["升降操作"] ?: return@addParserFilter null) {
                                "上升" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 1
                                }
                                "下降" -> {
                                    semanteme.action = 1049001
                                    semanteme.intent = 2
                                }
                                else -> return@addParserFilter null
                            }
                        }
                        "打开抖音" -> {
                            // App launches use action 230820 with 23082001 or 23082002. The action
                            // filter matches these exact numbers.
                            semanteme.action = 230820
                            semanteme.intent = 23082001
                        }
                        "打开快手" -> {
                            semanteme.action = 230820
                            semanteme.intent = 23082002
                        }
                        else -> return@addParserFilter null
                    }
                }
                else -> return@addParserFilter null
            }
            // The result carries the action, intent and parameters that the action filter below
            // switches on.
            return@addParserFilter semanteme
        }

        // The filter returns true for the FM, fan and equipment codes after starting the Bluetooth
        // write. Every other action code reaches the final false.
        ConversationAction.addActionFilter {

            when (it.action) {
                ACTION_FM_SET -> {
                    // KEY_FM is stored only when the frequency passed the range check. An
                    // out-of-range request has action -1 and never reaches this case.
                    val fm: Float = it.parameters?.get(KEY_FM) as Float
                    // On success the reply prepared by the parser is spoken; on failure the
                    // device's description is spoken as it is.
                    BracketBluetoothUtils.fmSetToDevice(fm,
                        object : BracketBluetoothUtils.FmSetToDeviceListener {
                            override fun onSetSuccess() {
                                VoiceManager.tts(it.parameters!!["key_chat"] as String)
                            }

                            override fun onSetFailed(code: Int, desc: String) {
                                VoiceManager.tts(desc)
                            }
                        })
                    return@addActionFilter true
                }
                // 风扇指令
                1048001 -> {
                    // The intent (1 to 12 from the fan table above) is passed straight to the fan
                    // command writer.
                    BracketBluetoothUtils.FanCommand.opCommand(it.intent, object : BluetoothHelper.OnWriteDataListener {
                        override fun onWriteDataSuccess() {
                            VoiceManager.tts(it.parameters!!["key_chat"] as String)
                        }

                        override fun onWriteDataFailed(code: Int, desc: String) {
                            // Write failures are announced with a fixed prefix followed by the
                            // description.
                            VoiceManager.tts("设置失败，$desc")
                        }
                    })
                    return@addActionFilter true
                }
                // 设备指令
                1049001 -> {
                    // The equipment intent (1 to 12 from the tables above) is passed straight to
                    // the equipment command writer. Its callbacks are the same as for the fan.
                    BracketBluetoothUtils.EquipmentCommand.opCommand(
                        it.intent,
                        object : BluetoothHelper.OnWriteDataListener {
                            override fun onWriteDataSuccess() {
                                VoiceManager.tts(it.parameters!!["key_chat"] as String)
                            }

                            override fun onWriteDataFailed(code: Int, desc: String) {
                                VoiceManager.tts("设置失败，$desc")
                            }
                        })
                    return@addActionFilter true
                }
                // 打开应用
                230820 -> {
                    // This case only updates key_chat and starts an activity. It has no return
                    // true, so control goes on to the final return false.
                    when (it.intent) {
                        23082002 -> {
                            // If the package is not installed, no launch is tried and the reply is
                            // changed to the not-installed message.
                            if (NavHelper.checkAPP(context, "com.smile.gifmaker")) {
                                it.parameters?.put("key_chat", "好的")
                                // getLaunchIntentForPackage returns null when the package has no
                                // launchable entry. The safe calls below then skip both the flags
                                // and the launch.
                                val launchIntent = context.packageManager.getLaunchIntentForPackage("com.smile.gifmaker")
                                // NEW_TASK is required because the context here is the application
                                // context and not an Activity. RESET_TASK_IF_NEEDED brings an
                                // existing task of that app to its launch state.
                                launchIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                launchIntent?.let { context.startActivity(it) }
                                it.parameters?.put("key_chat", "好的")
                            } else {
                                it.parameters?.put("key_chat", "尚未安装快手")
                            }
                        }
                        // The second app code follows the same check, launch and reply steps for a
                        // different package.
                        23082001 -> {
                            if (NavHelper.checkAPP(context, "com.ss.android.ugc.aweme")) {
                                val launchIntent = context.packageManager.getLaunchIntentForPackage("com.ss.android.ugc.aweme")
                                // The same flags are needed here because the launch again comes
                                // from the application context.
                                launchIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                launchIntent?.let { context.startActivity(it) }
                                it.parameters?.put("key_chat", "好的")
                            } else {
                                it.parameters?.put("key_chat", "尚未安装抖音")
                            }
                        }
                    }
                }
            }

            // Reached by the app-launch case, by action -1 from an out-of-range frequency and by
            // any other code.
            return@addActionFilter false
        }


    }
}
