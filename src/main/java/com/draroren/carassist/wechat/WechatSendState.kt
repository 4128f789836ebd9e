/*
 * Sends a WeChat text, location or voice call to a friend picked earlier, and lets the user choose
 * between contacts when the target is ambiguous. enter registers a broadcast receiver for
 * on-screen picks, an NLP listener for spoken "第N个" picks and WeChatManager callbacks, then issues
 * one send request based on WechatMessageStateManager.wechatSendType. Both pick paths pass a
 * 1-based index to onChooseContact and clear contactsChooseShowing. A send result schedules a
 * return to initState after 600 ms. exit undoes every registration and resets the shared fields,
 * so it must pair with each enter.
 */
package com.draroren.carassist.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.util.Log
import com.lordaza.utils.ChineseNumArabicNumUtil
import com.draroren.ag35.remotekey.wx.WeChatManager
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.wechat.database.DatabaseManager
import java.util.regex.Pattern

class WechatSendState : WechatMessageState("state_send") {
    /**
     * Written by the receiver, the NLP listener and handler posts; volatile makes each write
     * visible to the other paths.
     */
    @Volatile
    private var contactsChooseShowing = false
    /**
     * The list shown in the dialog; both pick paths bounds-check against its size, and null counts
     * as size 0, so every pick is rejected.
     */
    private var chooseContacts: List<String>? = null

    /**
     * The no-argument Handler binds to the looper of the thread that builds this state;
     * WeChatManager callbacks are posted onto it.
     */
    private val mHandler = Handler()

    /**
     * Must be set before enter; while null, no receiver is registered and the dialog is neither
     * shown nor hidden.
     */
    var mContext: Context? = null

