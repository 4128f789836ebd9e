/*
 * Shows a recent-chat list and drives a voice reply flow over it. reloadList builds one newest
 * message per friend, and the adapter renders those messages. A tap or a spoken reply command
 * selects a row and moves WechatMessageStateManager into its wait-for-input state. The NLP
 * listener then walks the states: input, then confirm, then send or cancel. Listeners and the
 * scene are registered in onViewCreated and must be removed in onDestroyView, because both
 * listeners read the adapter and call fragment methods.
 */
package com.draroren.carassist.wechat.message

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordaza.utils.ChineseNumArabicNumUtil
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.Scene
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.wechat.WechatMessageStateManager
import com.draroren.carassist.wechat.database.DatabaseManager
import com.draroren.carassist.wechat.database.WechatMessage
import java.util.regex.Pattern

/**
 * 聊天消息列表
 */
class WechatMessageItemFragment : Fragment() {

    /**
     * Callback from the adapter with the tapped row's position.
     */
    interface OnWechatMessageItemClickListener {
        fun onWechatMessageItemClick(itemPosition: Int)
    }

    /**
     * Nothing in this class changes this value, so the list always gets a LinearLayoutManager.
     */
    private var columnCount = 1

    private var wechatMessageItemAdapter: WechatMessageItemRecyclerViewAdapter? = null

