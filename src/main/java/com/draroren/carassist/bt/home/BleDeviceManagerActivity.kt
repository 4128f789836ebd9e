/*
 * Lists nearby BLE devices and connects to the one the user taps, all through the shared
 * BleManager. onCreate registers this activity as scan and connect listener and starts a scan.
 * BleManager's scan callbacks fill BleDeviceAdapter and update the status and control labels,
 * while the connect callbacks refresh the connected-device label and close the connecting dialog.
 * A tap on a row goes from the adapter through OnBleDeviceClickListener back to the activity, and
 * the listeners added in onCreate are removed again in onDestroy.
 */
package com.draroren.carassist.bt.home

import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.zalsara.bluetooth.ble.BleManager
import cn.com.zalsara.bluetooth.ble.BleManager.OnBleConnectListener
import cn.com.zalsara.bluetooth.ble.BleManager.OnScanResultListener

import com.draroren.carassist.bt.common.util.StatusBarUtil

class BleDeviceManagerActivity : AppCompatActivity(), OnScanResultListener, View.OnClickListener,
    OnBleConnectListener {
    private var bleDevicesRecyclerView: RecyclerView? = null
    private var bleControlStatusTextView: TextView? = null
    private var connectedBleDeviceTextView: TextView? = null
    private var bleControlTextView: TextView? = null
    /**
     * True only while a scan is running: it is set from onScanStarted's result and cleared by
     * onScanFinished, and onClick uses it to choose between stopping and starting.
     */
    private var scanningStart = false
    private var adapter: BleDeviceAdapter? = null
    /**
     * Held so that both connect callbacks and onDestroy can close the dialog opened by a row tap;
     * it stays null until the first tap.
     */
    private var loadingProgressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_device_manager)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        (findViewById<View>(R.id.my_toolbar) as Toolbar).apply {
            title = ""
            setSupportActionBar(this)
            setNavigationOnClickListener {
                finish()
            }
        }
        bleDevicesRecyclerView = findViewById(R.id.rv_ble_devices)
        bleControlTextView = findViewById(R.id.tv_ble_control)
        bleControlStatusTextView = findViewById(R.id.tv_ble_control_status)
        connectedBleDeviceTextView = findViewById(R.id.tv_connected_device)
        // Shows whatever link BleManager already holds, before any callback arrives.
        setConnectedName()
        adapter = BleDeviceAdapter()
        adapter?.onBleDeviceClickListener = object : OnBleDeviceClickListener {
            override fun onBleDeviceClick(item: BluetoothDevice) {
                // The dialog cannot be cancelled by the user. Only onConnectSuccess,
                // onConnectFailed or onDestroy dismisses it.
                loadingProgressDialog = ProgressDialog.show(this@BleDeviceManagerActivity, "正在连接", "", false, false)
                // Scanning is stopped and the current link dropped first, so the only connection
                // requested afterwards is to the tapped device.
                BleManager.stopScan()
                BleManager.disconnectBle()
                BleManager.connectBle(item, null)
            }
        }
        bleDevicesRecyclerView?.layoutManager = LinearLayoutManager(this)
        bleDevicesRecyclerView?.adapter = adapter
        // Listeners are registered before the first startScan so that this scan's callbacks reach
        // the activity.
        BleManager.addOnScanResultListeners(this)
        BleManager.addOnConnectedListeners(this)
        BleManager.startScan(8000L, null)
    }

    private fun setConnectedName() {
        // The name is fetched by a second call below; only a null address selects the "none" text.
        val address = BleManager.getConnectedBleDevice()?.address
        if (address == null) {
            connectedBleDeviceTextView?.text = "当前连接设备：（无）"
        } else {
            connectedBleDeviceTextView?.text = "当前连接设备：${BleManager.getConnectedBleDevice()?.name}-${address}"
        }
    }

    override fun onScanStarted(success: Boolean, tag: String?) {
        // On failure only the button label is reset, so the status text and the device list keep
        // their old contents.
        scanningStart = success
        if (!success) {
            bleControlTextView?.text = "开始扫描"
            return
        }
        bleControlStatusTextView?.text = "开始扫描"
        bleControlTextView?.text = "停止扫描"
        // Each successful scan starts from an empty list.
        adapter?.clear()
    }

    override fun onScanning(bleDevice: BluetoothDevice, tag: String?) {
        bleControlStatusTextView?.text = "正在扫描……"
        bleControlTextView?.text = "停止扫描"
        // Devices are appended as reported and addDevice does no duplicate check, so a device
        // reported twice is listed twice.
        adapter?.addDevice(bleDevice)
    }

    override fun onScanFinished(scanResultList: MutableList<BluetoothDevice>, tag: String?) {
        scanningStart = false
        bleControlStatusTextView?.text = "扫描结束"
        bleControlTextView?.text = "开始扫描"
    }

    /**
     * Success and failure do the same thing: refresh the label from BleManager's current state and
     * close the dialog.
     */
    override fun onConnectSuccess(gatt: BluetoothGatt) {
        setConnectedName()
        loadingProgressDialog?.dismiss()
    }

    override fun onConnectFailed() {
        setConnectedName()
        loadingProgressDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_ble_control) {
            if (scanningStart) {
                BleManager.stopScan()
            } else {
                BleManager.startScan(8000L, null)
            }
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the window
        // of a finished activity.
        loadingProgressDialog?.dismiss()
        super.onDestroy()
        BleManager.removeOnScanResultListeners(this)
        BleManager.removeOnConnectedListeners(this)
    }

    interface OnBleDeviceClickListener {
        fun onBleDeviceClick(item: BluetoothDevice)
    }

    class BleDeviceAdapter : RecyclerView.Adapter<BleDeviceAdapterViewHolder>() {
        var onBleDeviceClickListener: OnBleDeviceClickListener? = null
        /**
         * Created on the first addDevice; until then getItemCount reports 0 and clear only
         * triggers a redraw.
         */
        private var devices: MutableList<BluetoothDevice>? = null
        fun addDevice(device: BluetoothDevice) {
            if (devices == null) {
                devices = ArrayList()
            }
            devices?.add(device)
            // Every added device redraws the whole list.
            notifyDataSetChanged()
        }

        fun clear() {
            devices?.clear()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BleDeviceAdapterViewHolder {
            val inflate =
                LayoutInflater.from(parent.context).inflate(R.layout.item_ble_devices, parent, false)
            return BleDeviceAdapterViewHolder(inflate)
        }

        override fun onBindViewHolder(holder: BleDeviceAdapterViewHolder, position: Int) {
            val device = devices?.get(position)
            // The listener is set again on each bind and captures the device held at this position
            // at bind time.
            holder.itemView.setOnClickListener {
                if (device != null) {
                    onBleDeviceClickListener?.onBleDeviceClick(device)
                }
            }
            // A null or blank name shows the placeholder text; a null device also shows it, with
            // an empty address.
            holder.nameTextView.text = device?.name.takeUnless { it.isNullOrBlank() } ?: "（null）"
            holder.addressTextView.text = device?.address
        }

        override fun getItemCount(): Int {
            return devices?.size ?: 0
        }
    }

    class BleDeviceAdapterViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val nameTextView: TextView = mView.findViewById(R.id.tv_ble_name)
        val addressTextView: TextView = mView.findViewById(R.id.tv_ble_address)
        val statusTextView: TextView = mView.findViewById(R.id.tv_ble_status)
    }

    companion object {
        /**
         * Opens this screen from the given activity, with no extras.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, BleDeviceManagerActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
