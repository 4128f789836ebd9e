/*
 * Implements the confirmation step of the message flow. enter records index 2, passes the
 * parameter map to the top scene, and copies friend_name and wechat_type into
 * WechatMessageStateManager. It also registers a listener that returns the flow to initState when
 * the voice engine sleeps, and exit removes that listener.
 */
package com.draroren.carassist.wechat

import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager

class WechatWaitForConfirmState : WechatMessageState("state_wait_for_confirm") {
    private val onWakeupListener: VoiceManager.OnWakeupListener = object : VoiceManager.OnWakeupListener() {
        override fun onSleep() {
            WechatMessageStateManager.changeState(WechatMessageStateManager.initState)
        }

        override fun onWakeup(): String? {
            return null
        }
    }

    override fun enter(tag: Any?) {
        WechatMessageStateManager.currentStateIndex = 2
        if (null != tag) {
            // The tag must be a HashMap; any other type makes this cast throw.
            val map = tag as HashMap<String, Any?>
            SceneManager.topSceneThings(map)
            var name = map["friend_name"] as String?
            if (null != name) {
                WechatMessageStateManager.friendNameTobeSend = name
            }
            var type = map["wechat_type"] as String?
            type = type ?: "text"
            WechatMessageStateManager.wechatSendType = type
        }
        VoiceManager.addOnWakeupListener(onWakeupListener)
    }

    override fun exit() {
        VoiceManager.removeOnWakeupListener(onWakeupListener)
    }

    override fun toString(): String {
        return "Wechat_State_WaitForConfirm"
    }
}
