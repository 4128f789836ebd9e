/*
 * Waits for the user to confirm a message: entering sets stateId to 2, passes the parameter map to
 * SceneManager, stores the friend name and message type on WechatStateMachine, and registers a
 * wakeup listener that exit removes.
 */
package com.draroren.carassist.wechat

import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager

class WaitForConfirmState : WechatState("state_wait_for_confirm") {
    override fun enter(data: Any?) {
        WechatStateMachine.stateId = 2
        data?.let {
            // The payload must be a HashMap; anything else makes this cast throw.
            val params = data as HashMap<String, Any?>
            SceneManager.dispatch(params)
            // An absent friend_name keeps whatever name an earlier state stored.
            val friendName = params["friend_name"] as String?
            if (friendName != null) {
                WechatStateMachine.friendName = friendName
            }
            val wechatType = params["wechat_type"] as String?
            if (wechatType != null) {
                WechatStateMachine.wechatType = wechatType
            } else {
                // A missing wechat_type resets the type to "text" instead of keeping the previous
                // one.
                WechatStateMachine.wechatType = "text"
            }
        }
        VoiceManager.addWakeupListener(wakeupListener)
    }

    override fun exit() {
        VoiceManager.removeWakeupListener(wakeupListener)
    }

    override fun toString(): String {
        return "Wechat_State_WaitForConfirm"
    }


    private class WaitForConfirmWakeupListener : VoiceManager.OnWakeupListener() {
        override fun onSleep() {
            WechatStateMachine.changeState(WechatStateMachine.initState)
        }

        override fun onWakeup(): String? {
            return null
        }

    }

    private val wakeupListener = WaitForConfirmWakeupListener()
}
