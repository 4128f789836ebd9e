/*
 * Starting state of the WeChat send flow: entering resets the manager's step index to 0 and leaves
 * the message-send scene; exiting does nothing.
 */
package com.draroren.carassist.wechat

import com.draroren.carassist.bt.voice.scene.SceneManager

class WechatInitState : WechatMessageState("state_init") {
    override fun enter(tag: Any?) {
        WechatMessageStateManager.currentStateIndex = 0
        SceneManager.exitAny(SceneManager.SCENE_NAME_WECHAT_MESSAGE_SEND)
    }

    override fun exit() {

    }

    override fun toString(): String {
        return "Wechat_State_Init"
    }
}
