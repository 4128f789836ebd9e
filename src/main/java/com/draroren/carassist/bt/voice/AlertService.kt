/*
 * Runs as a started service that shows and removes three floating overlay windows: a voice-tips
 * banner, a message card and a numbered contact picker. Callers use the companion helpers, which
 * pack extras into an intent and call startService, and onStartCommand dispatches on the intent
 * action to the private show and hide methods. Each window is inflated and added to the
 * WindowManager on its first show, reused while it stays on screen, and removed and nulled on hide
 * or in onDestroy. Showing the voice tips first hides the message card and the reverse, while the
 * contact picker is handled apart from both.
 */
package com.draroren.carassist.bt.voice

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lordaza.voice.R
import com.draroren.carassist.bt.voice.common.WebviewActivity
import java.util.Random
import kotlin.math.abs

class AlertService : Service() {

    /**
     * Set when the voice-tips window is inflated and added, and reset to null when it is removed,
     * so null means the window must be built again; the two text views below are children of it
     * and are cleared with it.
     */
    private var voiceTipsView: View? = null
    private var contentTipView: TextView? = null
    private var voiceContentView: TextView? = null

    /**
     * Same null-means-absent rule as voiceTipsView, applied to the message card window.
     */
    private var wechatTipsView: View? = null

    /**
     * Same null-means-absent rule, applied to the contact picker window.
     */
    private var wechatContactsView: View? = null

    private lateinit var mWindowManager: WindowManager

    /**
     * Last raw screen Y seen by the voice-tips drag handler; only that handler reads or writes it.
     */
    private var mStartY: Float = 0f

    override fun onCreate() {
        super.onCreate()
        // Every addView, updateViewLayout and removeView below goes through this instance;
        // onCreate runs before any onStartCommand, so the lateinit is set before use.
        mWindowManager =  applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        when (intent.action) {
            ACTION_ALERT_SHOW -> {
                hideWechatTipsInternal()
                // A missing content extra ends the request further down, but by then the message
                // card has already been hidden.
                val content = intent.getStringExtra(EXTRA_ALERT_CONTENT)
                val contentTips = intent.getStringExtra(EXTRA_ALERT_CONTENT_TIPS)
                val contentColor = intent.getIntExtra(EXTRA_ALERT_CONTENT_COLOR, Color.WHITE)
                if (content == null) {
                    return START_NOT_STICKY
                }
                // An empty string asks for a random sample phrase with the fixed subtitle, the
                // same pair showDefaultVoiceTips builds on the caller's side.
                if (content == "") {
                    showVoiceTipsInternal(randomVoiceTips(), "试试说",contentColor)
                    return START_NOT_STICKY
                }
                showVoiceTipsInternal(content, contentTips, contentColor)
            }
            ACTION_ALERT_HIDE -> {
                hideVoiceTipsInternal()
            }
            ACTION_ALERT_WECHAT_MESSAGE_SHOW -> {
                hideVoiceTipsInternal()
                val contacts = intent.getStringExtra(EXTRA_ALERT_CONTENT_TIPS)
                val receiveContent: String? = intent.getStringExtra(EXTRA_ALERT_CONTENT)
                val replayContent: String? = intent.getStringExtra(EXTRA_ALERT_CONTENT_OP)
                val avatarFrom: Bitmap? = intent.getParcelableExtra(EXTRA_ALERT_CONTENT_AVATAR)
                // The true default only applies when the extra is absent; showWechatMessageTips
                // always writes this extra, using its own default of false.
                val income: Boolean = intent.getBooleanExtra(EXTRA_ALERT_CONTENT_INCOME, true)
                val canReplay: Boolean = intent.getBooleanExtra(EXTRA_ALERT_CONTENT_REPLY, false)
                showWechatMessageTipsInternal(contacts,receiveContent,replayContent,avatarFrom,income,canReplay)
            }
            ACTION_ALERT_WECHAT_MESSAGE_HIDE -> {
                hideWechatTipsInternal()
            }
            ACTION_ALERT_WECHAT_CONTACTS_SHOW -> {
                val contacts = intent.getStringArrayListExtra(EXTRA_ALERT_CONTENT)
                // A missing list becomes empty, which still creates the picker window, just with
                // no rows.
                showWechatSendContactsInternal(contacts?:emptyList())
            }
            ACTION_ALERT_WECHAT_CONTACTS_HIDE -> {
                hideWechatContactsViewInternal()
            }
            else -> {
                // Any other action, including a null action, removes the voice tips.
                hideVoiceTipsInternal()
            }
        }
        // With START_NOT_STICKY, a killed process does not get the service recreated until another
        // start request arrives.
        return START_NOT_STICKY
    }