    /**
     * The extra is a 0-based index defaulting to -1, so a missing extra fails the range check;
     * index 0 becomes contact 1. It acts only while the dialog is showing.
     */
    private val contractsSelectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val selected = intent.getIntExtra("AlertService.EXTRA_WECHAT_SEND_CONTACTS", -1)
            Log.d(TAG, "selected@$selected")
            val contacts = chooseContacts
            if (contactsChooseShowing && selected >= 0 && selected < (contacts?.size ?: 0)) {
                WeChatManager.getInstance().onChooseContact(selected + 1)
                contactsChooseShowing = false
            }
        }

    }

    override fun enter(tag: Any?) {
        VoiceManager.addOnNlpResultListener(onNlpResultListener)
        mContext?.let {
            val filter = IntentFilter("AlertService.ACTION_WECHAT_SEND_CONTACTS")
            // The overload taking RECEIVER_NOT_EXPORTED, which limits delivery to this app's
            // broadcasts, is used from API 33 on.
            if (Build.VERSION.SDK_INT >= 33) {
                it.registerReceiver(contractsSelectReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(contractsSelectReceiver, filter)
            }
        }
        WechatMessageStateManager.currentStateIndex = 3
        VoiceManager.sleep()
        // A null tag skips listener setup and sending; text sends need "message_will_send" in the
        // map.
        @Suppress("UNCHECKED_CAST")
        val map = tag as HashMap<String, Any>?
        if (map != null) {
            WeChatManager.getInstance().setChooseContactListener(object : WeChatManager.WeChatChooseContactListener {
                override fun notifyChooseCancel() {
                    mHandler.post {
                        if (contactsChooseShowing) {
                            contactsChooseShowing = false
                            Log.d(TAG, "notifyChooseCancel")
                            mContext?.let {
                                AlertService.hideWechatContacts(it)
                            }
                        } else {
                            Log.e(TAG, "不在联系人选择对话框，忽略")
                        }
                    }
                }

                override fun notifyChooseContactsList(contacts: MutableList<String>) {
                    mHandler.post {
                        // A non-empty list opens the dialog only once and a second list while it
                        // shows is ignored; an empty list closes an open dialog.
                        if (contacts.isNotEmpty()) {
                            if (!contactsChooseShowing) {
                                contactsChooseShowing = true
                                Log.d(TAG, "notifyChooseContactsList" + contacts.size)
                                chooseContacts = contacts
                                mContext?.let {
                                    AlertService.showWechatContacts(it, ArrayList(contacts))
                                }
                                VoiceManager.wakeupManual("请说：“第几个”", 0, null, true, 500L)
                            } else {
                                Log.e(TAG, "已经显示联系人选择对话框，忽略")
                            }
                        } else {
                            Log.e(TAG, "联系人选择为空")
                            if (contactsChooseShowing) {
                                contactsChooseShowing = false
                                mContext?.let {
                                    AlertService.hideWechatContacts(it)
                                }
                            }
                        }
                    }
                }
            })
            // Clearing pending posts first means only the latest result's delayed transition runs.
            // The listener unsets itself after one result, and the spoken result is skipped when i
            // is 2 or 3.
            WeChatManager.getInstance().setSendMsgListener { i, thing, data, success ->
                mHandler.removeCallbacksAndMessages(null)
                if (success) {
                    if (data != null) {
                        // Only successful sends with non-null data are stored.
                        DatabaseManager.saveWechatMessage(data, thing, false, null)
                    }
                    mHandler.postDelayed({
                        WechatMessageStateManager.changeState(WechatMessageStateManager.initState)
                        if (i != 2 && i != 3) {
                            VoiceManager.tts("发送成功")
                        }
                    }, 600L)
                } else {
                    mHandler.postDelayed({
                        WechatMessageStateManager.changeState(WechatMessageStateManager.initState)
                        if (i != 2 && i != 3) {
                            VoiceManager.tts("发送失败")
                        }
                    }, 600L)
                }
                WeChatManager.getInstance().setSendMsgListener(null)
            }
            // Both values come from the manager before this state is entered; any action other
            // than "location" or "voice_call" is sent as text.
            val thingTobeSend = WechatMessageStateManager.friendNameTobeSend
            val actionTobeSend = WechatMessageStateManager.wechatSendType
            if (actionTobeSend == "location") {
                Log.i(TAG, "微信发送位置给$thingTobeSend")
                WeChatManager.getInstance().onSendLocation(thingTobeSend)
            } else if (actionTobeSend == "voice_call") {
                Log.i(TAG, "微信语音呼叫$thingTobeSend")
                WeChatManager.getInstance().onDialPhone(thingTobeSend)
            } else {
                // The cast throws if the key is absent or not a String; the current time in
                // milliseconds goes along as a string.
                val data = map["message_will_send"] as String
                Log.i(TAG, "微信发送消息\"$data\"给$thingTobeSend")
                WeChatManager.getInstance().onRequestSendMsg(thingTobeSend, data, System.currentTimeMillis().toString())
            }
        }
        VoiceManager.addOnWakeupListener(onWakeupListener)
    }

    /**
     * Cancelling handler posts stops a queued 600 ms transition from changing state after leaving,
     * and the reset flags let the next entry start with no dialog.
     */
    override fun exit() {
        mContext?.unregisterReceiver(contractsSelectReceiver)
        VoiceManager.removeOnNlpResultListener(onNlpResultListener)
        VoiceManager.removeOnWakeupListener(onWakeupListener)
        WeChatManager.getInstance().setSendMsgListener(null)
        WeChatManager.getInstance().setChooseContactListener(null)
        mHandler.removeCallbacksAndMessages(null)
        contactsChooseShowing = false
        chooseContacts = null
    }

    override fun toString(): String {
        return "Wechat_State_Send"
    }

    /**
     * Returns true only when the text matches the ordinal pattern, so other listeners still get
     * unrelated input.
     */
    private val onNlpResultListener = object : VoiceManager.OnNlpResultListener() {
        override fun onNlpResult(result: Semanteme): Boolean {
            val params = result.parameters ?: return false
            val text = params["key_text"] as String? ?: return false
            // Picks a contact by spoken position, e.g. "第二个"
            val pattern = "(第)([\\s\\S]*)(个)"
            // matches needs the whole text; if solve turns group 2 of "第二个" into 2, position is 1
            // and onChooseContact receives 2.
            val matcher = Pattern.compile(pattern).matcher(text)

            if (matcher.matches()) {
                val msgNo = matcher.group(2)
                val position = ChineseNumArabicNumUtil.solve(msgNo!!) - 1
                val contacts = chooseContacts
                if (position >= 0 && position < (contacts?.size ?: 0)) {
                    WeChatManager.getInstance().onChooseContact(position + 1)
                    contactsChooseShowing = false
                    mContext?.let {
                        AlertService.hideWechatContacts(it)
                    }
                    VoiceManager.sleep()
                } else {
                    // An out-of-range ordinal replies with the contact count through the top scene
                    // and still consumes the result.
                    params["key_chat"] = "当前只有" + (contacts?.size ?: 0) + "个联系人哦"
                    SceneManager.topSceneThings(params)
                }
                return true
            }
            return false
        }

        // The top scene's customAlert stays true only between ASR start and exit.
        override fun onAsrStart() {
            super.onAsrStart()
            SceneManager.top()?.customAlert = true
        }

        override fun onAsrExit() {
            super.onAsrExit()
            SceneManager.top()?.customAlert = false
        }
    }

    /**
     * A no-op listener, added in enter and removed in exit.
     */
    private val onWakeupListener = object : VoiceManager.OnWakeupListener() {
        override fun onWakeup(): String? = null

        override fun onSleep() {}
    }

    companion object {
        private const val TAG = "WechatMessageState"
    }
}
