/*
 * Hooks spoken-command handling into the voice pipeline each time this broadcast arrives, by
 * registering one parser filter and one action filter. The parser filter turns recognizer JSON
 * into a Semanteme tagged Wechat_Action, with the reply text in key_chat and the spoken text in
 * key_text, or returns null when the skill or task is not one it knows. While the message-send
 * scene is on top, the action filter drives WechatMessageStateManager from input to confirm, and
 * then to send or init. Outside that scene it starts a text, call or location flow based on the
 * Semanteme's intent. messageWillSend carries the captured text from one turn to the next, because
 * both lambdas capture this instance.
 */
package com.draroren.carassist.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lordaza.voice.ConversationAction
import com.lordaza.voice.SemantemeParser
import com.draroren.ag35.remotekey.wx.WeChatManager
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.bt.profile.settings.WechatHelper
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine

class WechatVoiceInitReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Action code stamped on every Semanteme the parser filter builds; outside the scene, the
         * action filter handles only semantemes that carry this code.
         */
        const val Wechat_Action = 200001
        /**
         * Intent codes set by the parser filter from the task name and switched on by the action
         * filter.
         */
        const val Wechat_Intent_Message_Send = 201001
        const val Wechat_Intent_Voice_Send = 201002
        const val Wechat_Intent_Location_Send = 201003
        /**
         * Parameter key for the slot value that serves as the contact, or as the free text in the
         * location task.
         */
        const val Wechat_Friend_Message_Send = "Wechat_Friend_Message_Send"

        const val TAG = "WechatVoiceInitReceiver"
    }

    /**
     * Text captured on the input turn or on a replacing confirm turn; it is copied into
     * message_will_send only when the user confirms.
     */
    private var messageWillSend: String? = null

    override fun onReceive(context: Context, intent: Intent) {
        SemantemeParser.addParserFilter {
            // Each field is read with opt calls, so missing JSON parts give null rather than an
            // exception.
            val nlu = it.optJSONObject("nlu")
            val skill = nlu?.optString("skill")
            val request = nlu?.optJSONObject("semantics")?.optJSONObject("request")
            // A missing task becomes an empty string, so it falls into the else branches and
            // yields null.
            val task = request?.optString("task") ?: ""
            // Spaces are removed, so "确 认" becomes "确认"; this matters for the word and length
            // checks in the confirm state.
            val input = nlu?.optString("input")?.replace(" ", "")
            // The intent stays -1 unless a task below sets one.
            val semanteme = Semanteme(Wechat_Action, -1)
            val nlg = it.optJSONObject("dm")?.optString("nlg")

            // The default reply is the dialogue-manager nlg text, or empty when there is none.
            semanteme.parameters = hashMapOf("key_chat" to (nlg ?: ""))
            semanteme.parameters?.set("key_text", input)

            when (skill) {
                "天琴本地技能云端版" -> {
                    when(task) {
                        "发微信" -> {
                            // The task only picks a hint reply, and no contact key is set, so the
                            // action filter returns false for this Semanteme.
                            if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
                                semanteme.parameters?.set("key_chat", "您可以对我说，发微信给张三")
                            } else {
                                semanteme.parameters?.set("key_chat", "尚未打开微信助手，请设置后再使用")
                            }
                        }
                        else -> {
                            // Other tasks under this skill are left to other parsers.
                            return@addParserFilter null
                        }
                    }
                }
                "微信" -> {
                    // Slots are flattened into a map keyed by slot name; the lookups below return
                    // null when a slot is absent.
                    val args = SpeechAsrEngine.slotToMap(request?.optJSONArray("slots"))
                    when(task) {
                        "打开群消息"-> {
                            // Action and intent are set to -1 so the action filter's Wechat_Action
                            // branch ignores this Semanteme and only the reply is used.
                            semanteme.action = -1
                            semanteme.intent = -1
                            // Both outcomes return the Semanteme: the enabled case reaches the
                            // final return and the disabled case returns early.
                            if (WechatHelper.wechatEnable(context)) {
                                WechatHelper.allGroupMessagesEnable(context, true)
                                semanteme.parameters?.set("key_chat", "群消息已打开")
                            } else {
                                semanteme.parameters?.set("key_chat", "微信助手功能尚未打开")
                                return@addParserFilter semanteme
                            }
                        }
                        "关闭群消息" -> {
                            // Unlike opening, closing is not gated on wechatEnable.
                            WechatHelper.allGroupMessagesEnable(context, false)
                            semanteme.action = -1
                            semanteme.intent = -1
                            semanteme.parameters?.set("key_chat", "群消息已关闭")
                            return@addParserFilter semanteme
                        }
                        "选择联系人" -> {
                            semanteme.intent = Wechat_Intent_Message_Send
                            // A missing contact slot stores null, and the action filter then
                            // returns false at the blank-contact check.
                            semanteme.parameters?.set(Wechat_Friend_Message_Send, args["任意联系人"])
                        }
                        "微信电话" -> {
                            semanteme.intent = Wechat_Intent_Voice_Send
                            semanteme.parameters?.set(Wechat_Friend_Message_Send, args["任意联系人"])
                        }
                        "发送位置" -> {
                            semanteme.intent = Wechat_Intent_Location_Send
                            // For location, the free-text slot is stored under the same contact
                            // key and later becomes friend_name.
                            semanteme.parameters?.set(Wechat_Friend_Message_Send, args["任意文本"])
                        }
                        else -> {
                            return@addParserFilter null
                        }
                    }
                }
                else -> {
                    return@addParserFilter null
                }
            }

            // Reached by the hint task, by every intent task and by an enabled group-message open.
            semanteme
        }

        ConversationAction.addActionFilter { semanteme ->
            if (SceneManager.top() == SceneManager.SCENE_NAME_WECHAT_MESSAGE_SEND) {
                // key_text comes from the parser filter; semanteme from other parsers may lack it,
                // and then the turn is ignored.
                val alpha = semanteme.parameters?.get("key_text") as String?
                if (!alpha.isNullOrBlank() &&
                        semanteme.parameters != null) {
                    // Dispatch uses the state name strings given in the state constructors; any
                    // other state does nothing.
                    when (WechatMessageStateManager.currentState.name) {
                        "state_wait_for_input" -> {
                            // The first utterance becomes the message. wechat_type is not set
                            // here, so WechatWaitForConfirmState.enter defaults the type to
                            // "text".
                            messageWillSend = alpha
                            semanteme.parameters!!["key_chat"] = context.getString(R.string.query_4_confirm)
                            WechatMessageStateManager.changeState(
                                    WechatMessageStateManager.waitForConfirmState,
                                    semanteme.parameters!!
                            )
                        }
                        "state_wait_for_confirm" -> {
                            // Short replies are checked for confirm / cancel words
                            if (alpha.length < 6) {
                                if (alpha.contains("确认") || alpha.contains("发送")) {
                                    //  直接发送消息
                                    semanteme.parameters!!.set("message_will_send", messageWillSend)
                                    WechatMessageStateManager.changeState(
                                            WechatMessageStateManager.sendState,
                                            semanteme.parameters!!
                                    )
                                } else if (alpha.contains("取消")) {
                                    // Cancelling returns to the init state before the voice engine
                                    // is put to sleep.
                                    WechatMessageStateManager.changeState(
                                            WechatMessageStateManager.initState,
                                            semanteme.parameters!!)

                                    VoiceManager.sleep()
                                } else {
                                    // Any other short reply becomes the new message; the current
                                    // send type is copied so the replayed state keeps it.
                                    semanteme.parameters!!["wechat_type"] = WechatMessageStateManager.wechatSendType

                                    messageWillSend = alpha
                                    if (WechatMessageStateManager.wechatSendType == "voice_call") {
                                        semanteme.parameters!!["key_chat"] = "确认是否呼叫"
                                    } else {
                                        semanteme.parameters!!["key_chat"] = context.getString(R.string.query_4_confirm)
                                    }
                                    // Stays in the confirm state and re-prompts with the updated
                                    // parameters.
                                    WechatMessageStateManager.replayCurrent(semanteme.parameters!!)
                                }
                            } else {
                                // Longer input replaces the message waiting to be sent
                                semanteme.parameters!!["wechat_type"] = WechatMessageStateManager.wechatSendType
                                messageWillSend = alpha
                                if (WechatMessageStateManager.wechatSendType == "voice_call") {
                                    semanteme.parameters!!["key_chat"] = "确认是否呼叫"
                                } else {
                                    semanteme.parameters!!["key_chat"] = context.getString(R.string.query_4_confirm)
                                }
                                WechatMessageStateManager.replayCurrent(semanteme.parameters!!)
                            }
                        }
                    }
                }

                return@addActionFilter true
            } else {
                // Outside the scene, only Semantemes still carrying Wechat_Action are handled; the
                // group-message tasks reset the action and end at the final false.
                if (semanteme.action == WechatVoiceInitReceiver.Wechat_Action) {
                    // On an unsupported version, the reply is replaced with an error text and the
                    // turn is declined.
                    if (WeChatManager.getInstance().currentVersionSupport())  {
                        // A null or blank contact value declines the turn without a reply change.
                        if (!(semanteme.parameters?.get(WechatVoiceInitReceiver.Wechat_Friend_Message_Send) as String?).isNullOrBlank()) {
                            val name = semanteme.parameters?.get(WechatVoiceInitReceiver.Wechat_Friend_Message_Send) as String?
                            when (semanteme.intent) {
                                WechatVoiceInitReceiver.Wechat_Intent_Message_Send -> {
                                    if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
                                        if (semanteme.parameters != null) {
                                            // The contact name is formatted into the
                                            // ask_for_name_to_send prompt.
                                            semanteme.parameters?.set("key_chat", java.lang.String.format(context.getString(R.string.ask_for_name_to_send), name))
                                            semanteme.parameters?.set("friend_name", name)
                                            // No SceneManager.enter call is needed here because
                                            // WechatWaitForInputState.enter enters the scene
                                            // itself.
                                            WechatMessageStateManager.changeState(
                                                    WechatMessageStateManager.waitForInputState,
                                                    semanteme.parameters!!)
                                        }
                                        return@addActionFilter true
                                    } else {
                                        semanteme.parameters?.set("key_chat", context.getString(R.string.accessibility_settings_of))
                                        return@addActionFilter false
                                    }
                                }
                                WechatVoiceInitReceiver.Wechat_Intent_Voice_Send -> {
                                    if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
                                        // Both branches leave key_chat and wechat_type set,
                                        // whether or not a map existed.
                                        if (semanteme.parameters == null) {
                                            semanteme.parameters = hashMapOf<String,Any?>(
                                                "key_chat" to "确认是否呼叫",
                                                "wechat_type" to "voice_call"
                                            )
                                        } else {
                                            semanteme.parameters!!["key_chat"] = "确认是否呼叫"
                                            semanteme.parameters!!["wechat_type"] = "voice_call"
                                        }
                                        // WechatWaitForConfirmState.enter reads friend_name into
                                        // friendNameTobeSend.
                                        semanteme.parameters!!["friend_name"] = name
                                        // Calls skip the input step and go straight to
                                        // confirmation, so the next in-scene turn hits the confirm
                                        // branch.
                                        WechatMessageStateManager.changeState(
                                                WechatMessageStateManager.waitForConfirmState,
                                                semanteme.parameters
                                        )
                                        // The scene is entered after the state change so that the
                                        // next turn is routed through the in-scene branch.
                                        SceneManager.enter(SceneManager.SCENE_NAME_WECHAT_MESSAGE_SEND)
                                        return@addActionFilter true
                                    } else {
                                        semanteme.parameters?.set("key_chat", context.getString(R.string.accessibility_settings_of))
                                        return@addActionFilter false
                                    }
                                }
                                WechatVoiceInitReceiver.Wechat_Intent_Location_Send -> {
                                    if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
                                        // Same setup as the call branch, but with the
                                        // query_4_confirm prompt and the location type.
                                        if (semanteme.parameters == null) {
                                            semanteme.parameters = hashMapOf<String,Any?>(
                                                    "key_chat" to context.getString(R.string.query_4_confirm),
                                                    "wechat_type" to "location"
                                            )
                                        } else {
                                            semanteme.parameters!!["key_chat"] = context.getString(R.string.query_4_confirm)
                                            semanteme.parameters!!["wechat_type"] = "location"
                                        }
                                        semanteme.parameters!!["friend_name"] = name
                                        WechatMessageStateManager.changeState(
                                                WechatMessageStateManager.waitForConfirmState,
                                                semanteme.parameters
                                        )
                                        SceneManager.enter(SceneManager.SCENE_NAME_WECHAT_MESSAGE_SEND)
                                        return@addActionFilter true
                                    } else {
                                        semanteme.parameters?.set("key_chat", context.getString(R.string.accessibility_settings_of))
                                        return@addActionFilter false
                                    }
                                }
                                else -> {
                                    return@addActionFilter false
                                }
                            }
                        } else {
                            return@addActionFilter false
                        }
                    } else {
                        semanteme.parameters?.set("key_chat", "不支持您当前的微信版本")
                        return@addActionFilter false
                    }
                } else {
                    return@addActionFilter false
                }
            }
        }
    }
}
