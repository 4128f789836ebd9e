/*
 * Test screen that plays a raw PCM file from external storage through a streaming AudioTrack and
 * sets a debug-file flag on RecordService. Flipping the switch restarts the service with
 * EXTRA_DEBUG_FILE and disables playback while the flag is on. Playback also stays disabled until
 * storage permission is granted. A click on the play button runs play on a new thread, and
 * onDestroy releases the track and sends the flag as false. Every use of the track is synchronized
 * on it, so a release cannot happen in the middle of a write.
 */
package com.lordaza.voice

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class RecordTestActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "RecordTestActivity"

        /**
         * These must match the file's encoding (16 kHz, mono, 16-bit). Any mismatch plays at the
         * wrong speed or as noise.
         */
        private val mSampleRateInHz = 16000
        private val mChannelConfig: Int = AudioFormat.CHANNEL_OUT_MONO
        private val mAudioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
        private val mStreamType: Int = AudioManager.STREAM_MUSIC
        /**
         * In stream mode the data is fed by repeated write calls, so the buffer needs only the
         * platform minimum.
         */
        private val mMode: Int = AudioTrack.MODE_STREAM
    }

    private var playButton: Button? = null
    private var debugFileSwitch: Switch? = null
    private var mMinBufferSize: Int = 0
    private lateinit var mAudioTrack: AudioTrack

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_test)
        playButton = findViewById(R.id.btn_play)
        debugFileSwitch = findViewById(R.id.sw_debug_file)

        // Each toggle sends the new flag to RecordService. The play button is enabled only while
        // the flag is off.
        debugFileSwitch?.setOnCheckedChangeListener { _, b ->
            Log.d(TAG, "debugFileSwitch change to $b")
            val intent = Intent(this, RecordService::class.java)
            intent.putExtra("EXTRA_DEBUG_FILE", b)
            startService(intent)
            playButton?.isEnabled = !b
        }

        // The play button stays disabled until onRequestPermissionsResult sees a grant for request
        // code 1.
        val hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasReadPermission == PackageManager.PERMISSION_DENIED) {
            playButton?.isEnabled = false
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            playButton?.isEnabled = !(debugFileSwitch?.isChecked ?: false)
        }

        mMinBufferSize = AudioTrack.getMinBufferSize(
            mSampleRateInHz,
            mChannelConfig,
            mAudioFormat
        )
        mAudioTrack = AudioTrack(
            mStreamType,
            mSampleRateInHz,
            mChannelConfig,
            mAudioFormat,
            mMinBufferSize,
            mMode
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 matches the request made in onCreate. A denial, or an empty result
        // from a cancelled dialog, leaves the button disabled.
        if (requestCode == 1 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                playButton?.isEnabled = !(debugFileSwitch?.isChecked ?: false)
            }
        }
    }

    /**
     * Runs on a worker thread. Blocking write calls pace the loop to the playback rate.
     */
    fun play() {
        try {
            synchronized(mAudioTrack) {
                // A track that failed to initialize, or that onDestroy has released, reports
                // STATE_UNINITIALIZED. Returning here avoids calling play on it.
                if (mAudioTrack.state == AudioTrack.STATE_UNINITIALIZED) return
                mAudioTrack.play()
            }
            val petalDir =
                File(Environment.getExternalStorageDirectory().absolutePath + File.separator + "petal")
            val fileInputStream =
                FileInputStream(File(petalDir, "petal_original" + ".pcm"))
            // At 16 kHz mono 16-bit the stream uses 32000 bytes per second, so a 1024-byte chunk
            // is 512 samples, about 32 ms of audio.
            val bufferLen = 1024
            val readBuffer = ByteArray(bufferLen)
            var bytesRead: Int

            fileInputStream.use {
                // read returns -1 at end of file, which ends the loop. bytesRead limits the write
                // to the bytes actually read, so a short last chunk carries no stale data.
                while (fileInputStream.read(readBuffer, 0, bufferLen).also { bytesRead = it } > 0) {
                    synchronized(mAudioTrack) {
                        // Checked before every chunk, so playback stops soon after onDestroy
                        // releases the track. The return still leaves use, which closes the
                        // stream.
                        if (mAudioTrack.state == AudioTrack.STATE_UNINITIALIZED) return
                        mAudioTrack.write(readBuffer, 0, bytesRead)
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "", e)
            // play runs off the main thread, so the Toast is posted to the UI thread.
            runOnUiThread { Toast.makeText(this, "没有PCM文件", Toast.LENGTH_LONG).show() }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_play) {
            // Runs play off the main thread because it does file reads and blocking audio writes.
            object : Thread() {
                override fun run() {
                    play()
                }
            }.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Taking the lock waits for any chunk being written to finish before release. Chunks after
        // that see STATE_UNINITIALIZED and stop.
        synchronized(mAudioTrack) {
            mAudioTrack.release()
        }
        // Resets the debug-file flag on RecordService to false when this screen is destroyed.
        val intent = Intent(this, RecordService::class.java)
        intent.putExtra("EXTRA_DEBUG_FILE", false)
        startService(intent)
    }
}
