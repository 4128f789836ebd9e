/*
 * Captures 16 kHz mono 16-bit PCM audio in a foreground Android service and hands it to a listener
 * in fixed 320-byte frames. Start, stop, retry and destroy requests become messages to an
 * EventHandler on the main looper, which handles them one at a time. The blocking read loop runs
 * on its own urgent-audio HandlerThread and ends when the volatile mFinished flag is set. With SCO
 * enabled, starting asks ScoManager for SCO and recording begins only when the SCO-connected
 * broadcast arrives. Each raw read is also copied to a file-writer thread that appends it to a
 * diagnostic PCM file, and the service binds CallReporterService to pass on voiceIncomingPhone.
 */
package com.lordaza.voice

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.PermissionChecker

import com.lordaza.utils.CallReporterService
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.utils.ScoManager

import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Started through onStartCommand and reachable in-process through LocalBinder; callers drive it
 * with start, stop, stopDirectly and stopRecordingDirectlyAnsDisableSco, which only queue
 * EventHandler messages.
 */
class RecordService : Service() {

    companion object {
        const val EXTRA_DEBUG_FILE = "EXTRA_DEBUG_FILE"
        private const val AUDIO_SAMPLE_RATE = 16000  // 16kHz
        private const val FILE_ORIGINAL = 0
        private const val FILE_END = 4
        private const val MAX_RETRY_TIMES = 3
        const val TAG = "RecordService"
        /**
         * 320 bytes of 16-bit mono samples is 160 samples, which is 10 ms at 16 kHz.
         */
        private const val FRAME_SIZE = 320 //每个音频帧的大小

        /**
         * The MSG_* values are the `what` codes handled by EventHandler. FILE_ORIGINAL and
         * FILE_END are the codes handled by the file-writer handler.
         */
        private const val MSG_START = 0
        private const val MSG_STOP = 1
        private const val MSG_RETRY = 2
        private const val MSG_DESTROY = 3
        private const val MSG_STOP_DIRECTLY = 100
        private const val MSG_DISABLE_SCO = 200

        private const val RETRY_INTERVAL = 5000L
    }

