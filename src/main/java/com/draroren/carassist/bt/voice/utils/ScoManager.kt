package com.draroren.carassist.bt.voice.utils

import android.content.Context
import android.media.AudioManager
import android.util.Log

/**
 * Opens and closes the Bluetooth headset (SCO) audio link that RecordService records from. The
 * outcome arrives as AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED, which RecordService listens to.
 */
object ScoManager {
    private const val TAG = "ScoManager"

    fun enableSco(context: Context) {
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (!audioManager.isBluetoothScoAvailableOffCall) {
            Log.w(TAG, "Bluetooth sco not available off call")
            return
        }
        Log.d(TAG, "enableSco")
        audioManager.startBluetoothSco()
    }

    fun disableSco(context: Context) {
        val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        Log.d(TAG, "disableSco")
        audioManager.isBluetoothScoOn = false
        audioManager.stopBluetoothSco()
    }
}
