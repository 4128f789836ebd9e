/*
 * Callback interface that receives a single Boolean state through onStateChanged.
 */
package com.draroren.carassist.bt.voice

interface VolumeStateListener {
    fun onStateChanged(state : Boolean)
}
