/*
 * Shows the newest message from each WeChat friend in a list and runs a spoken reply flow on top
 * of it. Voice results arrive in nlpListener and are routed by the current WechatStateMachine
 * state: init picks a conversation, wait_for_input takes the dictated text, and wait_for_confirm
 * sends or cancels. Touching a row in MessageAdapter also picks a conversation. Both listeners act
 * only while listScene is the top scene; they are registered in onViewCreated and removed in
 * onDestroyView. The adapter, pendingName and tipText are shared between the voice callbacks and
 * the touch callback.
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
import com.lordaza.utils.ChineseNumberParser
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.Scene
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.wechat.WechatStateMachine
import com.draroren.carassist.wechat.database.WechatMessage
import com.draroren.carassist.wechat.database.WechatRepository
import java.util.ArrayList
import java.util.regex.Pattern

class WechatMessageFragment : Fragment() {
    companion object {
        /**
         * Running this scene speaks whatever text the caller put under "key_chat", skips empty
         * text, and always reports the event as handled. Both listeners compare
         * SceneManager.getTopScene() against this object to decide whether to act.
         */
        val listScene = Scene("WECHAT_MESSAGE_LIST",
                true, false) {
            val text = it["key_chat"] as String?
            if (!TextUtils.isEmpty(text)) {
                VoiceManager.playTts(text!!)
            }
            return@Scene true
        }
    }

    interface ItemSelectListener {
        fun onSelect(pos: Int)
    }

    private var adapter: MessageAdapter? = null

    private val wakeupListener = object : VoiceManager.OnWakeupListener {
        override fun onSleep() {
            // Going to sleep while the list is on top drops any half-finished reply, so the next
            // wakeup starts again from picking a conversation.
            if (SceneManager.getTopScene() == listScene) {
                WechatStateMachine.changeState(WechatStateMachine.initState)
            }
        }

        override fun onWakeup(): String? {
            if (SceneManager.getTopScene() == listScene) {
                // tipText is set by a touch selection; it is shown once on the next wakeup and
                // then cleared, so later wakeups fall back to the default hint. The returned
                // prompt is always the default hint.
                if (null == tipText) {
                    tipText = "你可以说：“回复第几个”或“联系人的名字”"
                }
                activity?.let {
                    AlertService.showVoiceTips(it, tipText!!, "")
                }
                tipText = null
                return "你可以说：“回复第几个”或“联系人的名字”"
            }
            // When another scene is on top, waking up only reloads the list from the repository
            // and returns no prompt.
            adapter?.let {
                it.mWechatMessages = loadMessages()
                it.notifyDataSetChanged()
            }
            return null
        }
    }

    /**
     * Holds the dictated message body between the input and confirm states, not a contact name.
     */
    private var pendingName: String? = null
    private var tipText: String? = null
    /**
     * With the value 1 the list uses a LinearLayoutManager; larger values switch to a grid.
     */
    private var spanCount = 1
    private val nlpListener = object : VoiceManager.OnNlpResultListener {
        // Returns false when there are no parameters, no "key_text", the list scene is not on top,
        // or in the init state when neither pattern matches. In those cases other listeners can
        // handle the result.
        override fun onNlpResult(result: Semanteme): Boolean {
            /*如果可以在此处获取识别转化后的语义结果，可在此设置相应逻辑。此回调在语义结果返回后被回调*/
            val params = result.parameters ?: return false
            params.let {
                val data = it["key_text"] as String? ?: return false
                if (SceneManager.getTopScene() != listScene) return false
                when (WechatStateMachine.getCurrentState().name) {
                    "state_init" -> {
                        val noRegex = "(回复第)([\\s\\S]*)(个)"
                        val p = Pattern.compile(noRegex)
                        val m = p.matcher(data)
                        val nameRegex = "(回复)([\\s\\S]*)"
                        val np = Pattern.compile(nameRegex)
                        val nm = np.matcher(data)
                        // The ordinal pattern is tried first because text such as "回复第三个" also
                        // matches the name pattern. If the parser yields 3, index becomes 2.
                        if (m.matches()) {
                            val intents = m.group(2)
                            val index = ChineseNumberParser.parse(intents) - 1
                            // An out-of-range ordinal only speaks how many messages exist, and the
                            // state stays at init.
                            if (index < 0 || index >= (adapter?.getItemCount() ?: 0)) {
                                it.put("key_chat", "当前只有${adapter?.getItemCount() ?: 0}条消息哦")
                                SceneManager.dispatch(it)
                                return true
                            }
                            // Keeps a single selected row: every flag is cleared before the chosen
                            // one is set.
                            adapter?.mWechatMessages?.forEach { m ->
                                m.selected = false
                            }
                            adapter?.mWechatMessages?.get(index)?.selected = true
                            adapter?.notifyDataSetChanged()
                            val message = adapter?.getMessage(index)
                            val friendName = message?.friend?.nick
                            it.put("key_chat", String.format(getString(R.string.ask_for_name_to_send), friendName))
                            it.put("friend_name", friendName)
                            // The params map carries the spoken prompt and friend_name into the
                            // wait-for-input state.
                            WechatStateMachine.changeState(WechatStateMachine.waitForInputState, it)
                            return true
                        } else if (nm.matches()) {
                            val namestart = nm.group(2)
                            if (namestart != null) {
                                val namePos = adapter?.indexOfNick(namestart) ?: 0
                                // A negative position means the spoken name is not among the
                                // listed nicks.
                                if (namePos >= 0) {
                                    it.put("friend_name", namestart)
                                    it.put("key_chat", String.format(getString(R.string.ask_for_name_to_send), namestart))
                                    WechatStateMachine.changeState(WechatStateMachine.waitForInputState, it)
                                    adapter?.mWechatMessages?.forEach { m ->
                                        m.selected = false
                                    }
                                    adapter?.mWechatMessages?.get(namePos)?.selected = true
                                    adapter?.notifyDataSetChanged()
                                } else {
                                    it.put("key_chat", namestart + "不在最近消息列表中")
                                    SceneManager.dispatch(it)
                                }
                            } else {
                                it.put("key_chat", "你可以说：“回复第几个”或“联系人的名字”")
                                SceneManager.dispatch(it)
                            }
                        } else {
                            return false
                        }
                    }
                    "state_wait_for_input" -> {
                        // In this state any recognised text is taken as the message body, and the
                        // user is asked to confirm it.
                        pendingName = data
                        it.put("key_chat", getString(R.string.ask_for_send_confirm))
                        WechatStateMachine.changeState(WechatStateMachine.waitForConfirmState, it)
                    }
                    "state_wait_for_confirm" -> {
                        // only short replies can confirm or cancel; anything else is taken as new message text
                        if (data.length <= 6 && Pattern.compile("([\\s\\S]*)((发送)|(确认)|(确定)|(好的)|(是的))([\\s\\S]*)")
                                        .matcher(data).matches()) {
                            // A short reply containing a confirm word, for example "好的发送" (4
                            // characters), hands pendingName to sendState under
                            // "message_will_send".
                            it.put("message_will_send", pendingName)
                            WechatStateMachine.changeState(WechatStateMachine.sendState, it)
                        } else if (data.length <= 6 && data.contains("取消")) {
                            // Cancelling resets to init and puts the voice engine to sleep.
                            WechatStateMachine.changeState(WechatStateMachine.initState, it)
                            VoiceManager.enterSleep()
                        } else {
                            // Longer replies, such as a 7-character sentence, replace the pending
                            // text and repeat the confirm prompt without changing state.
                            pendingName = data
                            it.put("key_chat", getString(R.string.ask_for_send_confirm))
                            WechatStateMachine.dispatchEvent(it)
                        }
                    }
                }
            }
            // Reached by every handled branch, including the name branch, which does not return
            // early.
            return true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_wechat_message, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.message_list)
        // The adapter stays null if the fragment has no context, and every later adapter?. call
        // then does nothing.
        adapter = context?.let {
            MessageAdapter(it, loadMessages(), object : ItemSelectListener {
                // A touch selection marks the row, speaks the prompt for that friend, and keeps
                // the prompt as tipText for the next wakeup. It then moves to wait-for-input with
                // no params.
                override fun onSelect(pos: Int) {
                    adapter?.mWechatMessages?.forEach { m ->
                        m.selected = false
                    }
                    val message = adapter?.getMessage(pos)
                    message?.selected = true
                    adapter?.notifyDataSetChanged()
                    tipText = String.format(getString(R.string.ask_for_name_to_send), message?.friend?.nick)
                    VoiceManager.speak(tipText!!, null, true)
                    WechatStateMachine.changeState(WechatStateMachine.waitForInputState, null)
                }
            })
        }
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context,
                LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.layoutManager = if (spanCount <= 1)
            LinearLayoutManager(recyclerView.context)
        else GridLayoutManager(recyclerView.context, spanCount)
        recyclerView.adapter = adapter
        return view
    }

    /**
     * Builds one entry per friend that has a nick and at least one stored message. Other friends
     * are skipped, and a null friend list yields an empty list.
     */
    private fun loadMessages(): List<WechatMessage> {
        val friends = WechatRepository.getAllFriends()
        val messages: MutableList<WechatMessage> = ArrayList()
        friends?.forEach {
            val nick = it.nick ?: return@forEach
            /*根据联系人昵称获取最新的消息*/
            val message = WechatRepository.getLatestMessage(nick) ?: return@forEach
            Log.d("WechatMessageFragment", "One message:" + message.content
                    + " from " + message.friend?.nick + " is from?" + message.income)
            messages.add(message)
        }
        // Sorting is skipped for zero or one message.
        if (messages.size > 1) {
            messages.sortWith(TimestampComparator())
        }
        return messages
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val tip = it.findViewById<TextView>(R.id.title_text)
            tip?.text = "最近消息"
        }
        // Each time the view is created, the scene is entered and the state machine is reset to
        // init.
        VoiceManager.addWakeupListener(wakeupListener)
        VoiceManager.addNlpResultListener(nlpListener)
        SceneManager.enterScene(listScene)
        WechatStateMachine.changeState(WechatStateMachine.initState)
    }

    override fun onDestroyView() {
        // Unregistering here stops voice callbacks from touching a fragment whose views are gone.
        super.onDestroyView()
        VoiceManager.removeNlpResultListener(nlpListener)
        VoiceManager.removeWakeupListener(wakeupListener)
        SceneManager.exitAnyScene(listScene)
    }

    // newest message first
    class TimestampComparator<T> : Comparator<T> {
        /**
         * Swapping o2 and o1 reverses the order, so timestamps 200 and 100 sort as 200 first. Both
         * arguments are cast to WechatMessage, so this comparator only works on WechatMessage
         * lists.
         */
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as WechatMessage).timestamp, (o1 as WechatMessage).timestamp)
        }

    }
}
