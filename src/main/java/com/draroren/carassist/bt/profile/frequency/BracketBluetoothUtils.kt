package com.draroren.carassist.bt.profile.frequency

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.com.zalsara.bluetooth.classic.BluetoothUtils
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.http.HttpService
import com.evrirex.BluetoothHelper
import com.evrirex.BracketBleHelper
import com.evrirex.OnAuthedEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * The bracket's command layer: GATT uuids of the bracket, the frames written to it through
 * [BracketBleHelper.writeBle], the FM channel list kept per bracket and the authorisation check.
 *
 * Frames written to the bracket: `AA <cmd> <data...> <sum>`, where sum is the low byte of the sum
 * of all bytes before it. The bracket answers the FM query with the report `AA FE <hi> <lo> <sum>`
 * (frequency in 0.1 MHz) read by FrequencySettingActivity and FmTestActivity, and sends the wake
 * packet `A5 10 01 xx` read by HomeFragment.
 */
object BracketBluetoothUtils {
    private const val TAG = "BracketBluetoothUtils"

    const val HEAD: Byte = 0xAA.toByte()
    const val CMD_TIME: Byte = 0x01
    const val CMD_WEATHER: Byte = 0x02
    const val CMD_ALARM_ADD: Byte = 0x03
    const val CMD_ALARM_DEL: Byte = 0x04
    const val CMD_FAN: Byte = 0x05
    const val CMD_EQUIPMENT: Byte = 0x06
    const val CMD_FM_SET: Byte = 0xFD.toByte()
    const val CMD_FM_QUERY: Byte = 0xFE.toByte()

    /** Index byte of [alarmDelFromDevice] meaning every alarm. */
    const val ALARM_ALL: Int = 0xFF

    /** FM range of the bracket in 0.1 MHz: 87.0 to 108.9 MHz. */
    const val FM_MIN = 870
    const val FM_MAX = 1089

    /**
     * Serial-port services of the bracket's BLE module and their data characteristics, in the
     * lower-case string form of [java.util.UUID.toString].
     */
    val service_uuids = listOf(
        "0000ffe0-0000-1000-8000-00805f9b34fb",
        "0000fff0-0000-1000-8000-00805f9b34fb"
    )
    val characteristic_uuids = listOf(
        "0000ffe1-0000-1000-8000-00805f9b34fb",
        "0000fff1-0000-1000-8000-00805f9b34fb"
    )

    /** Service uuid of the connected bracket, null when none is connected. */
    fun getUuidService(): String? = BracketBleHelper.uuidService.takeIf { it.isNotEmpty() }

    /** Characteristic uuid of the connected bracket, null when none is connected. */
    fun getUuidCharacteristic(): String? =
        BracketBleHelper.uuidCharacteristic.takeIf { it.isNotEmpty() }

    /** Builds `AA cmd data... sum`. */
    fun frame(cmd: Byte, vararg data: Int): ByteArray {
        val bytes = ByteArray(data.size + 3)
        bytes[0] = HEAD
        bytes[1] = cmd
        data.forEachIndexed { i, v -> bytes[i + 2] = v.toByte() }
        var sum = 0
        for (i in 0 until bytes.size - 1) {
            sum += bytes[i].toInt() and 0xFF
        }
        bytes[bytes.size - 1] = sum.toByte()
        return bytes
    }

    // ---------------------------------------------------------------- FM

    /** Asks the bracket for its frequency; it answers `AA FE hi lo sum`. */
    fun getFmQueryCommand(): ByteArray = frame(CMD_FM_QUERY, 0, 0)

    /** Sets the frequency fm1.fm2 MHz (fm2 the tenth digit), sent in 0.1 MHz as hi lo. */
    fun fmSet(fm1: Int, fm2: Int): ByteArray {
        val value = fm1 * 10 + fm2
        return frame(CMD_FM_SET, (value shr 8) and 0xFF, value and 0xFF)
    }

    interface FmSetToDeviceListener {
        fun onSetSuccess()
        fun onSetFailed(code: Int, desc: String)
    }

    /** Writes [fm] (MHz) to the bracket; values outside 87.0–108.9 are refused with code -2. */
    fun fmSetToDevice(fm: Float, listener: FmSetToDeviceListener?) {
        val value = Math.round(fm * 10)
        if (value < FM_MIN || value > FM_MAX) {
            listener?.onSetFailed(-2, "调频仅支持87到108.9之间哦")
            return
        }
        BracketBleHelper.writeBle(fmSet(value / 10, value % 10),
            object : BluetoothHelper.OnWriteDataListener {
                override fun onWriteDataFailed(code: Int, desc: String) {
                    listener?.onSetFailed(code, desc)
                }

                override fun onWriteDataSuccess() {
                    listener?.onSetSuccess()
                }
            })
    }

