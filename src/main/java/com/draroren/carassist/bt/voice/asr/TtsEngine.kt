/*
 * Plays synthesized speech through MediaPlayer, with a local TTS engine writing each utterance to
 * one cache file. init creates the AudioTrack and configures the engine, and readiness arrives
 * later through TtsListener's status callback, which sets initTtsSuccess. speak synthesizes only
 * after that flag is set. The synthesis-finished callback then plays the file, sets the audio mode
 * according to the Bluetooth A2DP state, and reports onTtsEnd to the listener saved by the last
 * speak. All state lives in this singleton and is shared by every call.
 */
package com.draroren.carassist.bt.voice.asr

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import com.draroren.carassist.bt.voice.VolumeStateListener
import com.draroren.carassist.bt.voice.VoiceManager
import java.io.File

private const val TAG = "Speech-TtsEngine"

object  TtsEngine : com.draroren.carassist.bt.voice.tts.TtsEngine {

    /**
     * Set only by TtsListener through setInitialized and cleared by release; init returning true
     * does not set it.
     */
    private var initTtsSuccess = false
    /**
     * One output file reused by every utterance, so each speak overwrites what the previous one
     * wrote.
     */
    private var synthesizePath = ""

    private var ttsResultListener: VoiceManager.OnTtsResultListener? = null
    private var ttsEngine: com.quavador.c.a.b_2? = null // quavaDor
    private var audioManager: AudioManager? = null
    private var audioTrack: AudioTrack? = null
    private var minBufferSize = 0
    /**
     * Recreated for each finished synthesis after the previous one is released; completion and
     * release free it and set it to null.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Only the init-status and synthesis-finished callbacks act; the others just log or do
     * nothing.
     */
    private class TtsListener(private val volumeStateListener: VolumeStateListener?) : com.quavador.c.b.b_2 {
        override fun a(status: Int) {
            Log.d(TAG, "onInit status:$status")
            // Status 0 marks the engine ready; any other value keeps speak rejecting text.
            if (status == 0) {
                TtsEngine.setInitialized(true)
                volumeStateListener?.onStateChanged(true)
            } else {
                TtsEngine.setInitialized(false)
                volumeStateListener?.onStateChanged(false)
            }
        }

        override fun a(utteranceId: String?, error: com.quavador.a_2?) {
            Log.e(TAG, "onError@$utteranceId with $error")
        }

        override fun a(utteranceId: String?) {
            Log.d(TAG, "onSynthesizeStart@$utteranceId")
        }

        override fun d(utteranceId: String?) {
            // End is signalled only after MediaPlayer playback, once per utterance.
            Log.d(TAG, "onSpeechFinish@$utteranceId")
        }

        override fun c(utteranceId: String?) {
            Log.d(TAG, "onSpeechStart@$utteranceId")
        }

        override fun b(utteranceId: String?) {
            Log.d(TAG, "onSynthesizeFinish@$utteranceId")
            // Read before any mode change below; when SCO is on, a "_ring" utterance keeps the
            // current mode.
            val isWechatMode = audioManager?.isBluetoothScoOn ?: false
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            try {
                // Any exception in this block lands in the catch, which still calls onTtsEnd so
                // the caller gets an end signal.
                val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val a2dpState = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)
                if (BluetoothAdapter.STATE_CONNECTED == a2dpState) {
                    TtsEngine.audioTrack?.play()
                    // Fills indexes 0 to 319 with a repeating four-byte pattern; the loop breaks
                    // once j passes 319, after index 319 is written.
                    val b = ByteArray(320)
                    var i = 0
                    while (true) {
                        val j = i + 1
                        when (i % 4) {
                            0 -> b[i] = -128
                            1 -> b[i] = 0
                            2 -> b[i] = -128
                            3 -> b[i] = 0
                        }
                        if (j > 319) {
                            break
                        }
                        i = j
                    }

                    // 0..50 is inclusive, so this makes 51 writes of 320 bytes, 16320 bytes in
                    // all. At the track's 16000 Hz mono 16-bit format (32000 bytes per second)
                    // that is about 0.51 s of audio before the track stops.
                    for (i2 in 0..50) {
                        TtsEngine.audioTrack?.write(b, 0, 320)
                    }
                    TtsEngine.audioTrack?.stop()

                    // utteranceId is voice ?: text from speak, so this matches only when speak got
                    // the voice "_ring".
                    if (!isWechatMode && utteranceId == "_ring") {
                        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
                    }
                } else {
                    // With no A2DP connection the track is skipped and the mode is forced back to
                    // normal.
                    audioManager?.mode = AudioManager.MODE_NORMAL
                }


                // Playback starts only from the prepared callback, because prepareAsync returns
                // before the file is ready.
                mediaPlayer?.setOnCompletionListener { mediaPlayer -> onMediaPlayerFinish(utteranceId, mediaPlayer) }
                mediaPlayer?.setOnPreparedListener { mediaPlayer -> startPlayback(mediaPlayer) }
                mediaPlayer?.setDataSource(TtsEngine.synthesizePath)
                mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                Log.e(TAG, "onSynthesizeFinish@$utteranceId", e)
                ttsResultListener?.onTtsEnd()
            }

        }

