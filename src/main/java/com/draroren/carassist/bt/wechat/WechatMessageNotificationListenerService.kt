/*
 * Turns notifications from one messaging app into spoken, on-screen and stored messages, and runs
 * short voice dialogues for replying to them and for navigating to shared locations.
 * onNotificationPosted filters each notification, sorts its text by pattern into voice, location
 * or plain text messages, and sends voice and location messages to WeChatManager. Plain text is
 * shown, saved through DatabaseManager and read aloud. The two voice listeners then handle replies
 * and navigation commands. The fields from, messageWillSend, query4Confirm, address and
 * addressName are shared by the notification path, the voice callbacks and startNav, and hold the
 * state of the dialogue in progress.
 */
package com.draroren.carassist.bt.wechat

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Parcelable
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import com.draroren.ag35.remotekey.wx.WeChatManager
import com.draroren.carassist.bt.App
import com.draroren.carassist.bt.R
import com.draroren.carassist.bt.nav.utils.AppUtils
import com.draroren.carassist.bt.profile.settings.WechatHelper
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.Scene
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.wechat.WechatMessageStateManager
import com.draroren.carassist.wechat.database.DatabaseManager
import java.util.HashMap
import java.util.regex.Pattern

class WechatMessageNotificationListenerService : NotificationListenerService() {
    companion object {
        const val TAG = "WechatMessageService"
        /**
         * Entered when location details arrive, checked by onNlpResult and onStartCommand to route
         * commands, and exited in onSleep.
         */
        val WECHAT_LOCATION_SCENE = Scene("WECHAT_LOCATION", true, false, true)

        /**
         * True only when none of the other three text patterns match; for example "hi" from "Ann"
         * has no count prefix and no colon, so all three are false.
         */
        fun singlePersonMessage(content: String, from: String) = !singlePersonMessages(content, from) && !singleGroupMessage(content, from) && !singleGroupMessages(content, from)
        /**
         * Matches a multi-message summary such as "[3条]Ann: hi", where the bracketed count is
         * followed by the sender's name; the name is quoted, so regex characters in it match
         * literally.
         */
        fun singlePersonMessages(content: String, from: String) =
            Pattern.compile("^\\[[0-9]+条]${Pattern.quote(from)}:[\\s\\S]*")
                .matcher(content).matches()

        /**
         * Matches any text with a colon that does not begin with a bracketed count, such as "Bob:
         * hi" posted under the group title; from plays no part.
         */
        fun singleGroupMessage(content: String, from: String) =
            Pattern.compile("[\\s\\S]*:[\\s\\S]*")
                .matcher(content).matches() && !Pattern.compile("^\\[[0-9]+条][\\s\\S]*")
                .matcher(content).matches()

        /**
         * Needs a count prefix and a colon, but drops the sender-named form, so "[2条]Bob: hi"
         * under "Team" matches and "[2条]Team: hi" from Team does not.
         */
        fun singleGroupMessages(content: String, from: String) = !singlePersonMessages(content, from) && Pattern.compile("^\\[[0-9]+条][\\s\\S]*:[\\s\\S]*")
            .matcher(content).matches()

        /**
         * Only content that is exactly "[位置]" matches.
         */
        fun singlePersonLocation(content: String, from: String) =
            Pattern.compile("\\[位置]")
                .matcher(content).matches()

        /**
         * Matches "[2条]Ann: [位置]" when from is "Ann"; there is exactly one space after the colon.
         */
        fun singlePersonLocations(content: String, from: String) =
            Pattern.compile("\\[[0-9]+条]${Pattern.quote(from)}: \\[位置]")
                .matcher(content).matches()

        /**
         * Matches any "name: [位置]" text, including the person-multiple form, so the when blocks
         * below test the person cases first.
         */
        fun singleGroupLocation(content: String, from: String) =
            Pattern.compile("[\\s\\S]*: \\[位置]")
                .matcher(content).matches()

        /**
         * Matches a count prefix followed directly by the location tag, with no name or colon.
         */
        fun singleGroupLocations(content: String, from: String) =
            Pattern.compile("\\[[0-9]+条]\\[位置]")
                .matcher(content).matches()

        /**
         * Matches only the bare voice tag, as singlePersonLocation does for the location tag.
         */
        fun singlePersonVoice(content: String, from: String) =
            Pattern.compile("\\[语音]")
                .matcher(content).matches()

        fun singlePersonVoices(content: String, from: String) =
            Pattern.compile("\\[[0-9]+条]${Pattern.quote(from)}: \\[语音]")
                .matcher(content).matches()

        /**
         * Excluding both multi-message forms keeps "[2条]Bob: [语音]" out of the single-group case.
         */
        fun singleGroupVoice(content: String, from: String) =
            !singlePersonVoices(content, from) && !singleGroupVoices(content, from) && Pattern.compile("[\\s\\S]*: \\[语音]")
                .matcher(content).matches()

        fun singleGroupVoices(content: String, from: String) =
            !singlePersonVoices(content, from) && Pattern.compile("\\[[0-9]+条][\\s\\S]*: \\[语音]")
                .matcher(content).matches()
    }