    private const val FM_PREFERENCES = "bracket_fm"

    /** The channel list belongs to the connected (or else the authorised) bracket. */
    private fun fmKey(): String {
        val mac = BracketBleHelper.connectedBleDevice?.mac
            ?: BracketBleHelper.authedDevice?.address
            ?: BracketDatabaseManager.currentUseBracket?.mac
            ?: ""
        return "fm_list_$mac"
    }

    /** Channels saved for the current bracket in the order added, null when none is saved. */
    fun currentBracketFmGet(context: Context): List<Float>? {
        val saved = context.getSharedPreferences(FM_PREFERENCES, Context.MODE_PRIVATE)
            .getString(fmKey(), null)
        if (saved.isNullOrEmpty()) {
            return null
        }
        return saved.split(",").mapNotNull { it.toFloatOrNull() }
    }

    private fun currentBracketFmSave(list: List<Float>, context: Context) {
        context.getSharedPreferences(FM_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(fmKey(), list.joinToString(","))
            .apply()
    }

    fun currentBracketFmAdd(fm: Float, context: Context) {
        val list = currentBracketFmGet(context)?.toMutableList() ?: mutableListOf()
        if (!list.contains(fm)) {
            list.add(fm)
        }
        currentBracketFmSave(list, context)
    }

    fun currentBracketFmDel(fm: Float, context: Context) {
        val list = currentBracketFmGet(context)?.toMutableList() ?: return
        list.remove(fm)
        currentBracketFmSave(list, context)
    }

    // ---------------------------------------------------------------- time and weather

    private fun timeBytes(time: Long): IntArray {
        val cal = Calendar.getInstance().apply { timeInMillis = time }
        return intArrayOf(
            cal.get(Calendar.YEAR) - 2000,
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND),
            // 1 = Monday .. 7 = Sunday
            (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
        )
    }

    /** Sets the bracket's clock: `AA 01 yy MM dd HH mm ss week sum`. */
    fun timeData(): ByteArray = frame(CMD_TIME, *timeBytes(System.currentTimeMillis()))

    fun timeToDevice() {
        BracketBleHelper.writeBle(timeData())
    }

    /**
     * Day and night temperatures (whole °C, signed byte) and weather codes, followed by the
     * clock: `AA 02 tD tN codeD codeN yy MM dd HH mm ss week sum`.
     */
    fun weatherToDevice(tempD: Double, tempN: Double, numberD: Int, numberN: Int, time: Long) {
        BracketBleHelper.writeBle(
            frame(
                CMD_WEATHER,
                Math.round(tempD).toInt(), Math.round(tempN).toInt(), numberD, numberN,
                *timeBytes(time)
            )
        )
    }

    // ---------------------------------------------------------------- alarms

    /**
     * Weekday mask of a repeat value: "" once (0), "D1" every day (0x7F), "W1W3" Mondays and
     * Wednesdays (bit 0 = Monday .. bit 6 = Sunday).
     */
    private fun repeatMask(repeat: String): Int {
        if (repeat.isEmpty()) {
            return 0
        }
        if (repeat.startsWith("D")) {
            return 0x7F
        }
        var mask = 0
        Regex("W([1-7])").findAll(repeat).forEach {
            mask = mask or (1 shl (it.groupValues[1].toInt() - 1))
        }
        require(mask != 0) { "Unsupported repeat $repeat" }
        return mask
    }

    /**
     * Adds an alarm: date yyyyMMdd (empty: the next time of day), time HH:mm[:ss], repeat as in
     * [repeatMask]: `AA 03 yy MM dd HH mm mask sum`. Throws on a value it cannot read.
     */
    fun alarmAddToDevice(date: String, time: String, repeat: String) {
        val parts = time.split(":")
        val hour = parts[0].trim().toInt()
        val minute = if (parts.size > 1) parts[1].trim().toInt() else 0
        require(hour in 0..23 && minute in 0..59) { "Bad time $time" }
        var year = 0
        var month = 0
        var day = 0
        if (date.isNotEmpty()) {
            require(date.length == 8) { "Bad date $date" }
            year = date.substring(0, 4).toInt() - 2000
            month = date.substring(4, 6).toInt()
            day = date.substring(6, 8).toInt()
            require(month in 1..12 && day in 1..31 && year in 0..255) { "Bad date $date" }
        }
        BracketBleHelper.writeBle(
            frame(CMD_ALARM_ADD, year, month, day, hour, minute, repeatMask(repeat))
        )
    }

    fun alarmDelAllFromDevice() {
        BracketBleHelper.writeBle(frame(CMD_ALARM_DEL, ALARM_ALL))
    }

    /** Removes the index-th alarm (1-based as spoken): `AA 04 index sum`. */
    fun alarmDelFromDevice(index: Int) {
        require(index in 1 until ALARM_ALL) { "Bad alarm index $index" }
        BracketBleHelper.writeBle(frame(CMD_ALARM_DEL, index))
    }

    // ---------------------------------------------------------------- fan and equipment

    /**
     * Fan commands of FmSetReceiver: 1 on, 2 off, 3..5 gear 1..3, 6 swing on, 7 swing off,
     * 8 light on, 9 light change, 10 dimmer, 11 brighter, 12 light off: `AA 05 op sum`.
     */
    object FanCommand {
        fun opCommand(op: Int, listener: BluetoothHelper.OnWriteDataListener?) {
            if (op !in 1..12) {
                listener?.onWriteDataFailed(-2, "不支持的指令")
                return
            }
            BracketBleHelper.writeBle(frame(CMD_FAN, op), listener)
        }
    }

    /**
     * Equipment commands of FmSetReceiver: 1 up, 2 down, 3 device off, 4 socket off,
     * 5/6 sterilise on/off, 7/8 anion on/off, 9/10 sleep on/off, 11/12 purifier on/off:
     * `AA 06 op sum`.
     */
    object EquipmentCommand {
        fun opCommand(op: Int, listener: BluetoothHelper.OnWriteDataListener?) {
            if (op !in 1..12) {
                listener?.onWriteDataFailed(-2, "不支持的指令")
                return
            }
            BracketBleHelper.writeBle(frame(CMD_EQUIPMENT, op), listener)
        }
    }

    // ---------------------------------------------------------------- authorisation

    private fun normalize(s: String?) = s?.replace(":", "")?.replace("-", "")?.trim()?.uppercase()

    /**
     * Answers whether a connected bracket is one of the signed-in user's activated (and not
     * frozen) devices, as listed by the server (`queryBondDevices`), matching a device's serial
     * number against the bracket's address or name. The answer is kept in the bound-bracket
     * table ([BracketBean.auth]); without the server the kept answer of a connected bracket is
     * used. No user or no connected bracket answers false. A pass sets
     * [BracketBleHelper.authedDevice] and posts [OnAuthedEvent]. The callback runs on the main
     * thread.
     */
    fun checkAuthorized(activity: Activity?, callback: (Boolean) -> Unit) {
        if (activity == null) {
            callback(false)
            return
        }
        BracketDatabaseManager.init(activity)
        val account = UserManager.user?.account
        if (account.isNullOrEmpty()) {
            setAuthed(null)
            callback(false)
            return
        }
        BluetoothUtils.connectedDevice(activity) { classic ->
            val devices = ArrayList<BluetoothDevice>(classic)
            BracketBleHelper.connectedBleDevice?.device?.let { ble ->
                if (devices.none { it.address == ble.address }) devices.add(ble)
            }
            if (devices.isEmpty()) {
                setAuthed(null)
                callback(false)
                return@connectedDevice
            }
            val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: MainScope()
            scope.launch {
                val authed: BluetoothDevice? = try {
                    val response = RetrofitManager.createService(RetrofitManager.URL, HttpService::class.java)
                        .queryBondDevices(account)
                    if (response.code != 0) {
                        null
                    } else {
                        val activated = response.data?.activatedDevices ?: emptyList()
                        var found: BluetoothDevice? = null
                        devices.forEach { device ->
                            val entity = activated.firstOrNull {
                                !it.freeze && normalize(it.serialNumber).let { sn ->
                                    !sn.isNullOrEmpty() && (sn == normalize(device.address) || sn == normalize(device.name))
                                }
                            }
                            if (entity != null) {
                                BracketDatabaseManager.addAuthedBracket(
                                    account, device.name, device.address, device.type,
                                    BracketDatabaseManager.STATUS_AUTHED
                                )
                                if (found == null) found = device
                            } else {
                                BracketDatabaseManager.setBracketAuth(
                                    account, device.address, BracketDatabaseManager.STATUS_UNAUTHED
                                )
                            }
                        }
                        found
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "queryBondDevices failed, using the kept answer", e)
                    val kept = BracketDatabaseManager.bondedAuthBrackets(account)
                    devices.firstOrNull { device -> kept.any { it.mac == device.address } }
                }
                setAuthed(authed)
                callback(authed != null)
            }
        }
    }

    private fun setAuthed(device: BluetoothDevice?) {
        BracketBleHelper.authedDevice = device
        BracketDatabaseManager.currentUseBracket = device?.let { d ->
            UserManager.user?.account?.let { uid ->
                BracketDatabaseManager.bondedAuthBrackets(uid).firstOrNull { it.mac == d.address }
            }
        }
        EventBus.getDefault().post(OnAuthedEvent(device))
    }
}