    @SuppressLint("NonConstantResourceId", "InflateParams")
    private fun showVoiceTipsInternal(content: String, contentTips: String?, contentColor: Int) {
        // Below API 23 this condition is always true, so no overlay is shown there; without
        // overlay permission the content is shown as a short toast with an appended notice
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "$content（没有悬浮窗权限）", Toast.LENGTH_SHORT).show()
            return
        }
        // The window is built once; later calls while it is showing only update the texts below,
        // so repeated shows never add a second window.
        if (voiceTipsView == null) {
            val wmParams = WindowManager.LayoutParams()
            // TYPE_APPLICATION_OVERLAY is the overlay type for API 26 and later; older releases
            // use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            wmParams.format = PixelFormat.TRANSLUCENT
            // FLAG_NOT_FOCUSABLE keeps key input and focus with the window underneath, while
            // touches inside the overlay's bounds still reach it.
            wmParams.flags = wmParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            val context = this
            voiceTipsView = LayoutInflater.from(context).inflate(R.layout.view_voice_tips, null)

            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT
            // Full screen width with a fixed height of 400 pixels.
            wmParams.height = 400
            // Both buttons call VoiceManager.sleep(); help also opens the URL from the skill_url
            // string resource in WebviewActivity.
            voiceTipsView?.findViewById<View>(R.id.tv_exit)?.setOnClickListener {
                VoiceManager.sleep()
            }
            voiceTipsView?.findViewById<View>(R.id.tv_help)?.setOnClickListener {
                VoiceManager.sleep()
                val skillUrl = getString(R.string.skill_url)
                WebviewActivity.launch(context, skillUrl, "帮助")
            }
            contentTipView = voiceTipsView?.findViewById(R.id.tv_content_tip)
            voiceContentView = voiceTipsView?.findViewById(R.id.tv_content)
            val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

            // Lets the user drag the tips window vertically
            voiceTipsView?.setOnTouchListener { v, event ->
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mStartY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val nowY: Float = event.rawY
                        val movedY: Int = (nowY - mStartY).toInt()
                        // Moves smaller than the touch slop are swallowed without advancing
                        // mStartY, so small steps add up: with a slop of 8, rawY 100 then 105 is
                        // ignored (5), then 110 gives 10, so y grows by 10 and mStartY becomes
                        // 110.
                        if (abs(movedY) < touchSlop) {
                            return@setOnTouchListener true
                        }
                        // The wmParams object captured by this listener is the one shifted and
                        // re-applied each time, so the offset accumulates across drags.
                        wmParams.y += movedY
                        mWindowManager.updateViewLayout(v, wmParams)
                        mStartY = event.rawY
                    }
                }
                true
            }
            // Added only after the listeners and child references are in place.
            mWindowManager.addView(voiceTipsView, wmParams)
        }
        voiceContentView?.text = content
        voiceContentView?.setTextColor(contentColor)
        // A null subtitle hides its row with GONE, so it takes no space; any non-null value, even
        // empty, shows the row.
        if (contentTips == null) {
            contentTipView?.visibility = View.GONE
        } else {
            contentTipView?.visibility = View.VISIBLE
            contentTipView?.text = contentTips
        }
    }

    @SuppressLint("NonConstantResourceId", "InflateParams")
    private fun showWechatMessageTipsInternal(contacts: String?, receiveContent: String?, replayContent: String?, avatarFrom: Bitmap?, income: Boolean, canReplay: Boolean) {
        // Both the received and the reply text are toasted when the overlay cannot be drawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(this)) {
            val context = this
            Toast.makeText(context, "$receiveContent（没有悬浮窗权限）", Toast.LENGTH_SHORT).show()
            Toast.makeText(context, "$replayContent（没有悬浮窗权限）", Toast.LENGTH_SHORT).show()
            return
        }
        // Built once and reused while attached, like the voice-tips window.
        if (wechatTipsView == null) {
            val wmParams = WindowManager.LayoutParams()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            wmParams.format = PixelFormat.TRANSLUCENT
            wmParams.flags = wmParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            val context = this
            wechatTipsView =
                LayoutInflater.from(context).inflate(R.layout.view_wechat_msg, null)
            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Anchored to the top of the screen, with height following the content.
            wmParams.gravity = Gravity.TOP
            val gestureListener = object: GestureDetector.SimpleOnGestureListener() {
                // A long press anywhere on the card removes it and calls VoiceManager.sleep().
                override fun onLongPress(e: MotionEvent) {
                    super.onLongPress(e)
                    hideWechatTipsInternal()
                    VoiceManager.sleep()
                }
            }
            val mGestureDetector = GestureDetector(context, gestureListener)
            wechatTipsView?.setOnTouchListener { _, event ->
                mGestureDetector.onTouchEvent(event)
            }
            mWindowManager.addView(wechatTipsView, wmParams)
            // The two navigation buttons start services by action name; setPackage restricts
            // resolution to this app, as implicit service intents are rejected from API 21 on.
            wechatTipsView?.findViewById<View>(R.id.tv_nav)?.setOnClickListener {
                val navIntent = Intent("com.hase.wechat.Nav")
                navIntent.setPackage(packageName)
                startService(navIntent)
            }
            wechatTipsView?.findViewById<View>(R.id.tv_nav_cancel)?.setOnClickListener {
                val navCancelIntent = Intent("com.hase.wechat.NavCancel")
                navCancelIntent.setPackage(packageName)
                startService(navCancelIntent)
            }
        }

        // Child views are looked up on every call because only the root window is kept in a field.
        val incomeLayout = wechatTipsView?.findViewById<View>(R.id.ll_income_message)
        val outgoLayout = wechatTipsView?.findViewById<View>(R.id.ll_outgo_message)
        val queryConfirm = wechatTipsView?.findViewById<View>(R.id.ll_query_confirm)
        val incomeMessageTips = wechatTipsView?.findViewById<TextView>(R.id.tv_income_message_tips)
        val incomeMessage = wechatTipsView?.findViewById<TextView>(R.id.tv_income_message)
        val outgoMessageTips = wechatTipsView?.findViewById<TextView>(R.id.tv_outgo_message_tips)
        val outgoMessage = wechatTipsView?.findViewById<TextView>(R.id.tv_outgo_message)
        val replayMessageContent = wechatTipsView?.findViewById<TextView>(R.id.tv_replay_message_content)
        val navLayout = wechatTipsView?.findViewById<View>(R.id.ll_nav)
        val replayTips = wechatTipsView?.findViewById<TextView>(R.id.tv_replay_tips)

        // Exactly one of the incoming and outgoing layouts is visible; since the card is reused, a
        // contact, text or avatar passed as null leaves the value from the previous message in
        // place.
        if (income) {
            incomeLayout?.visibility = View.VISIBLE
            outgoLayout?.visibility = View.GONE
            // The avatar is only set for incoming messages.
            if (avatarFrom != null) {
                wechatTipsView?.findViewById<ImageView>(R.id.iv_avatar)?.setImageBitmap(avatarFrom)
            }
            if (contacts != null) {
                incomeMessageTips?.text = contacts
            }
            if (receiveContent != null) {
                incomeMessage?.text = receiveContent
            }
        } else {
            outgoLayout?.visibility = View.VISIBLE
            incomeLayout?.visibility = View.GONE
            if (contacts != null) {
                outgoMessageTips?.text = contacts
            }
            if (receiveContent != null) {
                outgoMessage?.text = receiveContent
            }
        }
        // Three cases: no reply hides all four reply views; a reply equal to the literal
        // navigation marker shows only the navigation buttons; any other reply shows the tips, the
        // reply text and the confirm row.
        if (canReplay) {
            if (replayContent == "!导航") {
                navLayout?.visibility = View.VISIBLE
                replayTips?.visibility = View.GONE
                replayMessageContent?.visibility = View.GONE
                queryConfirm?.visibility =View.GONE
            } else {
                navLayout?.visibility = View.GONE
                replayTips?.visibility = View.VISIBLE
                replayMessageContent?.visibility = View.VISIBLE
                queryConfirm?.visibility =View.VISIBLE
                // A null reply keeps the reply text already in the view.
                if (replayContent != null) {
                    replayMessageContent?.text = replayContent
                }
            }
        } else {
            navLayout?.visibility = View.GONE
            replayTips?.visibility = View.GONE
            replayMessageContent?.visibility = View.GONE
            queryConfirm?.visibility =View.GONE
        }
    }

    @SuppressLint("InflateParams")
    private fun showWechatSendContactsInternal(contacts: List<String>) {
        // Rows are created only when the picker window is created, so a call while it is already
        // showing leaves the existing rows unchanged.
        if (wechatContactsView == null) {
            val wmParams = WindowManager.LayoutParams()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            wmParams.format = PixelFormat.TRANSLUCENT
            wmParams.flags = wmParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            val context = this
            wechatContactsView = LayoutInflater.from(context).inflate(R.layout.view_wechat_send_contacts_select, null)

            wmParams.width = WindowManager.LayoutParams.MATCH_PARENT
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            wmParams.gravity = Gravity.CENTER_VERTICAL
            mWindowManager.addView(wechatContactsView, wmParams)
            val contactsContent = wechatContactsView?.findViewById<ViewGroup>(R.id.ll_contacts_content)
            for (index in contacts.indices) {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_wechat_send_contacts_select, null)
                val indexView = itemView.findViewById<TextView>(R.id.index)
                // Rows are numbered from 1 on screen, so the third contact shows "3".
                indexView.text = (index + 1).toString()
                itemView.findViewById<TextView>(R.id.tv_contact_name).text = contacts[index]
                // A tap calls VoiceManager.sleep(), closes the picker and broadcasts the
                // zero-based position, so tapping the row labelled "3" broadcasts 2.
                itemView.setOnClickListener {
                    VoiceManager.sleep()
                    hideWechatContactsViewInternal()
                    val intent = Intent(ACTION_WECHAT_SEND_CONTACTS)
                    intent.putExtra(EXTRA_WECHAT_SEND_CONTACTS, index)
                    sendBroadcast(intent)
                }
                contactsContent?.addView(itemView)
            }
        }
    }

    /**
     * Removal runs only when a window is attached, so a repeated hide does nothing; the child
     * references are cleared because they belong to the removed view.
     */
    private fun hideVoiceTipsInternal() {
        if (voiceTipsView != null) {
            mWindowManager.removeView(voiceTipsView)
            voiceTipsView = null
            contentTipView = null
            voiceContentView = null
        }
    }

    /**
     * Removes the message card only if it is attached, then nulls the field so the next show
     * rebuilds it.
     */
    private fun hideWechatTipsInternal() {
        if (wechatTipsView != null) {
            mWindowManager.removeView(wechatTipsView)
            wechatTipsView = null
        }
    }

    /**
     * Removes the picker only if attached; the next show rebuilds it with fresh rows.
     */
    private fun hideWechatContactsViewInternal() {
        if (wechatContactsView != null) {
            mWindowManager.removeView(wechatContactsView)
            wechatContactsView = null
        }
    }

    /**
     * All three windows are removed before the service goes away, so none stay attached to the
     * WindowManager, and VoiceManager.sleep() is called last.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideVoiceTipsInternal()
        hideWechatTipsInternal()
        hideWechatContactsViewInternal()
        VoiceManager.sleep()
    }

    /**
     * Returns null because the service is only started through intents, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        /**
         * Prefix for every action and extra name below, which keeps them distinct from names used
         * elsewhere.
         */
        const val TAG = "AlertService"

        const val ACTION_ALERT_SHOW = "$TAG.ACTION_ALERT_SHOW"
        const val ACTION_ALERT_HIDE = "$TAG.ACTION_ALERT_HIDE"
        const val ACTION_ALERT_WECHAT_MESSAGE_SHOW = "$TAG.ACTION_ALERT_WECHAT_MESSAGE_SHOW"
        const val ACTION_ALERT_WECHAT_CONTACTS_SHOW = "$TAG.ACTION_ALERT_WECHAT_CONTACTS_SHOW"
        const val ACTION_ALERT_WECHAT_MESSAGE_HIDE = "$TAG.ACTION_ALERT_WECHAT_MESSAGE_HIDE"
        const val ACTION_ALERT_WECHAT_CONTACTS_HIDE = "$TAG.ACTION_ALERT_WECHAT_CONTACTS_HIDE"
        const val ACTION_WECHAT_SEND_CONTACTS = "$TAG.ACTION_WECHAT_SEND_CONTACTS"

        /**
         * Some keys are shared between actions: for the message card, CONTENT carries the message
         * text and CONTENT_TIPS the contact name; for the picker, CONTENT carries the name list.
         */
        const val EXTRA_ALERT_CONTENT_AVATAR = "$TAG.EXTRA_ALERT_CONTENT_AVATAR"
        const val EXTRA_ALERT_CONTENT_INCOME = "$TAG.EXTRA_ALERT_CONTENT_INCOME"
        const val EXTRA_ALERT_CONTENT_REPLY = "$TAG.EXTRA_ALERT_CONTENT_REPLY"
        const val EXTRA_ALERT_CONTENT_OP = "$TAG.EXTRA_ALERT_CONTENT_OP"
        const val EXTRA_ALERT_CONTENT_TIPS = "$TAG.EXTRA_ALERT_CONTENT_TIPS"
        const val EXTRA_ALERT_CONTENT = "$TAG.EXTRA_ALERT_CONTENT"
        const val EXTRA_ALERT_CONTENT_COLOR = "$TAG.EXTRA_ALERT_CONTENT_COLOR"
        const val EXTRA_WECHAT_SEND_CONTACTS = "$TAG.EXTRA_WECHAT_SEND_CONTACTS"

        private val voice_tips = listOf(
            "随便来首歌", "今天天气怎么样",
            "我想听相声", "讲个故事", "导航去北京天安门", "打电话给中国移动"
        )

        /**
         * A new Random picks an index from 0 to size minus 1, so each of the six phrases can be
         * chosen.
         */
        fun randomVoiceTips(): String {
            return voice_tips[Random().nextInt(voice_tips.size)]
        }

        /**
         * JvmOverloads generates Java overloads for the trailing default parameters.
         */
        @JvmStatic
        @JvmOverloads
        fun showVoiceTips(context: Context,
                          content: String,
                          contentTips: String? = null,
                          contentColor: Int = Color.WHITE) {
            val intent = Intent(context, AlertService::class.java)
            intent.action = ACTION_ALERT_SHOW
            intent.putExtra(EXTRA_ALERT_CONTENT, content)
            // A null tips value is stored as null, which makes the service hide the subtitle row.
            intent.putExtra(EXTRA_ALERT_CONTENT_TIPS, contentTips)
            intent.putExtra(EXTRA_ALERT_CONTENT_COLOR, contentColor)
            context.startService(intent)
        }

        @JvmStatic
        @JvmOverloads
        fun showWechatMessageTips(context: Context,
                                  contacts: String?,
                                  receiveContent: String?,
                                  replayContent: String?,
                                  avatarFrom: Bitmap? = null,
                                  income: Boolean = false,
                                  canReplay: Boolean = false) {
            val intent = Intent(context, AlertService::class.java)
            intent.action = ACTION_ALERT_WECHAT_MESSAGE_SHOW
            intent.putExtra(EXTRA_ALERT_CONTENT_TIPS, contacts)
            intent.putExtra(EXTRA_ALERT_CONTENT, receiveContent)
            intent.putExtra(EXTRA_ALERT_CONTENT_OP, replayContent)
            // The bitmap travels as a Parcelable extra inside the start intent.
            intent.putExtra(EXTRA_ALERT_CONTENT_AVATAR, avatarFrom)
            intent.putExtra(EXTRA_ALERT_CONTENT_INCOME, income)
            intent.putExtra(EXTRA_ALERT_CONTENT_REPLY, canReplay)
            context.startService(intent)
        }

        @JvmStatic
        fun showWechatContacts(context: Context, contacts: ArrayList<String>) {
            val intent = Intent(context, AlertService::class.java)
            intent.action = ACTION_ALERT_WECHAT_CONTACTS_SHOW
            intent.putStringArrayListExtra(EXTRA_ALERT_CONTENT, contacts)
            context.startService(intent)
        }

        /**
         * Picks the random phrase here and sends it as normal content, so the service never sees
         * the empty-string case for this call.
         */
        @JvmStatic
        fun showDefaultVoiceTips(context: Context) {
            showVoiceTips(context, randomVoiceTips(), "试试说")
        }

        /**
         * Hide requests also go through startService, so they start the service if it is not
         * running; that new instance has nothing attached and removes nothing.
         */
        @JvmStatic
        fun hideVoiceTips(context: Context) {
            val intent = Intent(context, AlertService::class.java)
            intent.action = ACTION_ALERT_HIDE
            context.startService(intent)
        }

        @JvmStatic
        fun hideWechatips(context: Context) {
            val intent = Intent(context, AlertService::class.java)
            intent.action = ACTION_ALERT_WECHAT_MESSAGE_HIDE
            context.startService(intent)
        }

        @JvmStatic
        fun hideWechatContacts(context: Context) {
            val intent = Intent(context, AlertService::class.java)
            intent.action = ACTION_ALERT_WECHAT_CONTACTS_HIDE
            context.startService(intent)
        }
    }
}
