/*
 * Speaks a text through SpeechTtsEngine from a started, unbound service: the companion tts helper
 * starts it with the text as an extra, onStartCommand stores the text and asks the engine to
 * initialise with this service as callback, and initCallback then speaks it, stopping the service
 * when speech ends or init fails.
 */
package red.quiet.remind

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.draroren.carassist.bt.voice.InitCallback
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.speech.SpeechTtsEngine

/**
 * TTS 播报服务
 */
class TtsService : Service(), InitCallback {

    companion object {
        const val TTS_SERVICE_EXTRA_TEXT = "tts_service_extra_text"

        /**
         * 播放文本
         *
         * @param context 上下文
         * @param text 文本
         */
        fun tts(context: Context, text: String) {
            val intent = Intent(context, TtsService::class.java)
            intent.putExtra(TTS_SERVICE_EXTRA_TEXT, text)
            context.startService(intent)
        }
    }

    /**
     * Set only on the first start (startId 1); when true, onDestroy leaves the engine running.
     */
    private var ttsAlreadyInit = false
    private var text = ""

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (startId == 1) ttsAlreadyInit = SpeechTtsEngine.initTtsSuccess

        // Only the latest start's text is kept, and initCallback reads this field rather than the
        // intent.
        text = intent?.getStringExtra(TTS_SERVICE_EXTRA_TEXT) ?: ""

        SpeechTtsEngine.init(this, this)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun initCallback(success: Boolean) {
        if (success) {
            SpeechTtsEngine.tts(text, text, object : VoiceManager.OnTtsResultListener() {
                override fun onTtsEnd() {
                    this@TtsService.stopSelf()
                }
            })
        } else {
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the engine only if it was not already initialised at the first start.
        if (!ttsAlreadyInit) {
            SpeechTtsEngine.destroy()
        }
    }

}
