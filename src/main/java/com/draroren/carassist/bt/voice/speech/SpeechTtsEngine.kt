/*
 * Local text-to-speech that synthesizes text to a PCM file in the cache directory and then plays
 * that file with a MediaPlayer, setting the audio mode from the Bluetooth state. init builds the
 * engine, an AudioTrack and the shared synthesis intent. The engine's onInit sets initTtsSuccess,
 * and until that flag is true, tts only reports the end of the utterance. Each tts call stores its
 * listener in a shared field, which engine callbacks, MediaPlayer completion and error paths all
 * notify through onTtsEnd. stopTts halts synthesis and playback and drops the listener, and
 * destroy releases everything.
 */
package com.draroren.carassist.bt.voice.speech

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import com.quavador.AIError
import com.quavador.export.config.AILocalTTSConfig
import com.quavador.export.engines.AILocalTTSEngine
import com.quavador.export.intent.AILocalTTSIntent
import com.quavador.export.listeners.AITTSListener
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.voice.InitCallback
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.tts.Ttsable
import java.io.File

object SpeechTtsEngine : Ttsable {
    private const val TAG = "Speech-TtsEngine"
    /**
     * The format shared by the AudioTrack and its minimum buffer size is 16 kHz mono 16-bit, which
     * is 32000 bytes per second.
     */
    private const val mSampleRateInHz: Int = 16000
    private const val mChannelConfig: Int = AudioFormat.CHANNEL_OUT_MONO
    private const val mAudioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
    private const val mMode: Int = AudioTrack.MODE_STREAM
    private const val mStreamType: Int = AudioManager.STREAM_MUSIC

    internal var mAudioManager: AudioManager? = null
    internal var mAudioTrack: AudioTrack? = null
    /**
     * The minimum size for the format above, passed as the AudioTrack buffer size.
     */
    private var mMinBufferSize: Int = 0
    private var mTtsConfig: AILocalTTSConfig.Builder? = null
    private var mEngine: AILocalTTSEngine? = null
    /**
     * One intent is reused for every utterance: init sets its rate, stream type, SSML flag and
     * volume, and each tts call resets the volume.
     */
    private val mLocalTtsIntent = AILocalTTSIntent()

    internal var mediaPlayer: MediaPlayer? = null
    /**
     * Set by onInit and cleared by destroy; init and tts both check it.
     */
    var initTtsSuccess = false
    /**
     * Every utterance is synthesized to and played from this same path, which init sets.
     */
    internal var synthesizeFilePath: String = ""

    /**
     * Synchronized so that two tts calls cannot interleave setting the listener and the volume on
     * the shared intent.
     */
    @Synchronized
    override fun tts(text: String?, tag: String?, onTtsResultListener: VoiceManager.OnTtsResultListener?) {
        if (initTtsSuccess && !TextUtils.isEmpty(text)) {
            this.onTtsResultListener = onTtsResultListener
            if ("_ring" == tag) {//转移电话使用增强音量播报
                mLocalTtsIntent.setSpeechVolume(500)
            } else {
                mLocalTtsIntent.setSpeechVolume(100)
            }
            // The tag, or the text when the tag is null, becomes the utterance id. It comes back
            // as the tag in onSynthesizeFinish, where "_ring" is checked again.
            mEngine?.synthesizeToFile(text, synthesizeFilePath, tag ?: text, mLocalTtsIntent)
        }else {
            Log.e(TAG, "initTtsSuccess is $initTtsSuccess and text is $text")
            // Ends at once when the engine is not ready or the text is null or empty, so the
            // caller is still told the utterance is over.
            onTtsResultListener?.onTtsEnd()
        }

    }

    /**
     * Replaced by each tts call and cleared by stopTts, so callbacks notify whichever listener is
     * current, or none.
     */
    internal var onTtsResultListener: VoiceManager.OnTtsResultListener? = null