    /**
     * Draft reply text kept across utterances until a confirm word moves it into the send state.
     */
    private var messageWillSend: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wechatmessageitem_list, container, false)
        // The layout must contain a RecyclerView with id list, or this throws.
        val list = view.findViewById<RecyclerView>(R.id.list)!!

        // Set the adapter
        wechatMessageItemAdapter = context?.let {
            WechatMessageItemRecyclerViewAdapter(it, reloadList(), object :
                    OnWechatMessageItemClickListener {
                override fun onWechatMessageItemClick(itemPosition: Int) {
                    // Clears every selection before marking the tapped row, so at most one row is
                    // highlighted.
                    wechatMessageItemAdapter?.mWechatMessages?.forEach {
                        it.selected = false
                    }
                    val wechatMessage = wechatMessageItemAdapter?.wechatMessage(itemPosition)
                    wechatMessage?.selected = true
                    wechatMessageItemAdapter?.notifyDataSetChanged()
                    val s = getString(R.string.ask_for_name_to_send)
                    val format = String.format(s, wechatMessage?.friend?.nick)
                    // Stored so the next wakeup while this scene is on top shows this prompt
                    // instead of the default hint.
                    alertTips = format
                    VoiceManager.wakeupManual(alertTips!!, 1, null, true)

                    // Passes friend_name so later states know the recipient.
                    WechatMessageStateManager.changeState(
                            WechatMessageStateManager.waitForInputState, hashMapOf<String, Any?>("friend_name" to wechatMessage?.friend?.nick)
                    )

                }
            })
        }
        with(list) {
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }
            adapter = wechatMessageItemAdapter
        }
        return view
    }

    /**
     * Gets each friend's newest stored message and skips friends without a nick or without
     * messages. Returns the messages sorted newest first, or an empty list when the database
     * returns null.
     */
    private fun reloadList(): List<WechatMessage> {
        val list = DatabaseManager.allFriend()

        val messages = mutableListOf<WechatMessage>()
        list?.let {
            for (friend in list) {
                val newestWechatMessage = friend.nick?.let { DatabaseManager.newestWechatMessage(it) }
                newestWechatMessage?.let {
                    Log.d(TAG, "One message:${newestWechatMessage.content} from ${newestWechatMessage.friend?.nick} is from?${newestWechatMessage.income}")
                    messages.add(newestWechatMessage)
                }
            }
        }
        // Skips the sort for zero or one element; the result is the same either way.
        if (messages.size > 1) {
            messages.sortByDescending { it.timestamp }
        }
        return messages
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tv_actionbar_title = activity?.findViewById<TextView>(R.id.tv_actionbar_title)
        tv_actionbar_title?.text = "最近消息"

        // Each registration here is paired with a removal in onDestroyView.
        VoiceManager.addOnWakeupListener(onWakeupListener)
        VoiceManager.addOnNlpResultListener(onNlpResultListener)
        SceneManager.enter(Companion.WECHAT_SCENE_MESSAGE_LIST)
        // Resets the flow so a fresh view never resumes a half-finished reply.
        WechatMessageStateManager.changeState(WechatMessageStateManager.initState)
    }

    private val onWakeupListener = object : VoiceManager.OnWakeupListener() {
        override fun onWakeup(): String? {
            // When another scene is on top, the list is only refreshed and null is returned.
            // Otherwise a pending tip, or the default hint, is shown once and then cleared.
            return if (Companion.WECHAT_SCENE_MESSAGE_LIST != SceneManager.top()) {
                wechatMessageItemAdapter?.mWechatMessages = reloadList()
                wechatMessageItemAdapter?.notifyDataSetChanged()
                null
            } else {
                if (alertTips == null) {
                    alertTips = "你可以说：“回复第几个”或“联系人的名字”"
                }
                activity?.let {
                    AlertService.showVoiceTips(it, alertTips!!, "")
                }
                alertTips = null
                "你可以说：“回复第几个”或“联系人的名字”"
            }
        }

        override fun onSleep() {
            // Returns to the initial state on sleep only while this list is the top scene.
            if (Companion.WECHAT_SCENE_MESSAGE_LIST == SceneManager.top()) {
                WechatMessageStateManager.changeState(
                        WechatMessageStateManager.initState
                )
            }
        }
    }

    private val onNlpResultListener = object : VoiceManager.OnNlpResultListener() {
        override fun onNlpResult(result: Semanteme): Boolean {
            // Returns false so other listeners can handle results that have no text or arrive
            // while another scene is on top.
            val parameters = result.parameters ?: return false
            val message = parameters["key_text"] as String? ?: return false
            if (Companion.WECHAT_SCENE_MESSAGE_LIST != SceneManager.top()) {
                return false
            }
            when (WechatMessageStateManager.currentState.name) {
                "state_wait_for_input" -> {
                    // Any utterance in this state becomes the draft, and the flow moves on to ask
                    // for confirmation.
                    messageWillSend = message
                    // key_chat carries the text spoken by the scene callback in the companion.
                    parameters["key_chat"] = getString(R.string.query_4_confirm)
                    WechatMessageStateManager.changeState(
                            WechatMessageStateManager.waitForConfirmState, parameters
                    )
                }
                "state_init" -> {
                    // The indexed form is tested first because text like 回复第三个 would also match
                    // the broader friend pattern below.
                    var pattern = Pattern.compile("(回复第)([\\s\\S]*)(个)")
                    val matcher = pattern.matcher(message)
                    val patternFriend = Pattern.compile("(回复)([\\s\\S]*)")
                    val matcherFriend = patternFriend.matcher(message)
                    if (matcher.matches()) {
                        val index = matcher.group(2)
                        // Subtracts one to get a zero-based position. If solve returns 3, i is 2,
                        // which is accepted only when the adapter holds at least three items.
                        val i = ChineseNumArabicNumUtil.solve(index) - 1
                        return if (i in 0 until (wechatMessageItemAdapter?.itemCount ?: 0)) {
                            wechatMessageItemAdapter?.mWechatMessages?.forEach {
                                it.selected = false
                            }
                            val wechatMessage = wechatMessageItemAdapter?.mWechatMessages?.get(i)
                            wechatMessage?.selected = true
                            wechatMessageItemAdapter?.notifyDataSetChanged()

                            val nick = wechatMessageItemAdapter?.wechatMessage(i)?.friend?.nick
                            val s = getString(R.string.ask_for_name_to_send)
                            val format = String.format(s, nick)
                            parameters["key_chat"] = format
                            parameters["friend_name"] = nick
                            WechatMessageStateManager.changeState(
                                    WechatMessageStateManager.waitForInputState, parameters
                            )
                            true
                        } else {
                            parameters["key_chat"] =
                                    "当前只有" + (wechatMessageItemAdapter?.itemCount ?: 0) + "条消息哦"
                            SceneManager.topSceneThings(parameters)
                            true
                        }
                    } else if (matcherFriend.matches()) {
                        val name = matcherFriend.group(2)
                        if (null != name) {
                            // A negative index means the name is not in the current list.
                            val index = wechatMessageItemAdapter?.wechatMessageIndex(name) ?: 0
                            return if (index >= 0) {
                                parameters["friend_name"] = name
                                parameters["key_chat"] = String.format(getString(R.string.ask_for_name_to_send), name)
                                // Same effect as tapping the matching row: the recipient is set
                                // and the flow waits for the message text.
                                WechatMessageStateManager.changeState(
                                        WechatMessageStateManager.waitForInputState, parameters
                                )
                                wechatMessageItemAdapter?.mWechatMessages?.forEach {
                                    it.selected = false
                                }
                                val wechatMessage = wechatMessageItemAdapter?.mWechatMessages?.get(index)
                                wechatMessage?.selected = true
                                wechatMessageItemAdapter?.notifyDataSetChanged()
                                true
                            } else {
                                parameters["key_chat"] = "${name}不在最近消息列表中"
                                SceneManager.topSceneThings(parameters)
                                true
                            }
                        } else {
                            parameters["key_chat"] =
                                    "你可以说：“回复第几个”或“联系人的名字”"
                            SceneManager.topSceneThings(parameters)
                            return true
                        }
                    } else {
                        // Unmatched text in the initial state is not consumed.
                        return false
                    }
                }
                "state_wait_for_confirm" -> {
                    // Text longer than six characters is taken as a replacement draft without
                    // checking for confirm words. For example, 好的发送 has four characters and
                    // reaches the keyword check.
                    if (message.length > 6) {
                        messageWillSend = message
                        parameters["key_chat"] = getString(R.string.query_4_confirm)
                        WechatMessageStateManager.replayCurrent(parameters)
                    } else {
                        val pattern = Pattern.compile("([\\s\\S]*)((发送)|(确认)|(确定)|(好的)|(是的))([\\s\\S]*)")
                        // A confirm word anywhere in the text sends the stored draft under
                        // message_will_send.
                        if (pattern.matcher(message).matches()) {
                            parameters["message_will_send"] = messageWillSend
                            WechatMessageStateManager.changeState(
                                    WechatMessageStateManager.sendState, parameters
                            )
                        } else if (message.contains("取消")) {
                            WechatMessageStateManager.changeState(
                                    WechatMessageStateManager.initState, parameters
                            )
                            // Cancel resets the flow and also ends the voice session.
                            VoiceManager.sleep()
                        } else {
                            // Other short replies replace the draft, and the confirmation question
                            // is asked again.
                            messageWillSend = message
                            parameters["key_chat"] = getString(R.string.query_4_confirm)
                            WechatMessageStateManager.replayCurrent(parameters)
                        }
                    }
                }
                else -> {
                }
            }
            // Every text that reaches this point counts as handled, including states with no
            // branch.
            return true
        }
    }

    /**
     * One-shot prompt set by a tap and consumed by onWakeup.
     */
    private var alertTips: String? = null

    override fun onDestroyView() {
        super.onDestroyView()

        VoiceManager.removeOnNlpResultListener(onNlpResultListener)
        VoiceManager.removeOnWakeupListener(onWakeupListener)
        // Removes this scene wherever it is in the stack, not just when it is on top.
        SceneManager.exitAny(Companion.WECHAT_SCENE_MESSAGE_LIST)
    }

    companion object {
        const val wechat_query_to_send =
                "([\\s\\S]*)((发送)|(确认)|(确定)|(好的)|(是的))([\\s\\S]*)"
        const val TAG = "WechatMessageFragment"
        /**
         * Scene callback that speaks key_chat when it is non-empty and always reports the scene as
         * handled.
         */
        val WECHAT_SCENE_MESSAGE_LIST = Scene("WECHAT_MESSAGE_LIST", true, false) {
            val chat = it["key_chat"] as String?
            if (!TextUtils.isEmpty(chat)) {
                VoiceManager.tts(chat)
            }
            return@Scene true
        }
    }
}