    /**
     * Registered in onCreate and unregistered in destroyRecorder. If an extra is missing, the
     * state reads as -1, or as null without an intent, so no branch runs.
     */
    private val scoBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val preState = intent?.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1)
            val currentState = intent?.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
            Log.d(TAG, "Bluetooth sco state change from $preState to $currentState")
            when (currentState) {
                // SCO came up. If SCO is still wanted, audio is routed to SCO before the recorder
                // is created. Otherwise the SCO link that is no longer wanted is torn down.
                AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                    //这种情况需要在_startRecording()之前设置AudioManager的属性。
                    if (VoiceManager.scoEnable) {
                        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        audioManager.mode = AudioManager.MODE_NORMAL
                        audioManager.isBluetoothScoOn = true
                        _startRecording()
                    } else {
                        ScoManager.disableSco(this@RecordService)
                    }
                }
                // When wakeUpExternal is true, a SCO drop ends the read loop. When it is false,
                // the flag is cleared and recording continues.
                AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioManager.mode = AudioManager.MODE_NORMAL
                    mFinished = VoiceManager.wakeUpExternal
                }

            }
        }
    }


    /**
     * Stays null when debug output is off or DiagnosisUtils.pcmFile is null. In that case no raw
     * audio is written.
     */
    private var fileHandler: Handler? = null
    private lateinit var mRecordThread: HandlerThread
    private lateinit var mRecordHandler: Handler
    private lateinit var mEventHandler: Handler
    private var mMinBufferSize: Int = 0
    private var mAudioRecord: AudioRecord? = null
    /**
     * Each read fills up to mMinBufferSize bytes. The array is reused on every read, so consumers
     * get copies.
     */
    private lateinit var mDataBuffer: ByteArray
    private var mRetryTimes = 0
    /**
     * This one array is passed to the listener for every frame and is overwritten by the next
     * frame, so a listener that keeps data must copy it.
     */
    private val mWriteDataBuf = ByteArray(FRAME_SIZE)
    private val mBinder = LocalBinder()
    var onRecordDataListener: OnRecordDataListener? = null
    /**
     * Sent to CallReporterService when it is bound. onServiceConnected pushes the stored value, so
     * a value set before binding is not lost.
     */
    var voiceIncomingPhone: Boolean = false
        set(value) {
            mService?.voiceIncomingPhone = value
            field = value
        }
    private var mService: CallReporterService? = null
    private val callReporterServiceConnection = object: ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mService = (service as CallReporterService.LocalBinder).service
            mService?.voiceIncomingPhone = voiceIncomingPhone
        }
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    //写文件开关
    private var debugFileOutput = true

    /**
     * Written on the main thread and read by the record thread's loop. It starts true, so no loop
     * runs until _startRecording clears it.
     */
    @Volatile
    private var mFinished = true


    //实际录音线程
    private val mReadTask = Runnable {
        Log.i(TAG, "Audio recorder begin recording...")
        mAudioRecord?.startRecording()
        initFileHandler()
        DiagnosisUtils.write(TAG, "录音开始……")
        while (!mFinished) {
            if (mAudioRecord != null) {
                val len = mAudioRecord!!.read(mDataBuffer, 0, mMinBufferSize)
                if (len <= 0) {
                    DiagnosisUtils.write(TAG, "read error, len:$len")
                    Log.e(TAG, "read error, len:$len")
                    // stop() and a delayed start are queued on the main-thread handler, and this
                    // loop ends here so the recorder is released before the restart.
                    stop()
                    mEventHandler.sendEmptyMessageDelayed(MSG_START, 300)
                    break
                }
                //仅用于记录音频原文件
                fileHandler?.apply {
                    // A copy is sent because mDataBuffer is overwritten by the next read while the
                    // file thread writes asynchronously. arg1 is the offset and arg2 the length.
                    Message.obtain(this, FILE_ORIGINAL, 0, len, mDataBuffer.copyOf(len)).sendToTarget()
                }
                processRecordRawData(mDataBuffer, len)
            } else {
                break
            }
        }
        mAudioRecord?.release()
        mAudioRecord = null
        fileHandler?.apply {
            Message.obtain(this, FILE_END).sendToTarget()
        }
        Log.w(TAG, "Recorder finish recording...")
    }


    /**
     * The buffer size is computed first because mDataBuffer and createAudioRecord (at twice this
     * size) both depend on it.
     */
    override fun onCreate() {
        super.onCreate()
        mMinBufferSize = calculateMinBufferSize()
        DiagnosisUtils.write(TAG, "mMinBufferSize:$mMinBufferSize")
        mDataBuffer = ByteArray(mMinBufferSize)
        mEventHandler = EventHandler(this)
        mRecordThread = HandlerThread("t_vendor_audio_Recorder", Process.THREAD_PRIORITY_URGENT_AUDIO)
        mRecordThread.start()
        mRecordHandler = Handler(mRecordThread.looper)
        bindService(Intent(this, CallReporterService::class.java), callReporterServiceConnection, BIND_AUTO_CREATE)
        val filter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        registerReceiver(scoBroadcastReceiver, filter)
    }

    /**
     * stop() clears any queued events before the delayed start, so repeated start commands leave a
     * single pending start. When wakeUpExternal is set, nothing starts automatically.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stop()
        if (!VoiceManager.wakeUpExternal) {
            //0.6s后开始录音
            mEventHandler.sendEmptyMessageDelayed(MSG_START, 600)
        }
        val notification = NotificationCompat.Builder(this, "CHANNEL_VOICE_RECORD_MANAGER").setPriority(NotificationCompat.PRIORITY_LOW)
                .setSmallIcon(R.mipmap.ic_launchery).setContentTitle(getString(R.string.app_listening)).build()
        // startForeground with 8102 as the notification id keeps the service in the foreground
        // while it records.
        startForeground(8102, notification)
        return super.onStartCommand(intent, flags, startId)
    }

    //启动录音
    private fun startRecording() {
        Log.d(TAG, "startRecording")
        if (VoiceManager.scoEnable
                && BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)) {
            ScoManager.enableSco(this)
        } else {
            _startRecording()
        }
    }

    /**
     * Reuses the existing recorder unless it is uninitialized. If creation fails, MSG_RETRY is
     * scheduled 5 s later. mRetryTimes++ < 3 is true for counts 0, 1 and 2, so at most three
     * retries are scheduled.
     */
    private fun _startRecording() {
        //已经创建过录音对象
        if (mAudioRecord != null) {
            if (mAudioRecord!!.state == AudioRecord.STATE_UNINITIALIZED) {
                mAudioRecord = createAudioRecord(AUDIO_SAMPLE_RATE, mMinBufferSize * 2)
            }
        } else {
            mAudioRecord = createAudioRecord(AUDIO_SAMPLE_RATE, mMinBufferSize * 2)
        }
        if (mAudioRecord != null) {
            if (mAudioRecord?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                // mFinished is cleared before posting so the loop's first check lets it run.
                mFinished = false
                mRecordHandler.post(mReadTask)
            } else if (mFinished) {
                // The previous read loop is still finishing; start again once it has released.
                mRecordHandler.post { mEventHandler.post { _startRecording() } }
            }
        } else {
            if (mRetryTimes++ < MAX_RETRY_TIMES) {
                mEventHandler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_INTERVAL)
            }
        }
    }

    /**
     * True whenever an AudioRecord object exists, including one created but not yet reading.
     */
    fun recording(): Boolean = mAudioRecord != null

    internal fun start(delay: Long = 300) {
        //start的时候必须先移除stop事件,特别是duration为0的情况下
        mEventHandler.removeCallbacksAndMessages(null)
        mEventHandler.sendEmptyMessageDelayed(MSG_START, delay)
    }

    internal fun stop() {
        // Clears a pending MSG_START or MSG_RETRY, so a stop cancels a start that has not yet run.
        mEventHandler.removeCallbacksAndMessages(null)
        mEventHandler.sendEmptyMessage(MSG_STOP)
    }

    /**
     * With SCO enabled, only SCO is disabled. The loop then ends through the disconnect broadcast,
     * and only when wakeUpExternal is true.
     */
    private fun stopRecording() {
        if (VoiceManager.scoEnable) {
            ScoManager.disableSco(this)
        } else {
            _stopRecording()
        }
    }

    /**
     * Unlike stop, this keeps other queued events and skips SCO handling: it only sets mFinished.
     */
    internal fun stopDirectly() {
        mEventHandler.sendEmptyMessage(MSG_STOP_DIRECTLY)
    }

    /**
     * The SCO disable runs 500 ms after the direct stop is queued.
     */
    internal fun stopRecordingDirectlyAnsDisableSco() {
        mEventHandler.sendEmptyMessage(MSG_STOP_DIRECTLY)
        mEventHandler.sendEmptyMessageDelayed(MSG_DISABLE_SCO, 500)
    }

    private fun _disableSco() {
        ScoManager.disableSco(this)
    }

    /**
     * Removes the task if it has not started yet. A running loop finishes its current read, then
     * exits and releases the recorder.
     */
    private fun _stopRecording() {
        mRecordHandler.removeCallbacks(mReadTask)
        mFinished = true
    }

    @SuppressLint("MissingPermission")
    private fun createAudioRecord(sampleRateInHz: Int, bufferSizeInBytes: Int): AudioRecord? {
        // VOICE_COMMUNICATION is used when SCO is enabled, VOICE_RECOGNITION otherwise.
        val audioSource = if (VoiceManager.scoEnable) MediaRecorder.AudioSource.VOICE_COMMUNICATION else MediaRecorder.AudioSource.VOICE_RECOGNITION
        val audioRecord = AudioRecord(audioSource, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes)
        DiagnosisUtils.write(TAG, "创建录音对象：true\t，state：${audioRecord.state}" +
                "，recordingState：${audioRecord.recordingState}")
        // On failure, the toast depends on the permission check and the recording state. The
        // object is released and null is returned, which sends _startRecording to its retry path.
        if (AudioRecord.STATE_INITIALIZED != audioRecord.state) {
            DiagnosisUtils.write(TAG, "Failed to create audio record.")
            Log.e(TAG, "Failed to create audio record.")
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                if (audioRecord.recordingState == AudioRecord.RECORDSTATE_STOPPED) {
                    Toast.makeText(applicationContext, "录音失败，请确认是否有权限或麦克风被占用", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(applicationContext, "录音失败，麦克风被占用", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(applicationContext, "录音失败，没有录音权限", Toast.LENGTH_LONG).show()
            }
            audioRecord.release()
            return null
        }
        return audioRecord
    }


    /**
     * Called from the read loop on the record thread at each start of capture. It replaces any
     * earlier writer thread.
     */
    private fun initFileHandler() {
        if (debugFileOutput) {
            try {
                // The old handler's thread finishes its queued writes and then quits. Each call
                // starts a new HandlerThread.
                if (fileHandler != null) {
                    fileHandler?.looper?.quitSafely()
                    fileHandler = null
                }
                val file = DiagnosisUtils.pcmFile ?: return

                // Opening without append truncates the file, so each capture session starts an
                // empty file.
                var fileOutputStream = FileOutputStream(file)
                val thread = HandlerThread("t_file")
                thread.start()
                fileHandler = object : Handler(thread.looper) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        try {
                            when (msg.what) {
                                FILE_ORIGINAL -> {
                                    try {
                                        // The limit is 2 * 10 * 1024 * 1024 = 20,971,520 bytes.
                                        // Past it, the file is closed, deleted and reopened, and
                                        // the current chunk goes into the fresh file. The captured
                                        // var is reassigned, so later writes use the new stream.
                                        if ((DiagnosisUtils.pcmFile?.length()
                                                        ?: 0) > 2 * 10 * 1024 * 1024) {
                                            fileOutputStream.close()
                                            DiagnosisUtils.pcmFile?.delete()
                                            Log.d(TAG, "delete file " + DiagnosisUtils.pcmFile)
                                            fileOutputStream = FileOutputStream(DiagnosisUtils.pcmFile!!)
                                        }
                                        fileOutputStream.write(msg.obj as ByteArray, msg.arg1, msg.arg2)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                // Closes the stream. Any FILE_ORIGINAL arriving after this fails
                                // on the closed stream and is caught.
                                FILE_END -> {
                                    fileOutputStream.close()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "any error", e)
                        }
                    }
                }
            } catch (e: FileNotFoundException) {
                Log.e(TAG, "any error", e)
            }
        } else {
            fileHandler?.removeCallbacksAndMessages(null)
            fileHandler = null
        }
    }

    /**
     * Number of leftover bytes held at the start of mWriteDataBuf between reads, from 0 to 319.
     */
    private var lastWriteRemain = 0


    // 处理原始的录音音频流
    private fun processRecordRawData(data: ByteArray, len: Int) {
        val sourceRemain = FRAME_SIZE - lastWriteRemain
        var writeSourceAt: Int
        //没有遗留的数据
        if (lastWriteRemain <= 0) {
            writeSourceAt = 0
        } else {
            //遗留的数据量太少
            if (sourceRemain > len) {
                Log.d(TAG, "lastWriteRemain:$lastWriteRemain len:$len")
                //遗留的数据 + 本次数据才不够一帧
                System.arraycopy(data, 0, mWriteDataBuf, lastWriteRemain, len)
                lastWriteRemain += len
                return
            } else {
                System.arraycopy(data, 0, mWriteDataBuf, lastWriteRemain, sourceRemain)
                writeSourceAt = sourceRemain
                notifyRecordData( mWriteDataBuf)
            }
        }

        while (writeSourceAt + FRAME_SIZE <= len) {
            System.arraycopy(data, writeSourceAt, mWriteDataBuf, 0, FRAME_SIZE)
            writeSourceAt += FRAME_SIZE
            notifyRecordData( mWriteDataBuf)
        }
        lastWriteRemain = len - writeSourceAt
        if (lastWriteRemain > 0) {
            System.arraycopy(data, writeSourceAt, mWriteDataBuf, 0, lastWriteRemain)
        }
    }

    private fun notifyRecordData(data: ByteArray){
        onRecordDataListener?.onRecordData(data)
    }
    override fun onBind(intent: Intent): IBinder = mBinder

    inner class LocalBinder : Binder() {
        internal val service: RecordService
            get() = this@RecordService
    }

    /**
     * Platform minimum buffer for 16 kHz mono PCM16, used for reads and doubled for the recorder.
     */
    private fun calculateMinBufferSize(): Int {
        return AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT)
    }

    /**
     * Both steps only queue messages: stop clears the queue and adds MSG_STOP, and MSG_DESTROY
     * follows it.
     */
    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
        stop()
        mEventHandler.sendEmptyMessage(MSG_DESTROY)
    }

    /**
     * Setting mFinished ends a running loop. Queued record-thread tasks are dropped, and
     * quitSafely lets the thread exit once the loop returns.
     */
    fun destroyRecorder() {
        unregisterReceiver(scoBroadcastReceiver)
        mFinished = true
        mRecordHandler.removeCallbacksAndMessages(null)
        mEventHandler.removeCallbacksAndMessages(null)
        mRecordThread.quitSafely()
        unbindService(callReporterServiceConnection)
    }

    /**
     * Called on the record thread with a 320-byte array that is reused for every frame.
     */
    interface OnRecordDataListener {
        fun onRecordData(data: ByteArray)
    }

    /**
     * All control messages run on the main looper, so start and stop state changes happen one at a
     * time. MSG_RETRY queues a stop and then a start 1200 ms later.
     */
    private class EventHandler internal constructor(internal var recorder: RecordService) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            Log.d(TAG, "Event id: " + msg.what)
            when (msg.what) {
                MSG_START -> recorder.startRecording()
                MSG_STOP -> recorder.stopRecording()
                MSG_RETRY -> {
                    sendEmptyMessage(MSG_STOP)
                    sendEmptyMessageDelayed(MSG_START, 1200)
                }
                MSG_DESTROY -> recorder.destroyRecorder()
                MSG_STOP_DIRECTLY -> recorder._stopRecording()
                MSG_DISABLE_SCO -> recorder._disableSco()
            }
        }
    }


}