    override fun init(context: Context, callback: InitCallback?): Boolean {
        // Once initialization has succeeded, a repeat call reports success without rebuilding
        // anything.
        if (initTtsSuccess) {
            callback?.initCallback(true)
            return true
        }
        synthesizeFilePath = File(context.cacheDir, "tts.pcm").absolutePath
        Log.d(TAG, "synthesizeFilePath:$synthesizeFilePath")
        mAudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat)
        // Any previous track and engine are released before being replaced, so a retry after a
        // failed onInit starts from new objects.
        mAudioTrack?.release()
        mAudioTrack = AudioTrack(mStreamType, mSampleRateInHz, mChannelConfig, mAudioFormat, mMinBufferSize, mMode)
        mEngine?.destroy()
        mEngine = AILocalTTSEngine.creatInstance()
         mTtsConfig = AILocalTTSConfig.Builder()
            .setFrontResBin("tts/v2.1.37_local_front.bin")
             .setDictDb("tts/v2.1.37_aitts_sent_dict_local.db")
            // 替换为对应发音人的后端资源
            .setBackResBinArray(arrayOf("tts/zhilingf_common_back_ce_local.v2.1.0.bin"))
        // The result arrives asynchronously: init returns true below regardless, and the real
        // outcome reaches callback through onInit.
        mEngine?.init(mTtsConfig?.build(), object :
            AITTSListener {

            override fun onInit(status: Int) {
                Log.d(TAG, "onInit status:$status")
                DiagnosisUtils.write(TAG, "onInit status:$status")
               if (status == 0) { // 成功回调
                   initTtsSuccess = true
                   callback?.initCallback(true)
               } else {
                   initTtsSuccess = false
                   callback?.initCallback(false)
               }
            }

            override fun onSynthesizeStart(utteranceId: String?) {
                Log.d(TAG, "onSynthesizeStart@$utteranceId")
            }

            override fun onSynthesizeDataArrived(utteranceId: String?, audioData: ByteArray?) {}

            override fun onSynthesizeFinish(tag: String?) {
                Log.d(TAG, "onSynthesizeFinish@$tag")
                //当前是否使用蓝牙SCO通道
                val flag = mAudioManager?.isBluetoothScoOn?:false
                //合成结束后播放
                mediaPlayer?.release()
                // A new MediaPlayer is created for each utterance, after the previous one has been
                // released.
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setAudioStreamType(mStreamType)
                try{
                    // getDefaultAdapter returns null on a device without Bluetooth; the resulting
                    // exception lands in the catch below, which still ends the utterance.
                    val adapter = BluetoothAdapter.getDefaultAdapter()
                    //当前蓝牙连接状态，检测是否连接蓝牙媒体(A2DP)
                    if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.A2DP)) {
                        mAudioTrack?.play()
                        // Fills 320 bytes by repeating a four-byte pattern chosen by index modulo
                        // 4.
                        val tempBuffer = ByteArray(320)
                        for (i in 0 until tempBuffer.size) {
                            when(i%4) {
                                1-> tempBuffer[i] = 0x00
                                0-> tempBuffer[i] = (0x80).toByte()
                                2-> tempBuffer[i] = (0x80).toByte()
                                3-> tempBuffer[i] = 0x00
                            }
                        }
                        // The range 0..50 is inclusive, giving 51 writes of 16320 bytes in total,
                        // about 0.51 s at 32000 bytes per second.
                        for (i in 0..50) { mAudioTrack?.write(tempBuffer, 0, tempBuffer.size)}
                        mAudioTrack?.stop()
                        // The mode becomes in-communication only for "_ring" while SCO was off,
                        // using flag read before any change. Without an A2DP connection, the mode
                        // is set to normal.
                        if (!flag && tag.equals("_ring")) mAudioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
                    }else mAudioManager?.mode = AudioManager.MODE_NORMAL
                    // Playback starts only once asynchronous preparation finishes. The completion
                    // listener restores normal mode, frees the player and ends the utterance.
                    mediaPlayer?.apply {
                        setOnCompletionListener {
                            mAudioManager?.mode = AudioManager.MODE_NORMAL
                            mediaPlayer?.release()
                            mediaPlayer = null
                            Log.d(TAG, "onMediaPlayerSpeechFinish@$tag")
                            onTtsResultListener?.onTtsEnd()
                        }
                        setOnPreparedListener { mp -> mp.start() }
                        setDataSource(synthesizeFilePath)
                        prepareAsync()
                    }
                }catch (e: Exception) {
                    // Any failure in the block, including in setDataSource or prepareAsync, frees
                    // the player and still ends the utterance.
                    Log.e(TAG, "onSynthesizeFinish@$tag", e)
                    mediaPlayer?.release()
                    mediaPlayer = null
                    onTtsResultListener?.onTtsEnd()
                }
            }

            override fun onProgress(currentTime: Int, totalTime: Int, isRefTextTTSFinished: Boolean) {}

            override fun onReady(utteranceId: String?) {
                Log.d(TAG, "onReady@$utteranceId")
            }

            override fun onCompletion(utteranceId: String?) {
                Log.d(TAG, "onCompletion@$utteranceId")
                // onTtsEnd is reached from here as well as from the MediaPlayer paths in
                // onSynthesizeFinish.
                onTtsResultListener?.onTtsEnd()
            }

            override fun onError(utteranceId: String?, error: AIError?) {
                Log.e(TAG, "onError@$utteranceId with $error")
                // An engine error ends the utterance as well, so the listener is not left waiting.
                onTtsResultListener?.onTtsEnd()
            }
        })
        // Applied after engine init has been requested; each tts call later overwrites only the
        // volume.
        mLocalTtsIntent.run {
            setSpeechRate(0.85f)
            setStreamType(AudioManager.STREAM_MUSIC) // 用于设置音频播放的流类型
            setUseSSML(false)
            setSpeechVolume(100)
        }
        return true
    }



    override fun stopTts() {
        Log.i(TAG, "stopTts")
        mEngine?.stop()
        mAudioTrack?.stop()
        // MediaPlayer.stop throws IllegalStateException in states that don't allow it, and reset
        // returns the player to idle instead.
        try {
            mediaPlayer?.stop()
        }catch (e: Exception) {
            mediaPlayer?.reset()
        }
        // With the listener cleared, callbacks arriving after the stop notify nobody.
        onTtsResultListener = null
    }

    override fun destroy() {
        Log.i(TAG, "destroy")
        // Skipped when init never created anything. Clearing the flag lets a later init rebuild
        // everything.
        if(!initTtsSuccess && mEngine == null && mAudioTrack == null) return
        // Until a new init succeeds, tts will report the end immediately instead of synthesizing.
        initTtsSuccess = false
        mAudioTrack?.release()
        mAudioTrack = null
        mediaPlayer?.release()
        mediaPlayer = null
        mEngine?.destroy()
        mEngine = null
    }
}
