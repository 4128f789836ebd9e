/*
 * Implements the input step of the message flow. enter puts the message-send scene on top, records
 * index 1, resets the send type to "text" and stores friend_name from the tag. It registers a
 * listener that returns the flow to initState when the voice engine sleeps, and exit removes it.
 */
package com.draroren.carassist.wechat

import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager

class WechatWaitForInputState : WechatMessageState("state_wait_for_input") {
    private val onWakeupListener: VoiceManager.OnWakeupListener = object : VoiceManager.OnWakeupListener() {
        override fun onSleep() {
            WechatMessageStateManager.changeState(WechatMessageStateManager.initState)
        }

        override fun onWakeup(): String? {
            return null
        }
    }

    override fun enter(tag: Any?) {
        SceneManager.enter(SceneManager.SCENE_NAME_WECHAT_MESSAGE_SEND)
        WechatMessageStateManager.currentStateIndex = 1
        // Resetting the type here keeps a call or location type from an earlier flow out of this
        // text flow's prompts.
        WechatMessageStateManager.wechatSendType = "text"
        if (null != tag) {
            val map = tag as HashMap<String, Any?>
            SceneManager.topSceneThings(map)
            // Unlike the confirm state, a missing or null friend_name makes this non-null cast
            // throw.
            WechatMessageStateManager.friendNameTobeSend = map["friend_name"] as String
        }
        VoiceManager.addOnWakeupListener(onWakeupListener)
    }

    override fun exit() {
        VoiceManager.removeOnWakeupListener(onWakeupListener)
    }

    override fun toString(): String {
        return "Wechat_State_WaitForInput"
    }
}