    /**
     * Written by the listener connect and disconnect callbacks and read by the delayed check
     * posted in onStartCommand.
     */
    @Volatile
    private var onConnected = false

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate")
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        Log.i(TAG, "onListenerConnected")
        onConnected = true
        // The same listeners are registered again on every handled notification and removed on
        // disconnect and destroy.
        VoiceManager.addOnWakeupListener(onWakeupListener)
        VoiceManager.addLastOnNlpResultListener(onNlpResultListener)
        WechatMessageStateManager.sendState.mContext = applicationContext
    }

    /**
     * Set once a reply draft exists and confirmation has been asked for, so the next short
     * utterance is read as cancel, confirm or new text; cleared in onSleep.
     */
    private var query4Confirm = false
    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * service.
     */
    private val mHandler = Handler()
    /**
     * Title of the last accepted notification; it is the reply target in onNlpResult and the
     * sender named in location prompts.
     */
    private var from: String? = ""
    /**
     * Set from the location callback (title cut before any "(") and joined with address by
     * startNav.
     */
    private var addressName = ""
    private var address = ""
    private val onWakeupListener = object : VoiceManager.OnWakeupListener() {
        override fun onWakeup(): String? {
            return null
        }

        // Clears the tips and both dialogue scenes and resets the confirmation flag, so the next
        // wakeup starts without a draft.
        override fun onSleep() {
            AlertService.hideWechatips(this@WechatMessageNotificationListenerService)
            SceneManager.exitAny(SceneManager.WECHAT_MESSAGE_SCENE)
            SceneManager.exitAny(WECHAT_LOCATION_SCENE)
            query4Confirm = false;
        }
    }

    /**
     * Reply draft taken from the key_text parameter; it is sent to from once a confirmation word
     * is heard.
     */
    private var messageWillSend: String? = ""
    private val onNlpResultListener = object : VoiceManager.OnNlpResultListener() {
        override fun onNlpResult(result: Semanteme): Boolean {
            // The message scene is checked before the location scene, so while both are present
            // only the reply dialogue reacts.
            if (SceneManager.contains(SceneManager.WECHAT_MESSAGE_SCENE)) {
                if (query4Confirm) {
                    val text = result.parameters?.get("key_text") as String?
                    if (text != null) {
                        // Only utterances of six characters or fewer are tested as commands; for
                        // example "好的我到了马上下来" (nine characters) becomes the new draft even though
                        // it starts with a confirm word.
                        if (text.length <= 6) {
                            // Cancel is tested before the confirm words, so "取消发送" cancels even
                            // though it contains "发送".
                            if (text.contains("取消")) {
                                VoiceManager.sleep()
                                AlertService.hideWechatips(this@WechatMessageNotificationListenerService)
                            } else if (Pattern.compile("([\\s\\S]*)((发送)|(确认)|(确定)|(好的)|(是的))([\\s\\S]*)")
                                    .matcher(text).matches()
                            ) {
                                Log.i(TAG, "Will send $messageWillSend to $from")
                                VoiceManager.sleep()
                                // The callback is one-shot and clears itself after reporting; its
                                // from and content parameters shadow the field. A sent message is
                                // saved with false, where incoming messages use true, and the
                                // result is spoken after 500 ms.
                                WeChatManager.getInstance().setSendMsgListener { PID, from, content, state ->
                                    if (state) {
                                        DatabaseManager.saveWechatMessage(content, from, false, null)
                                        mHandler.postDelayed({
                                            VoiceManager.tts("发送成功")
                                        }, 500)
                                    } else {
                                        mHandler.postDelayed({
                                            VoiceManager.tts("发送失败")
                                        }, 500)
                                    }
                                    WeChatManager.getInstance().setSendMsgListener(null)
                                }
                                // The send listener is installed before this request, and the
                                // current time is passed as a string in the third argument.
                                WeChatManager.getInstance().onRequestSendMsg(
                                    from,
                                    messageWillSend,
                                    System.currentTimeMillis().toString()
                                )
                            } else {
                                // A short text that is neither a cancel nor a confirm word
                                // replaces the draft, and the tips are updated to show it.
                                messageWillSend = text
                                VoiceManager.tts(getString(R.string.query_4_confirm))
                                query4Confirm = true
                                AlertService.showWechatMessageTips(
                                    this@WechatMessageNotificationListenerService,
                                    null,
                                    null,
                                    text,
                                    null,
                                    true,
                                    WeChatManager.getInstance().isAccessibilitySettingsOn
                                )
                            }
                        } else {
                            // Long text replaces the draft and asks for confirmation again,
                            // without updating the tips.
                            messageWillSend = result.parameters?.get("key_text") as String?
                            VoiceManager.tts(getString(R.string.query_4_confirm))
                            query4Confirm = true
                        }
                    }
                } else {
                    // The first utterance after entering the message scene becomes the draft.
                    messageWillSend = result.parameters?.get("key_text") as String?
                    VoiceManager.tts(getString(R.string.query_4_confirm))
                    query4Confirm = true
                }
                // Returning true consumes every result in the message scene; the location branch
                // consumes only matched commands, and all other results fall through to false.
                return true
            } else if (SceneManager.contains(WECHAT_LOCATION_SCENE)) {
                val text = result.parameters?.get("key_text") as String?
                if (text != null) {
                    if (text.length <= 6) {
                        // For example "导航" or "是的" starts navigation; because matching is by
                        // substring, any short text containing "确认" or "好的" also counts.
                        if (Pattern.compile("[\\s\\S]*((确认导航)|(确定导航)|(导航)|(确认)|(好的)|(是的))[\\s\\S]*")
                                .matcher(text).matches()
                        ) {
                            startNav()
                            return true
                        } else if (text.contains("取消")) {
                            cancelNav()
                            return true
                        }
                    }
                }
            }
            return false
        }

        // Shows the partial recognition text in the tips while the user is still dictating a
        // reply.
        override fun onAsrMiddleResult(asr: String) {
            super.onAsrMiddleResult(asr)
            if (SceneManager.contains(SceneManager.WECHAT_MESSAGE_SCENE)) {
                AlertService.showWechatMessageTips(
                    this@WechatMessageNotificationListenerService,
                    null,
                    null,
                    asr,
                    null,
                    true,
                    WeChatManager.getInstance().isAccessibilitySettingsOn
                )
            }
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)
        // Notifications are dropped in this order: other packages, accessibility off, feature
        // disabled, or the message scene already on top.
        if ("com.tencent.mm" != sbn.packageName) return
        if (!WeChatManager.getInstance().isAccessibilitySettingsOn) return
        if (!WechatHelper.wechatEnable(this)) return
        if (SceneManager.top() == SceneManager.WECHAT_MESSAGE_SCENE) {
            Log.w(TAG, "Already weichat, ignore")
            return
        }
        val notification = sbn.notification
        val extras = notification.extras

        // The title is stored before the null check, so a notification without a title leaves from
        // null.
        from = extras.getString(Notification.EXTRA_TITLE)
        var content = extras.getString(Notification.EXTRA_TEXT)
        if (from == null || content == null) {
            return
        }
        Log.d(TAG, "Receive raw content·$content·from·$from·")
        // Voice-call notices are ignored: the exact call texts, or the call tag optionally
        // preceded by a count and the sender, as in "[2条]Ann: [语音通话]".
        if (Pattern.compile("语音通话中, 轻击以继续|语音通话中|\\[语音通话]|^(\\[[0-9]+条]${Pattern.quote(from!!)}: )?\\[语音通话]")
                .matcher(content).matches()
        ) {
            Log.w(TAG, "语音呼叫，忽略")
            return
        }
        if (application is App && (application as App).inBackground) {
            Log.w(TAG, "App在后台，忽略")
            return
        }
        // The tap intent is cached per sender unless the text contains "下载".
        if (!content.contains("下载")) {
            WeChatManager.getInstance().cacheIntent(from, notification.contentIntent)
        }
        // From API 23 the large icon is read as an Icon and turned into a Bitmap; older versions
        // read the Bitmap from the extras.
        val avatar: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notification.getLargeIcon()?.loadDrawable(this)?.toBitmap()
        } else {
            extras.getParcelable<Bitmap>(Notification.EXTRA_LARGE_ICON)
        }

        VoiceManager.addOnWakeupListener(onWakeupListener)
        VoiceManager.addLastOnNlpResultListener(onNlpResultListener)
        // Voice and location patterns are tested before the text patterns, because text like "Ann:
        // [语音]" would also match singleGroupMessage. Voice and location return true; text returns
        // false after trimming content.
        val handleDefault = when {
            //单人
            singlePersonVoice(content, from!!) -> true
            //单人多条
            singlePersonVoices(content, from!!) -> true
            //群
            singleGroupVoice(content, from!!) -> true
            //群多条
            singleGroupVoices(content, from!!) -> true
            //单人
            singlePersonLocation(content, from!!) -> true
            //单人多条
            singlePersonLocations(content, from!!) -> true
            //群
            singleGroupLocation(content, from!!) -> true
            //群多条
            singleGroupLocations(content, from!!) -> true

            //单人多条
            singlePersonMessages(content, from!!) -> {
                // For "[3条]Ann: hi" from "Ann", indexOf gives 4, and 4 + 3 + 1 = 8 skips the name
                // and colon, leaving " hi".
                content = content.substring(content.indexOf(from!!) + from!!.length + 1)
                false
            }
            //群
            singleGroupMessage(content, from!!) -> {
                // Group text is dropped entirely unless both settings allow it.
                if (!WechatHelper.wechatEnable(this)) {
                    return
                }
                if (!WechatHelper.allGroupMessagesEnable(this)) {
                    return
                }
                false
            }
            //群多条
            singleGroupMessages(content, from!!) -> {
                if (!WechatHelper.wechatEnable(this)) {
                    return
                }
                if (!WechatHelper.allGroupMessagesEnable(this)) {
                    return
                }
                // For "[2条]Bob: hi", indexOf("条]") is 2 and skipping 2 more gives "Bob: hi", so
                // the member's name stays in the text.
                content = content.substring(content.indexOf("条]") + 2)
                false
            }
            else -> false
        }
        // content is unchanged on the true path, so the patterns are matched again here to choose
        // the action; here the multi-message forms are tested first.
        when (handleDefault) {
            true -> {
                when {
                    singlePersonVoices(content, from!!) -> voice(from!!)
                    singlePersonVoice(content, from!!) -> voice(from!!)
                    singleGroupVoice(content, from!!) -> {
                        // Single and multiple group voice, and single group location, also need
                        // both settings before they act.
                        if (WechatHelper.wechatEnable(this) && WechatHelper.allGroupMessagesEnable(
                                this
                            )
                        ) {
                            voice(from!!)
                        }
                    }
                    singleGroupVoices(content, from!!) -> {
                        if (WechatHelper.wechatEnable(this) && WechatHelper.allGroupMessagesEnable(
                                this
                            )
                        ) {
                            voice(from!!)
                        }
                    }
                    singlePersonLocations(content, from!!) -> location(avatar)
                    singlePersonLocation(content, from!!) -> location(avatar)
                    singleGroupLocation(content, from!!) -> {
                        if (WechatHelper.wechatEnable(this) && WechatHelper.allGroupMessagesEnable(
                                this
                            )
                        ) {
                            location(avatar)
                        }
                    }
                    singleGroupLocations(content, from!!) -> location(avatar)
                }
                // Voice and location messages end here and never reach the text tips, storage or
                // reading aloud.
                return
            }
            false -> {
            }
        }

        Log.d(TAG, "Receive $content from $from")
        AlertService.showWechatMessageTips(
            this,
            "${from}发来一条消息",
            content,
            "……",
            avatar,
            true,
            WeChatManager.getInstance().isAccessibilitySettingsOn
        )
        // If the sender has no friend record, the file name is derived from the sender's hash.
        val avatarId = DatabaseManager.friend(from!!)?.id?.toString() ?: "from_${from!!.hashCode()}"
        // The avatar is saved under the app's private avatar directory, and the result of
        // saveBitmap is stored with the message, marked true as incoming.
        DatabaseManager.saveWechatMessage(
            content,
            from!!,
            true,
            DatabaseManager.saveBitmap(avatar, getDir("avatar", MODE_PRIVATE).absolutePath, "avatar_$avatarId.jpg")
        )
        // The message state machine is reset before a new reading starts.
        WechatMessageStateManager.changeState(WechatMessageStateManager.initState)
        // With accessibility on, entering the scene and waking up lets the spoken reply flow in
        // onNlpResult follow; otherwise the message is only read out and the user is told about
        // the setting.
        if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
            SceneManager.enter(SceneManager.WECHAT_MESSAGE_SCENE)
            VoiceManager.wakeupManual("${from}发来一条消息，内容如下：$content")
        } else {
            VoiceManager.tts("${from}发来一条消息，内容如下：$content")
            Toast.makeText(
                applicationContext,
                getString(R.string.accessibility_settings_of),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun location(avatar: Bitmap?) {
        if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
            // Captures the sender now, so prompts posted later still name this sender even if from
            // changes.
            val sender = from
            WeChatManager.getInstance().setNewLocationInfoListener { title, address ->
                Log.d(TAG, "New location title is $title, address is $address")
                if (title != null && address != null) {
                    addressName = title
                    // For example, "Park (North Gate)" becomes "Park ", cut at the first "(".
                    if (title.contains("(")) {
                        addressName = title.substring(0, addressName.indexOf("("))
                    }
                    this.address = address
                    // Drops every pending callback on mHandler, including delayed send-result
                    // speech and the rebind check, so only this location's prompts remain.
                    mHandler.removeCallbacksAndMessages(null)
                    // Tips appear after 2.5 s and the spoken question after 3.5 s, so the tips are
                    // already visible when the question is spoken.
                    mHandler.postDelayed({
                        SceneManager.enter(WECHAT_LOCATION_SCENE)
                        AlertService.showWechatMessageTips(
                            this,
                            "${sender}发来一条位置消息",
                            "$address $addressName",
                            "!导航",
                            avatar,
                            true,
                            WeChatManager.getInstance().isAccessibilitySettingsOn
                        )
                    }, 2500)
                    mHandler.postDelayed({
                        VoiceManager.wakeupManual("${sender}发来一条位置消息，内容如下：$address $addressName，确认是否导航？")
                    }, 3500)
                }
            }
            Log.d(TAG, "Try to find $from's location")
            // The result listener is installed and the tips and voice are cleared before the
            // location is requested.
            AlertService.hideWechatips(this)
            VoiceManager.sleep()
            WeChatManager.getInstance().onGetLocation(from)
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.accessibility_settings_of),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun voice(nick: String) {
        if (WeChatManager.getInstance().isAccessibilitySettingsOn) {
            // Playback of the sender's voice message is left to WeChatManager; nothing is stored
            // or shown here.
            WeChatManager.getInstance().onBroadcastVoice(nick)
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.accessibility_settings_of),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")
        // If the listener has not connected within 3 s, the component is toggled to force a
        // rebind; the flag is checked again when the delay ends.
        if (!onConnected) {
            mHandler.postDelayed({
                if (!onConnected) {
                    Log.w(TAG, "Service does not work!Rebind")
                    requestRebind()
                }
            }, 3000)
        }
        // The navigation actions are acted on only while the location scene is active; in any
        // other state they are ignored.
        if (SceneManager.contains(WECHAT_LOCATION_SCENE)) {
            when (intent?.action) {
                "com.hase.wechat.Nav" -> {
                    VoiceManager.stopTts()
                    startNav()
                }
                "com.hase.wechat.NavCancel" -> {
                    cancelNav()
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    /**
     * Builds a navigation Semanteme whose destination is address and addressName joined without a
     * separator, then broadcasts it only to this app's own package with isVoiceTrigger set.
     */
    fun startNav() {
        Log.d(TAG, "开始导航去$address $addressName")
        AlertService.hideWechatips(this)
        val hudResult = Semanteme()
        hudResult.action = 8
        hudResult.intent = 22//INTENT_NAVI
        val map = HashMap<String, Any?>()
        map["key_nav_destination"] = address + addressName
        hudResult.parameters = map
        val i = Intent("com.draroren.carassist.bt.voice.NAV.action")
        i.setPackage(AppUtils.getPackageName(this))
        i.putExtra("semanteme.result", hudResult as Parcelable)
        i.putExtra("isVoiceTrigger", true)
        sendBroadcast(i)
    }

    /**
     * Used both for the spoken cancel and for the NavCancel action.
     */
    fun cancelNav() {
        VoiceManager.sleep()
        AlertService.hideWechatips(this)
    }

    /**
     * 重新绑定服务
     */
    private fun requestRebind() {
        // Disabling and then enabling the component without killing the app is a common way to
        // make the system unbind and rebind a notification listener.
        Log.i(TAG, "requestRebind")
        packageManager.setComponentEnabledSetting(
            ComponentName(this, WechatMessageNotificationListenerService::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )

        packageManager.setComponentEnabledSetting(
            ComponentName(this, WechatMessageNotificationListenerService::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Clearing onConnected makes the next onStartCommand schedule the rebind check again.
     */
    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        VoiceManager.removeOnWakeupListener(onWakeupListener)
        VoiceManager.removeOnNlpResultListener(onNlpResultListener)
        onConnected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        // Pending prompts and checks are dropped, and all three listeners are removed, so no
        // callback runs after destruction.
        mHandler.removeCallbacksAndMessages(null)
        VoiceManager.removeOnWakeupListener(onWakeupListener)
        VoiceManager.removeOnNlpResultListener(onNlpResultListener)
        WeChatManager.getInstance().setNewLocationInfoListener(null)
    }
}
