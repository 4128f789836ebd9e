/*
 * Runs an in-car voice assistant as one process-wide object. A bound recording service passes each
 * audio chunk to onRecordData, and the current status decides where it goes: to the wakeup engine
 * while asleep or speaking, or to a queue that AsrThread drains into the ASR engine while
 * listening. A wakeup speaks a greeting through tts(), and when the session is active the end of
 * that speech starts recognition. ASR and NLU callbacks are relayed to registered listeners on the
 * main thread, and semantic results that no listener takes become package-scoped broadcasts. Call
 * state, audio focus and a no-sound counter decide whether to retry recognition or fall back to
 * sleep(); init() must run first and destroy() undoes it.
 */
package com.draroren.carassist.bt.voice

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import com.lordaza.voice.ConversationAction
import com.lordaza.voice.RecordService
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.company.CompanySettingsHelper
import com.draroren.carassist.bt.utils.Utils
import com.draroren.carassist.bt.voice.asr.Asrable
import com.draroren.carassist.bt.voice.asr.OnAsrResultListener
import com.draroren.carassist.bt.voice.common.WebviewActivity
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine
import com.draroren.carassist.bt.voice.speech.SpeechEngineInitFactory
import com.draroren.carassist.bt.voice.speech.SpeechTtsEngine
import com.draroren.carassist.bt.voice.speech.SpeechWakeupEngine
import com.draroren.carassist.bt.voice.tts.Ttsable
import com.draroren.carassist.bt.voice.utils.ScoManager
import com.draroren.carassist.bt.voice.wakeup.Wakeupable
import com.draroren.carassist.settings.SettingsUtil

import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves at once as the recorder's data sink, the wakeup listener, the ASR result listener and the
 * audio-focus listener, so every engine and the service call back into this single shared state.
 */
