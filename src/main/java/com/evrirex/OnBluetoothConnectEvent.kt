package com.evrirex

import android.bluetooth.BluetoothDevice

/**
 * EventBus event: a classic or dual-mode Bluetooth device connected (connected = true) or
 * disconnected.
 */
data class OnBluetoothConnectEvent(val device: BluetoothDevice, val connected: Boolean)
