/*
 * Event carrying the authorized Bluetooth device, which may be null.
 */
package com.evrirex

import android.bluetooth.BluetoothDevice

data class OnAuthedEvent(
    var authedDevice: BluetoothDevice?
)
