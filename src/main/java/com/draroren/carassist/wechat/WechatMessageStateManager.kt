/*
 * Holds the WeChat send flow as a singleton: the current state, the four states in step order, the
 * send type and the target friend name. changeState calls exit on the old state, then enter on the
 * new one, and only then assigns currentState. nextState moves to the state after
 * currentStateIndex, which only the states update; the init state sets it to 0. replayCurrent
 * re-enters the current state without calling exit.
 */
package com.draroren.carassist.wechat

import android.util.Log

object WechatMessageStateManager {
    const val TAG = "WechatMessageState"

    const val State_Init = "state_init"
    const val State_Wait_For_Input = "state_wait_for_input"
    const val State_Wait_For_Confirm = "state_wait_for_confirm"
    const val State_Send = "state_send"

    const val Wechat_Send_Type_Text = "text"
    const val Wechat_Send_Type_Location = "location"
    const val Wechat_Send_Type_VoiceCall = "voice_call"


    var currentState: WechatMessageState
    val initState = WechatInitState()
    val waitForInputState = WechatWaitForInputState()
    val waitForConfirmState = WechatWaitForConfirmState()
    val sendState = WechatSendState()
    /**
     * The list order sets the steps nextState follows: 0 init, 1 wait for input, 2 wait for
     * confirm, 3 send.
     */
    val states = listOf(initState, waitForInputState, waitForConfirmState, sendState)

    var wechatSendType : String = Wechat_Send_Type_Text

    var currentStateIndex = 0

    init {
        // Init blocks run in declaration order, so initState already exists when this runs.
        currentState = initState
    }

    fun changeState(newState: WechatMessageState, tag: Any? = null) {
        Log.d("WechatMessageState", "Change wechat state from $currentState to $newState")
        currentState.exit()
        // While enter runs, currentState still points to the old state.
        newState.enter(tag)
        currentState = newState
    }

    var friendNameTobeSend:String? = null

    fun nextState(tag: Any){
        // For example, an index of 1 yields waitForConfirmState. The index must be below 3, and
        // this method never changes it.
        changeState(states[currentStateIndex+1], tag)
    }

    fun replayCurrent(tag: Any){
        currentState.enter(tag)
    }
}
