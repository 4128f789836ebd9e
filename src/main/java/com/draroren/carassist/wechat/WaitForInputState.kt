/*
 * Waits for the user to dictate a message: entering switches SceneManager to the message-send
 * scene, sets stateId to 1, resets the type to "text", records the friend name and registers a
 * wakeup listener whose sleep event returns the machine to its initial state.
 */
package com.draroren.carassist.wechat

import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager

class WaitForInputState : WechatState("state_wait_for_input") {
    override fun enter(data: Any?) {
        SceneManager.enterScene(SceneManager.wechatMessageSendScene)
        WechatStateMachine.stateId = 1
        WechatStateMachine.wechatType = "text"
        data?.let {
            SceneManager.dispatch(data as HashMap<String, Any?>)
            // friend_name is required here: a missing value fails this non-null String cast.
            val friendName = data["friend_name"] as String
            WechatStateMachine.friendName = friendName
        }
        VoiceManager.addWakeupListener(wakeupListener)
    }

    override fun exit() {
        VoiceManager.removeWakeupListener(wakeupListener)
    }

    override fun toString(): String {
        return "Wechat_State_WaitForInput"
    }

    private class WaitForInputWakeupListener : VoiceManager.OnWakeupListener() {
        override fun onSleep() {
            WechatStateMachine.changeState(WechatStateMachine.initState)
        }

        override fun onWakeup(): String? {
            return null
        }

    }

    private val wakeupListener = WaitForInputWakeupListener()
}
