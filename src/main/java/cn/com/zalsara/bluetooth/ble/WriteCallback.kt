package cn.com.zalsara.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.a.a.a_2
import com.a.a.b.k

class WriteCallback(private val data: ByteArray,
                    private val listener: BleManager.OnWriteListener?,
                    private val bleService: BleService,
                    private val uuid: String,
                    private val writeUuid: String)
    : k() {
    override fun a(current: Int, total: Int, justWrite: ByteArray) {
        // Only the call where current equals total does anything; earlier calls are ignored.
        if (current == total) {
            Log.d("BleService", "onWriteSuccess:" + BleService.toHex(data))
            listener?.onWriteSuccess()


            // find which characteristic this data was written to and read it back if it is readable
            for (service in a_2.a().b(bleService.bleDevice).services) {
                if (service.uuid.toString() == uuid) {
                    for (characteristic in service.characteristics) {
                        if (characteristic.uuid.toString() == writeUuid) {
                            if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == BluetoothGattCharacteristic.PROPERTY_READ) {
                                a_2.a().a(bleService.bleDevice, uuid, writeUuid, ReadCallback(bleService))
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    override fun a(exception: com.a.a.d.a_2) {
        Log.e("BleService", "onWriteFailure:$exception")
        listener?.onWriteFailure(exception.a(), exception.b())
    }
}
