/*
 * Handles the outcome of a FastBle write for BleService. When the final packet succeeds, it
 * notifies the optional listener, then looks up the written characteristic on the connected
 * device's GATT. If that characteristic is readable, it reads it back through ReadCallback, so the
 * reply reaches the data listeners. A failure passes the exception's code and description to the
 * listener.
 */
package cn.com.zalsara.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.clj.fastble.BleManager as FastBle
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException

class WriteCallback(private val data: ByteArray,
                    private val listener: BleManager.OnWriteDataListener?,
                    private val bleService: BleService,
                    private val uuid: String,
                    private val writeUuid: String)
    : BleWriteCallback() {
    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
        // FastBle reports each packet separately; only the last one, where current equals total
        // (for example 3 of 3), counts as the write being finished.
        if (current == total) {
            Log.d("BleService", "onWriteSuccess:" + BleService.toHex(data))
            listener?.onWriteDataSuccess()


            // find which characteristic this data was written to and read it back if it is readable
            for (service in FastBle.getInstance().getBluetoothGatt(bleService.bleDevice)?.services ?: emptyList()) {
                if (service.uuid.toString() == uuid) {
                    for (characteristic in service.characteristics) {
                        if (characteristic.uuid.toString() == writeUuid) {
                            if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == BluetoothGattCharacteristic.PROPERTY_READ) {
                                FastBle.getInstance().read(bleService.bleDevice, uuid, writeUuid, ReadCallback(bleService))
                            }
                            // Stops at the first matching characteristic, whether or not a read
                            // was started.
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onWriteFailure(exception: BleException) {
        Log.e("BleService", "onWriteFailure:$exception")
        listener?.onWriteDataFailed(exception.code, exception.description)
    }
}
