/*
 * Holds the single current message state plus the data states share: friend name, message type and
 * numeric state id. changeState exits the old state before entering the new one.
 */
package com.draroren.carassist.wechat

import android.util.Log

/**
 * 正在处理的微信消息状态机
 */

object WechatStateMachine {

    val initState = WechatInitState()
    /**
     * 当前状态
     */
    var currentState: WechatState = initState
        private set

    val waitForInputState = WaitForInputState()
    val waitForConfirmState = WaitForConfirmState()
    val sendState = WechatSendState()

    private val states = listOf(
            initState, waitForInputState, waitForConfirmState, sendState
    )

    /**
     * 微信状态：
     * - 0 表示空闲
     * - 1 表示等待用户发消息
     * - 2 表示正在等待用户确认要发的消息
     * - 3 表示正在等待用户选择联系
     */
    var stateId: Int = 0

    var friendName: String? = null
    var wechatType: String = "text"

    /**
     * Re-runs enter on the current state with the event as payload, without calling exit first.
     */
    fun dispatchEvent(tag: Any) {
        currentState.enter(tag)
    }


    fun changeState(newState: WechatState, data: Any? = null) {
        Log.d("WechatMessageState", "Change wechat state from $currentState to $newState")
        currentState.exit()
        // currentState still points to the old state while the new state's enter runs.
        newState.enter(data)
        currentState = newState
    }
}