object VoiceManager : RecordService.OnRecordDataListener, com.draroren.carassist.bt.voice.wakeup.OnWakeupListener,
    OnAsrResultListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Extra keys set on the broadcasts that onNluResult builds; receivers read the city, date,
     * caller, parameter map and volume number under these names.
     */
    const val VALUE_WEATHER_CITY = "value_weather_city"
    const val VALUE_WEATHER_DATE = "value_weather_date"
    const val VALUE_CALLER = "value_caller"
    const val VALUE_EXTRA = "value_extra"
    const val VALUE_VOICE_VOLUME_NUMBER = "VALUE_VOICE_VOLUME_NUMBER"

    /**
     * Actions of the broadcasts sent from onNluResult, each restricted with setPackage to this
     * app's own package.
     */
    const val ACTION_VOICE_WEATHER = "com.draroren.carassist.bt.voice.WEATHER"
    const val ACTION_VOICE_VOLUME_UP = "com.voice.VOLUME_UP.ACTION"
    const val ACTION_VOICE_VOLUME_DOWN = "com.voice.VOLUME_DOWN.ACTION"
    const val ACTION_VOICE_VOLUME_MUTE = "com.voice.VOLUME_MUTE.ACTION"
    const val ACTION_VOICE_VOLUME_UNMUTE = "com.voice.VOLUME_UNMUTE.ACTION"
    const val ACTION_VOICE_VOLUME_NUMBER = "com.voice.VOLUME_NUMBER.ACTION"
    const val ACTION_VOICE_VOLUME_MAX = "com.voice.VOLUME_MAX.ACTION"
    const val ACTION_VOICE_VOLUME_MIN = "com.voice.VOLUME_MIN.ACTION"
    const val ACTION_MULTIMEDIA_QUIT = "com.profile.MULTIMEDIA__QUIT.ACTION"


    /**
     * The four status strings are compared with ==, which in Kotlin calls equals. NONE holds
     * before init and after destroy, SLEEP waits for a wake word, LISTENING feeds ASR and TTS
     * means speech is playing.
     */
    private val TAG = "RecordManager"
    private val STATUS_NONE = "STATUS_NONE"
    private val STATUS_SLEEP = "STATUS_SLEEP"
    private val STATUS_LISTENING = "STATUS_LISTENING"
    private val STATUS_TTS = "STATUS_TTS"

    /**
     * Values for the from argument of onAsrResult, passed unchanged to onRawResult.
     */
    const val RAW_ASR_RESULT_FROM_ONLINE = 0
    const val RAW_ASR_RESULT_FROM_OFFLINE = 1


    /**
     * Limits checked against noSoundCount in onAsrExit. Because the test is >, a normal scene
     * restarts recognition at counts 0 to 3 and sleeps at 4, while an alwaysWakeup scene restarts
     * up to 6 and sleeps at 7.
     */
    private val NO_SOUND_RETRY_COUNT = 3
    private val ALWAYS_RETRY_COUNT = 6

    /**
     * Raised by onAsrNoSound and reset to 0 by sleep(), onAsrResult and destroy().
     */
    private var noSoundCount = 0

    /**
     * Exclusive transient focus taken by wakeupManual for an active session and released by
     * sleep(); while it is held, tts() does not ask for may-duck focus.
     */
    private var hasExclusiveFocus = false
    /**
     * Set only by tts() and cleared by its end callback or by stopTts(), so each may-duck request
     * is abandoned once.
     */
    var hasMayduckFocus = false
    private var mAudioManager: AudioManager? = null

    private var context: Context? = null

    /**
     * Set on OFFHOOK and cleared on IDLE; while it is true, startRecording() returns without
     * starting the service.
     */
    private var inPhoneCall = false
    private var mTelephonyManager: TelephonyManager? = null

    /**
     * The setter forwards to the bound service, and onServiceConnected copies the current value,
     * so a value set before binding still reaches the service.
     */
    var voiceIncomingPhone = false
        set(value) {
            field = value
            mService?.voiceIncomingPhone = value
        }

    private var wakeupEngine: Wakeupable? = null
    var asrEngine: Asrable? = null
        private set
    var ttsEngine: Ttsable? = null
        private set
    /**
     * When true, wakeupManual starts the recorder on demand and sleep() stops it, the call-idle
     * handler does not restart recording, and the end of the init greeting does not enable wakeup.
     */
    var wakeUpExternal = false

    /**
     * Copy-on-write lists let listeners be added or removed during the forEach dispatch loops
     * without a ConcurrentModificationException.
     */
    private val onNlpResultListeners = CopyOnWriteArrayList<OnNlpResultListener>()
    private val onWakeupListeners = CopyOnWriteArrayList<OnWakeupListener>()

    /**
     * Read by onRecordData for every chunk to decide where the audio goes.
     */
    private var currentStatus = STATUS_NONE
        set(status) {
            field = status
        }

    /**
     * All listener dispatch, recognition starts and post-TTS handling run through this main-looper
     * handler; wakeupManual clears every pending callback and message on it.
     */
    var mHandler = Handler(Looper.getMainLooper())

    private var mService: RecordService? = null
    private var mBound = false

    private var voiceManagerInit = false

    /**
     * Registered in init and removed in destroy. A ringing call puts the assistant to sleep, going
     * off-hook stops recording (stopRecording also calls sleep), and returning to idle restarts
     * recording unless wakeUpExternal is set.
     */
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            Log.d(TAG, "phoneNumber:$phoneNumber , state:$state")
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {//挂断
                    stopTts()
                    inPhoneCall = false
                    if (!wakeUpExternal) {
                        startRecording()
                    }
                }

                TelephonyManager.CALL_STATE_RINGING -> {//来电
                    sleep()
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {//接通
                    stopTts()
                    inPhoneCall = true
                    stopRecording()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Rolling buffer of the latest chunks heard while asleep or speaking, capped at 26. A oneshot
     * recognition replays it so that audio captured before ASR started reaches the engine first.
     */
    private val cachedRecords = LinkedList<ByteArray>()
    /**
     * Unbounded blocking queue filled by onRecordData and drained by AsrThread, so recording never
     * waits on engine writes.
     */
    private val asrRecords = LinkedBlockingQueue<ByteArray>()

    /**
     * True from the start of tts() until the engine reports the end or stopTts() runs; stopTts()
     * acts only while it is set.
     */
    private var ttsing = false
    /**
     * Set by wakeupManual when feedback is on and cleared by sleep(); at the end of TTS it chooses
     * between listening again and going to sleep.
     */
    var active = false

    /**
     * When true, tts() stops the recorder before speaking and sleep() re-enables SCO through
     * ScoManager.
     */
    var scoEnable = false

    /**
     * When false, wakeupManual still asks listeners, but it does not mark the session active, take
     * focus or speak.
     */
    var wakeupFeedback = true
    /**
     * Loop flag of AsrThread, set in init after the ASR engine is initialised and cleared by
     * disableAsr.
     */
    internal var asrStarted = false
    /**
     * Saved by startRecognition for recognitionRunnable, which reads it later on the handler.
     */
    private var oneshot = false

    /**
     * Starts the ASR engine, then for oneshot replaces the queue with the cached chunks in arrival
     * order. The cache is emptied either way, and the switch to LISTENING comes last, so live
     * chunks from onRecordData queue behind the replayed ones.
     */
    private val recognitionRunnable = Runnable {
        asrEngine?.start()
        if (oneshot) {
            asrRecords.clear()
            asrRecords.addAll(cachedRecords.take(cachedRecords.size))
        }
        cachedRecords.clear()
        currentStatus = STATUS_LISTENING
    }

    /**
     * take() blocks until a chunk arrives or the thread is interrupted, so asrStarted is only
     * rechecked after the next chunk is queued.
     */
    class AsrThread : Thread() {
        /**
         * Each chunk taken goes to whatever asrEngine is current; disableAsr interrupts the thread
         * so a blocked take() throws and the loop ends.
         */
        override fun run() {
            while (asrStarted) {
                val take = try {
                    asrRecords.take()
                } catch (e: InterruptedException) {
                    break
                }
                asrEngine?.write(take)
            }
        }
    }

    /**
     * Created and started in init once engine setup succeeds; disableAsr sets it back to null.
     */
    private var asrThread: AsrThread? = null

    /**
     * On connect the service gets this object as its record-data listener, so chunks flow only
     * after binding completes.
     */
    private val mConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast assumes the in-process LocalBinder returned by RecordService.
            val binder = service as RecordService.LocalBinder
            mService = binder.service
            mBound = true
            mService?.apply {
                onRecordDataListener = this@VoiceManager
                voiceIncomingPhone = this@VoiceManager.voiceIncomingPhone
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            mBound = false
            mService = null
        }
    }

    /**
     * Does nothing if already initialised. Otherwise it starts and binds RecordService, listens to
     * call state and begins engine init asynchronously. On success, handled on the main handler,
     * it sends a module-init broadcast, initialises ASR and starts AsrThread, then initialises TTS
     * and plays an optional greeting whose end enables wakeup if the setting is on. On failure
     * none of the ASR or TTS setup happens. EventBus registration happens either way.
     */
    fun init(context: Context, greeting: String? = null, deviceId: String? = null) {
        Log.d(TAG, "init status $voiceManagerInit with greeting:$greeting")
        if (voiceManagerInit) return
        mAudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // The flag is set before any async work, so a second call returns early even while engine
        // init is still pending.
        voiceManagerInit = true
        this@VoiceManager.context = context.applicationContext
        //服务
        val intent = Intent(context, RecordService::class.java)
        // Android O and later require startForegroundService here; bindService with
        // BIND_AUTO_CREATE then binds to the same service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

        registerPhoneStateListener()

        // From here on, chunks go to the wakeup path and fill cachedRecords even before any engine
        // is ready.
        currentStatus = STATUS_SLEEP
        wakeupEngine = SpeechWakeupEngine
        asrEngine = SpeechAsrEngine
        ttsEngine = SpeechTtsEngine
        val engineInit = SpeechEngineInitFactory().produce()
        engineInit.init(context, object : InitResult {
            override fun initResult(success: Boolean) {
                mHandler.post {
                    if (success) {
                        context.sendBroadcast(Intent("com.draroren.module.INIT").apply {
                            setPackage(context.packageName)
                        })
                        asrEngine!!.init(context)
                        asrEngine!!.setOnAsrResultListener(this@VoiceManager)
                        asrStarted = true
                        asrThread = AsrThread()
                        asrThread?.start()
                        ttsEngine!!.init(context, object : InitCallback {
                            override fun initCallback(success: Boolean) {
                                if (success) {
                                    // The greeting is spoken only when autoHello is on. Otherwise
                                    // s is null, tts() calls onTtsEnd at once, and wakeup is still
                                    // enabled.
                                    val s = greeting?.takeIf { SettingsUtil.autoHello }
                                    tts(s, null, object : OnTtsResultListener() {
                                        override fun onTtsEnd() {
                                            if (SettingsUtil.voiceWakeup && !wakeUpExternal) {
                                                onScreenOnChanged(SettingsUtil.EnableWakeMessageEvent(true))
                                            }
                                        }
                                    })
                                }
                            }
                        })
                    }
                }
            }
        }, deviceId)
        // Registration delivers EnableWakeMessageEvent to onScreenOnChanged, which the greeting
        // path also calls directly.
        EventBus.getDefault().register(this)
    }

    /**
     * Does nothing before init because context is null. It initialises the wakeup engine with the
     * company wakeup settings and wires listeners only if that succeeds; ASR results from the
     * wakeup engine go into the same onAsrResult and onNluResult as normal recognition.
     */
    fun enableWakeup() {
        context?.let {
            val result = wakeupEngine!!.init(
                it,
                CompanySettingsHelper.obtainSettings(context!!)?.wakeupSettings
            )
            if (result) {
                wakeupEngine!!.setOnWakeupListener(this)
                wakeupEngine!!.setOnAsrResultListener(object : OnAsrResultListener {
                    override fun onAsrResult(asr: String, from: Int) {
                        this@VoiceManager.onAsrResult(asr, from)
                    }

                    override fun onNluResult(result: Semanteme) {
                        this@VoiceManager.onNluResult(result)
                    }
                })
            }
        }

    }

    fun disableWakeup() {
        wakeupEngine?.destroy()
    }

    /**
     * EventBus delivers this on the main thread; the event's flag enables or destroys the wakeup
     * engine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenOnChanged(event: SettingsUtil.EnableWakeMessageEvent) {
        if (event.enable) {
            enableWakeup()
        } else {
            disableWakeup()
        }
    }

    /**
     * The flag is cleared and the thread interrupted before the queue is emptied and the engine
     * destroyed, so the loop leaves its blocking take() instead of waiting for more audio.
     */
    fun disableAsr() {
        asrStarted = false
        asrThread?.interrupt()
        asrThread = null
        asrRecords.clear()
        asrEngine?.destroy()
    }

    /**
     * Returns to the wake-word state. It resets the no-sound count, stops speech, drops active and
     * exclusive focus, stops recognition if listening and posts onSleep to listeners. With
     * wakeUpExternal the recorder is stopped; otherwise it keeps running and SCO is re-enabled
     * when scoEnable is set.
     */
    fun sleep() {
        Log.d("Speech-asr", "sleep!no sound count reset to 0")
        noSoundCount = 0
        stopTts()
        active = false
        if (hasExclusiveFocus) {
            hasExclusiveFocus = false
            abandonAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
        }
        // Recognition is stopped only while LISTENING; the status then becomes SLEEP, so later
        // chunks go to the wakeup engine.
        if (currentStatus == STATUS_LISTENING) {
            stopRecognition()
        }
        currentStatus = STATUS_SLEEP
        mHandler.post {
            onWakeupListeners.forEach {
                it.onSleep()
            }
        }
        if (wakeUpExternal) {
            mService?.stop()
        } else {
            if (context != null && scoEnable) {
                ScoManager.enableSco(context!!)
            }
        }
    }

    private fun registerPhoneStateListener() {
        mTelephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    private fun unregisterPhoneStateListener() {
        mTelephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * Ignored during a call, and does nothing before the service is bound.
     */
    fun startRecording() {
        if (inPhoneCall) return
        mService?.let {
            it.start()
        }
    }

    /**
     * Stopping the recorder also sleeps, which resets the session state and focus.
     */
    fun stopRecording() {
        mService?.stop()
        sleep()
    }

    fun stopRecordingDirectly() {
        mService?.stopDirectly()
    }

    fun stopRecordingDirectlyAnsDisableSco() {
        mService?.stopRecordingDirectlyAnsDisableSco()
    }

    /**
     * Called with each recorded chunk. Stored chunks are copies, so later changes to data do not
     * alter queued audio.
     */
    override fun onRecordData(data: ByteArray) {
        when (currentStatus) {
            STATUS_LISTENING -> {
                val dst = ByteArray(data.size)
                System.arraycopy(data, 0, dst, 0, data.size)
                asrRecords.put(dst)
            }

            STATUS_NONE -> if (currentStatus == STATUS_NONE) {
                return
            }

            STATUS_SLEEP, STATUS_TTS -> {
                wakeupEngine?.write(data)
                // Once 26 chunks are buffered, the oldest is dropped before adding, so the size
                // never goes above 26.
                if (cachedRecords.size >= 26) {
                    cachedRecords.poll()
                }
                val dst = ByteArray(data.size)
                System.arraycopy(data, 0, dst, 0, data.size)
                cachedRecords.offer(dst)
            }
        }
    }

    /**
     * Acts only while the recorder is running. A oneshot wakeup skips the greeting and starts
     * recognition with the cached audio replayed; any other wakeup goes through wakeupManual with
     * source 0.
     */
    override fun onWakeup(word: String, oneshot: Boolean) {
        DiagnosisUtils.write(TAG, "唤醒：$word")
        mService?.let {
            if (it.recording()) {
                if (oneshot) {
                    startRecognition(true)
                } else {
                    wakeupManual(source = 0)
                }
            }
        }
    }

    /**
     * Starts the location service by action, restricted to this package.
     */
    fun startLocationAndReport() {
        context?.startService(Intent("com.lordaza.location.GET").apply {
            setPackage(context?.packageName)
        })
    }

    /**
     * Returns false if the service is unbound or, when wakeup is not external, the recorder is not
     * running. True means the wakeup was scheduled; listeners can still veto it. After the delay,
     * the last non-blank onWakeup text replaces hello: listeners returning null, "" and "Hi" give
     * "Hi", unless forceHello is set. With feedback on, it marks the session active, takes
     * exclusive focus, stops current speech and speaks with tag greeting, whose end starts
     * recognition.
     */
    @JvmOverloads
    fun wakeupManual(
        hello: String = "我在呢", source: Int = 1,
        onTtsResultListener: OnTtsResultListener? = null,
        forceHello: Boolean = false, delay: Long = 0
    ): Boolean {
        mService ?: return false
        if (wakeUpExternal) {
            startRecording()
        } else {
            if (!mService!!.recording()) {
                return false
            }
        }
        startLocationAndReport()
        // This cancels earlier delayed wakeups and a queued recognitionRunnable, and with them any
        // other work posted to mHandler that has not run yet.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({
            onWakeupListeners.forEach {
                if (!it.enableWakeup(source)) {
                    // return@postDelayed leaves the whole delayed block, not just this iteration,
                    // so one false from enableWakeup cancels the wakeup.
                    return@postDelayed
                }
            }
            var ttsString = hello
            onWakeupListeners.forEach {
                it.onWakeup()?.let { t ->
                    if (t.isNotBlank()) {
                        ttsString = t
                    }
                }
            }
            if (wakeupFeedback) {
                active = true
                if (!hasExclusiveFocus) {
                    hasExclusiveFocus = true
                    requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                }
                stopTts()
                tts(if (forceHello) hello else ttsString, "greeting", onTtsResultListener)
            }
        }, delay)
        return true
    }

    /**
     * Posts recognitionRunnable and removes any copy not yet run, so rapid calls start ASR once.
     * The delay is 30 ms when the A2DP connection state equals 2, and 0 otherwise.
     */
    fun startRecognition(oneshot: Boolean = false) {
        var duration = 0L
        if (2 == BluetoothAdapter.getDefaultAdapter()
                .getProfileConnectionState(BluetoothProfile.A2DP)
        ) {
            duration = 30L
        }
        Log.i(TAG, "Recognition delay $duration ms")
        this.oneshot = oneshot
        mHandler.removeCallbacks(recognitionRunnable)
        mHandler.postDelayed(recognitionRunnable, duration)
    }

    /**
     * Stops only the engine; callers set the status that follows.
     */
    fun stopRecognition() {
        asrEngine?.stop()
    }

    /**
     * Each ASR callback is relayed through mHandler, so listeners run on the main looper whatever
     * thread the engine calls from.
     */
    override fun onAsrReady() {
        mHandler.post {
            onNlpResultListeners.forEach {
                it.onAsrReady()
            }
        }
    }

    override fun onSpeechBegin() {
        mHandler.post {
            onNlpResultListeners.forEach {
                it.onAsrStart()
            }
        }
    }

    override fun onAsrEnd() {
        mHandler.post {
            onNlpResultListeners.forEach {
                it.onAsrEnd()
            }
        }
    }

    override fun onAsrMiddleResult(asr: String) {
        super.onAsrMiddleResult(asr)
        mHandler.post {
            onNlpResultListeners.forEach {
                it.onAsrMiddleResult(asr)
            }
        }
    }

    /**
     * Resets the no-sound count, then for each listener checks whether the text ends with a wake
     * phrase: the configured tips, or the built-in literal when no settings exist. A match wakes
     * up again instead of delivering the raw result; for example, with a tip X, a result ending in
     * X calls wakeupManual.
     */
    override fun onAsrResult(asr: String, from: Int) {
        mHandler.post {
            Log.d("Speech-asr", "no sound count reset to 0")
            noSoundCount = 0
            onNlpResultListeners.forEach {
                val companySettings = CompanySettingsHelper.obtainSettings(context!!)
                val wakeupSettings = companySettings?.wakeupSettings
                if (wakeupSettings.isNullOrEmpty()) {
                    Log.d(TAG, "云端没有设置唤醒词")
                    if (asr.endsWith("你好小云")) {
                        Log.i(TAG, "重新唤醒")
                        wakeupManual()
                    } else {
                        Log.d(TAG, "正常语音交互")
                        it.onRawResult(asr, from)
                    }
                } else {
                    val findSetting = wakeupSettings.find {
                        // Settings whose tips are null never match.
                        it.wakeupWordTips?.let { tips -> asr.endsWith(tips) } ?: false
                    }
                    if (findSetting == null) {
                        Log.d(TAG, "正常语音交互")
                        it.onRawResult(asr, from)
                    } else {
                        Log.i(TAG, "重新唤醒")
                        wakeupManual()
                    }
                }
            }
        }
    }

    /**
     * Listeners are tried in order, and the first that returns true takes the result. Otherwise
     * ConversationAction gets a chance. If it declines, the action and intent codes choose a
     * package-scoped broadcast, a spoken reply or a web page.
     */
    override fun onNluResult(result: Semanteme) {
        mHandler.post {
            var resultCatched = false
            for (listener in onNlpResultListeners) {
                if (listener.onNlpResult(result)) {
                    resultCatched = true
                    break
                }
            }
            if (resultCatched) {
                return@post
            }
            val domain = result.action
            val intent = result.intent
            Log.d("VoiceManager", "[onNluResult] domain=$domain intent=$intent")

            // Routing happens only when ConversationAction.action returns false.
            if (!ConversationAction.action(result)) {
                when (domain) {
                    11 -> {
                        when (intent) {
                            24 -> {
                                context?.sendBroadcast(Intent("com.voice.Contacts").apply {
                                    setPackage(context?.packageName)
                                    putExtra(VALUE_CALLER, result.parameters?.get("key_call") as String?)
                                    putExtra(VALUE_EXTRA, result.parameters)
                                })
                            }
                            115 -> {
                                context?.sendBroadcast(Intent("com.voice.openpage").apply {
                                    putExtra("page", "callhistory")
                                    setPackage(context?.packageName)
                                })
                            }

                            110 -> {
                                context?.sendBroadcast(Intent("com.voice.openpage").apply {
                                    putExtra("page", "phonebook")
                                    setPackage(context?.packageName)
                                })
                            }

                            else->{}

                        }
                    }
                    7 -> {
                        context?.sendBroadcast(Intent("com.draroren.carassist.bt.voice.MULTIMEDIA.action").apply {
                            // The whole result is attached under semanteme.result for the media
                            // receiver.
                            putExtra("semanteme.result", result as Parcelable)
                            setPackage(context?.packageName)
                        })
                    }
                    12 -> {
                        when (intent) {
                            18 -> {
                                context?.sendBroadcast(Intent(ACTION_VOICE_WEATHER).apply {
                                    setPackage(context?.packageName)
                                    putExtra(VALUE_WEATHER_CITY, result.parameters?.get("key_weather_city") as String?)
                                    putExtra(VALUE_WEATHER_DATE, result.parameters?.get("key_weather_time") as Long?)
                                })
                            }
                        }
                    }
                    -20180001 -> {
                        // speak the chat reply, then go back to sleep
                        tts(result.parameters?.get("key_chat")?.toString(), null, object : OnTtsResultListener() {
                            override fun onTtsEnd() {
                                sleep()
                            }
                        })
                    }
                    10020001 -> {
                        context?.let {
                            // A null url is passed to WebviewActivity.launch as an empty string.
                            val url: String? = result.parameters?.get("key_html_url") as String?
                            WebviewActivity.launch(it, url ?: "", "技能")
                        }
                    }
                    14 -> {
                        when(intent){
                            36->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_UP).apply {
                                    setPackage(context?.packageName)
                                })
                            }
                            37->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_DOWN).apply {
                                    setPackage(context?.packageName)
                                })
                            }
                            38->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_MUTE).apply {
                                    setPackage(context?.packageName)
                                })
                            }
                            39->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_UNMUTE).apply {
                                    setPackage(context?.packageName)
                                })
                            }
                            10438->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_NUMBER).apply {
                                    setPackage(context?.packageName)
                                    // A missing volume number is sent as 0.
                                    putExtra(VALUE_VOICE_VOLUME_NUMBER, result.parameters?.get(VALUE_VOICE_VOLUME_NUMBER) as Int? ?:0)
                                })

                            }

                            10439->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_MAX).apply {
                                    setPackage(context?.packageName)
                                })
                            }
                            10440->{
                                context?.sendBroadcast(Intent(ACTION_VOICE_VOLUME_MIN).apply {
                                    setPackage(context?.packageName)
                                })
                            }
                            else->{}
                        }
                    }

                    else -> {
                    }
                }
                // Runs after every code branch, including codes with no match, but not when a
                // listener or ConversationAction handled the result.
                if (result.parameters != null) {
                    SceneManager.topSceneThings(result.parameters!!)
                }
            }
        }
    }

    /**
     * Decides what follows a recognition round, after notifying listeners. A top scene with
     * alwaysWakeup keeps restarting until the count exceeds 6. Otherwise code 0 ends the session
     * and a nonzero code retries until the count exceeds 3; for example, a fourth silent round
     * gives 4 > 3 and sleeps. A restart happens only while still LISTENING, so speech or sleep
     * started meanwhile is not overridden.
     */
    override fun onAsrExit(code: Int) {
        mHandler.post {
            onNlpResultListeners.forEach {
                it.onAsrExit()
            }
            val scene = SceneManager.top()
            if (scene != null && scene.alwaysWakeup) {
                Log.d("Speech-asr", "no sound count is $noSoundCount")
                if (noSoundCount > ALWAYS_RETRY_COUNT) {
                    sleep()
                } else {
                    if (currentStatus == STATUS_LISTENING) {
                        startRecognition()
                    }
                }
            } else {
                if (code == 0) {
                    // While speech is playing, clearing active makes the TTS end callback call
                    // sleep instead of restarting recognition.
                    if (currentStatus == STATUS_TTS) {
                        active = false
                    } else {
                        sleep()
                    }
                } else {
                    if (noSoundCount > NO_SOUND_RETRY_COUNT) {
                        sleep()
                    } else {
                        if (currentStatus == STATUS_LISTENING) {
                            startRecognition()
                        }
                    }
                }
            }
        }

    }

    /**
     * Not posted; the counter is read later on the main thread in onAsrExit.
     */
    override fun onAsrNoSound() {
        noSoundCount++
        Log.d("Speech-asr", "no sound count set to $noSoundCount")
    }

    /**
     * Listeners hear every error; code -1008 also forces sleep, and other codes leave the state
     * unchanged.
     */
    override fun onAsrError(code: Int) {
        mHandler.post {
            onNlpResultListeners.forEach {
                it.onAsrError(code)
            }
            if (code == -1008) {
                sleep()
            }
        }
    }

    /**
     * With no engine or empty text, the callback runs at once on the caller's thread and the
     * status is unchanged. Otherwise it cancels recognition, enters TTS, takes may-duck focus
     * unless a focus is already held, and stops the recorder when SCO is on. At the engine's end
     * it clears the flag, releases may-duck, then on main runs the caller's callback before
     * listening again if active or sleeping.
     */
    @JvmOverloads
    fun tts(text: String?, tag: String? = null, onTtsResultListener: OnTtsResultListener? = null) {
        if (ttsEngine == null || TextUtils.isEmpty(text)) {
            onTtsResultListener?.onTtsEnd()
            return
        }
        if (currentStatus == STATUS_LISTENING) {
            Log.i(TAG, "Is listening, cancel first!")
            stopRecognition()
        }
        currentStatus = STATUS_TTS
        if (!hasExclusiveFocus && !hasMayduckFocus) {
            hasMayduckFocus = true
            requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
        }
        ttsing = true
        if (scoEnable) {
            mService?.stop()
        }
        ttsEngine?.tts(text, tag, object : OnTtsResultListener() {
            override fun onTtsEnd() {
                ttsing = false
                if (hasMayduckFocus) {
                    hasMayduckFocus = false
                    abandonAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                }
                mHandler.post {
                    onTtsResultListener?.onTtsEnd()
                    if (active) {
                        startRecording()
                        startRecognition()
                    } else {
                        sleep()
                    }
                }

            }
        })
    }

    /**
     * Does nothing when nothing is speaking. The status is not changed here; callers such as
     * sleep() set the state that follows.
     */
    fun stopTts() {
        if (ttsing) {
            ttsEngine?.stopTts()
            // The engine drops its listener on stop, so the end handling of tts() is done here.
            ttsing = false
            if (hasMayduckFocus) {
                hasMayduckFocus = false
                abandonAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            }
        }
    }

    /**
     * Forwarded to the ASR engine; does nothing before the engine is assigned.
     */
    fun updateLocation(
        latitude: Double, longitude: Double, address: String, city: String,
        time: Long
    ) {
        asrEngine?.updateLocation(latitude, longitude, address, city, time)
    }

    /**
     * Builds the ASR vocabulary from the built-in wake phrase, the configured wake tips and
     * contact names, with colons removed. The HashSet keeps one copy of duplicates, so a contact
     * named like a tip is added once.
     */
    fun updateContacts() {
        if (context == null) return
        val contactInfoList = Utils.getContactInfoList(context!!)
        val list = HashSet<String>()
        list.add("你好小云")
        val companySettings = CompanySettingsHelper.obtainSettings(context!!)
        val wakeupSettings = companySettings?.wakeupSettings

        wakeupSettings?.forEach {
            it.wakeupWordTips?.let { twords ->
                list.add(twords.replace(":", ""))
            }
        }

        contactInfoList.forEach {
            list.add(it.name.replace(":", ""))
        }
        updateContacts(true, list)
    }

    /**
     * Needs init to have set context; otherwise the update is dropped.
     */
    fun updateContacts(add: Boolean, contacts: Set<String>) {
        if (context == null) return
        asrEngine?.updateContacts(add, contacts)
    }

    /**
     * Inserts at the front, so the newest listener gets the first chance to take an NLU result;
     * addLastOnNlpResultListener appends instead.
     */
    fun addOnNlpResultListener(onNlpResultListener: OnNlpResultListener) {
        addOnNlpResultListener(0, onNlpResultListener)
    }

    fun addLastOnNlpResultListener(onNlpResultListener: OnNlpResultListener) {
        addOnNlpResultListener(onNlpResultListeners.size, onNlpResultListener)
    }

    /**
     * Duplicates are ignored with a warning; index must be within 0..size, because
     * CopyOnWriteArrayList.add throws otherwise.
     */
    fun addOnNlpResultListener(index: Int, onNlpResultListener: OnNlpResultListener) {
        if (onNlpResultListeners.contains(onNlpResultListener)) {
            Log.w(TAG, "$onNlpResultListener already exist!")
        } else {
            Log.d(TAG, "addOnNlpResultListener$onNlpResultListener@$index")
            onNlpResultListeners.add(index, onNlpResultListener)
        }
    }

    fun removeOnNlpResultListener(onNlpResultListener: OnNlpResultListener) {
        Log.d(TAG, "removeOnNlpResultListener$onNlpResultListener")
        onNlpResultListeners.remove(onNlpResultListener)
    }

    /**
     * Default index 1 puts the new listener after the first one: [A] plus B gives [A,B], then C
     * gives [A,C,B]; on an empty list it is clamped to 0.
     */
    fun addOnWakeupListener(onWakeupListener: OnWakeupListener) {
        addOnWakeupListener(1, onWakeupListener)
    }

    fun addOnLastWakeupListener(onWakeupListener: OnWakeupListener) {
        addOnWakeupListener(onWakeupListeners.size, onWakeupListener)
    }

    /**
     * An index out of range is clamped to the nearest end instead of throwing.
     */
    fun addOnWakeupListener(index: Int, onWakeupListener: OnWakeupListener) {
        if (onWakeupListeners.contains(onWakeupListener)) {
            Log.w(TAG, "$onWakeupListener already exist!")
        } else {
            Log.d(TAG, "addOnNlpResultListener$onWakeupListener@$index")
            var i = index
            if (i > onWakeupListeners.size) {
                i = onWakeupListeners.size
            } else if (index < 0) {
                i = 0
            }
            onWakeupListeners.add(i, onWakeupListener)
        }
    }

    fun removeOnWakeupListener(onWakeupListener: OnWakeupListener) {
        Log.d(TAG, "removeOnWakeupListener$onWakeupListener")
        onWakeupListeners.remove(onWakeupListener)
    }

    /**
     * Focus changes are only logged; playback and recognition are not paused for them.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        Log.d(TAG, "audio focus change to $focusChange")
    }

    /**
     * Listeners are cleared first, so the onSleep that sleep() posts finds an empty list. The
     * status then becomes NONE so incoming chunks are dropped, engines and ASR thread are torn
     * down, the service is unbound and stopped, and init may run again.
     */
    fun destroy() {
        Log.d(TAG, "destroy")
        EventBus.getDefault().unregister(this)
        onNlpResultListeners.clear()
        onWakeupListeners.clear()
        voiceManagerInit = false
        noSoundCount = 0
        if (currentStatus != STATUS_SLEEP) {
            sleep()
        }
        currentStatus = STATUS_NONE
        ttsEngine?.destroy()
        disableWakeup()
        disableAsr()
        if (mBound) {
            context?.unbindService(mConnection)
            mBound = false
            mService = null
        }
        unregisterPhoneStateListener()
        context?.stopService(Intent(context, RecordService::class.java))
    }

    /**
     * Android O and later use AudioFocusRequest, older versions STREAM_MUSIC. The result is only
     * logged; callers set their focus flags before the request whether or not it is granted.
     */
    private fun requestAudioFocus(focus: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val afr = AudioFocusRequest.Builder(focus)
                .setOnAudioFocusChangeListener(this)
                .build()
            val audioFocusRequest = mAudioManager?.requestAudioFocus(afr)
            Log.d(
                TAG,
                "request focus " + (if (focus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) "EXCLUSIVE" else "MAY_DUCK") + "->" + audioFocusRequest
            )
        } else {
            val result = mAudioManager?.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                focus
            )
            Log.d(
                TAG,
                "request focus " + (if (focus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) "EXCLUSIVE" else "MAY_DUCK") + "->" + result
            )
        }
    }

    /**
     * Before Android O, focus is abandoned by listener, so the focus argument only affects the log
     * text.
     */
    fun abandonAudioFocus(focus: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val afr = AudioFocusRequest.Builder(focus)
                .setOnAudioFocusChangeListener(this)
                .build()
            val audioFocusRequest = mAudioManager?.abandonAudioFocusRequest(afr)
            Log.d(
                TAG,
                "abandon focus " + (if (focus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) "EXCLUSIVE" else "MAY_DUCK") + "->" + audioFocusRequest
            )
        } else {
            val result = mAudioManager?.abandonAudioFocus(this)
            Log.d(
                TAG,
                "abandon focus " + (if (focus != AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) "EXCLUSIVE" else "MAY_DUCK") + "->" + result
            )
        }
    }

    /**
     * tts() calls onTtsEnd directly when there is nothing to speak, and otherwise on the main
     * looper after the engine finishes.
     */
    abstract class OnTtsResultListener {
        abstract fun onTtsEnd()
    }

    /**
     * Only onNlpResult is required, and returning true takes the result so later listeners and the
     * built-in routing are skipped.
     */
    abstract class OnNlpResultListener {
        abstract fun onNlpResult(result: Semanteme): Boolean

        open fun onAsrReady() {

        }

        open fun onAsrStart() {

        }

        open fun onAsrExit() {

        }

        open fun onAsrEnd() {

        }

        open fun onAsrMiddleResult(asr: String) {

        }

        open fun onRawResult(result: String, from: Int) {

        }

        open fun onAsrError(code: Int) {

        }
    }

    /**
     * sleep() posts onSleep; onWakeup returns text to speak, and null or blank keeps the default
     * greeting.
     */
    abstract class OnWakeupListener {
        /**
         * return true to enable wakeup or false to skip wakeup.
         * source represent the source of wakeup:
         * 0 for the wakeup engine, 1 (default) for a manual wakeup.
         */
        open fun enableWakeup(source: Int): Boolean {
            return true
        }

        abstract fun onSleep()

        abstract fun onWakeup(): String?
    }

}