        /**
         * The passed player is not used; the shared field is released and cleared, and the mode is
         * reset before the end is reported.
         */
        private fun onMediaPlayerFinish(
                utteranceId: String?,
                mediaPlayer: MediaPlayer) {
            audioManager?.mode = AudioManager.MODE_NORMAL
            TtsEngine.mediaPlayer?.release()
            TtsEngine.mediaPlayer = null
            Log.d(TAG, "onMediaPlayerSpeechFinish@$utteranceId")
            ttsResultListener?.onTtsEnd()
        }

        private fun startPlayback(mediaPlayer: MediaPlayer) {
            mediaPlayer.start()
        }


        override fun a(utteranceId: String?, data: ByteArray?) {

        }

        override fun a(currentTime: Int, totalTime: Int, isRefTextTTSFinished: Boolean) {

        }

    }


    /**
     * Returns true without waiting for the engine; the init callback reports readiness to
     * volumeStateListener later. A repeat call after success only reports true again.
     */
    override fun init(context: Context, volumeStateListener: VolumeStateListener?): Boolean {
        if (initTtsSuccess) {
            volumeStateListener?.onStateChanged(true)
            return true
        }
        val mFile = File(context.cacheDir, "tts.pcm")
        synthesizePath = mFile.absolutePath //用于保存合成音频的路径
        Log.d(TAG, "synthesizeFilePath:$synthesizePath")
        audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The buffer is sized for 16000 Hz mono 16-bit, the same format the synthesis-finished
        // callback writes in.
        minBufferSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT)
        audioTrack = AudioTrack(AudioManager.STREAM_MUSIC,
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM)

        //init tts
        ttsEngine = com.quavador.c.a.b_2.a()
        ttsEngine?.a("local_front.bin")//前端模型
        ttsEngine?.b("sent_dict.db")
        ttsEngine?.a(arrayOf("zhilingf.bin"))
        ttsEngine?.a(TtsEngine.TtsListener(volumeStateListener))
        ttsEngine?.a(0.85f)
        ttsEngine?.b(3)
        ttsEngine?.a(false)
        ttsEngine?.a(100)
        return true
    }

    /**
     * Synchronized so that concurrent calls cannot interleave saving the listener and starting
     * synthesis. A rejected call still calls onTtsEnd on its own listener.
     */
    @Synchronized
    override fun speak(text: String?, voice: String?, listener: VoiceManager.OnTtsResultListener?) {
        if (!initTtsSuccess || TextUtils.isEmpty(text)) {
            Log.e(TAG, "initTtsSuccess is " + initTtsSuccess + " and text is " + text)
            listener?.onTtsEnd()
            return
        }

        ttsResultListener = listener
        // The "_ring" voice sets 500 on the engine instead of 100; the value holds until the next
        // speak.
        if ("_ring" == voice) {
            ttsEngine?.a(500)
        } else {
            ttsEngine?.a(100)
        }

        // The callbacks receive voice as the utterance id, or the text when voice is null.
        ttsEngine?.a(text, synthesizePath, voice ?: text)//合成文字
    }

    /**
     * Clearing the listener stops a later completion or error from reaching the caller; the engine
     * stays initialized.
     */
    override fun stop() {//停止tts
        Log.i(TAG, "stopTts")
        ttsEngine?.b()
        audioTrack?.stop()
        mediaPlayer?.stop()
        ttsResultListener = null
    }

    override fun release() {
        Log.i(TAG, "destroy")
        // Returns early when nothing was set up. synthesizePath and audioManager are kept, and
        // init must run again before speak works.
        if (!initTtsSuccess && ttsEngine == null && audioTrack == null) {
            return
        }
        initTtsSuccess = false
        audioTrack?.release()
        audioTrack = null
        mediaPlayer?.release()
        mediaPlayer = null
        ttsEngine?.c()
        ttsEngine = null
    }

    fun setInitialized(b: Boolean) {
        initTtsSuccess = b
    }

    fun isInitialized(): Boolean {
        return initTtsSuccess
    }
}
