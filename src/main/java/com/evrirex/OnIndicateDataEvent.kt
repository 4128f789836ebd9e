package com.evrirex

/**
 * Bytes the bracket sent on its characteristic (indicate, notify or read back after a write),
 * posted on EventBus by BleDeviceObserver and BracketBleHelper.
 */
class OnIndicateDataEvent(val data: ByteArray)
