// Stand-in for FastBLE's BleManager (com.clj.fastble, not served): a small BLE layer over
// android.bluetooth with the members the app calls (scan with a timeout, connect with retries,
// indicate/notify, write split into 20-byte packets, read, disconnect). Callbacks run on the main
// thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps android.bluetooth as one process-wide instance, and init must run first to get the
 * adapter; until then, scan reports a failed start and connect reports a failure. A scan passes
 * each advertisement to onLeScan and each new MAC once to onScanning, and it ends through
 * cancelScan, the rule's timeout or a scanner error. connect keeps one Connection per address,
 * closing any earlier one, and the link counts as connected only after service discovery succeeds.
 * Every GATT callback is reposted to the main handler, and the operation methods find the link by
 * the device's MAC.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private long operateTimeout = 5000;
    /**
     * Only the rule's scan timeout is read here. Unlike FastBLE, which filters scan results by the
     * name, MAC and service UUID the rule carries, no filter is applied, so every device seen is
     * reported.
     */
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    // scan state
    private BleScanCallback scanCallback;
    private ScanCallback leCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::cancelScan;

    public BleManager enableLog(boolean enable) {
        this.log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = Math.max(0, count);
        this.reConnectInterval = Math.max(0, interval);
        return this;
    }

    public BleManager setOperateTimeout(long timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    public void init(Application app) {
        if (app != null && app != context) {
            context = app;
            BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        }
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRule = config;
    }

    private void log(String msg) {
        if (log) Log.d(TAG, msg);
    }

    // ------------------------------------------------------------------ scan

    public void scan(BleScanCallback callback) {
        if (callback == null) return;
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        leCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                handler.post(() -> onFound(result));
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    handler.post(() -> onFound(result));
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed " + errorCode);
                handler.post(() -> finishScan());
            }
        };
        try {
            scanner.startScan(leCallback);
        } catch (SecurityException e) {
            Log.e(TAG, "scan refused", e);
            scanCallback = null;
            leCallback = null;
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        handler.post(() -> callback.onScanStarted(true));
        if (scanRule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
        }
    }

    private void onFound(ScanResult result) {
        BleScanCallback callback = scanCallback;
        if (callback == null || result.getDevice() == null) return;
        BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi(),
                result.getScanRecord() != null ? result.getScanRecord().getBytes() : null,
                result.getTimestampNanos());
        callback.onLeScan(bleDevice);
        if (!scanResults.containsKey(bleDevice.getMac())) {
            scanResults.put(bleDevice.getMac(), bleDevice);
            callback.onScanning(bleDevice);
        }
    }

    /** Stops a running scan; its callback then gets onScanFinished. */
    public void cancelScan() {
        handler.removeCallbacks(scanTimeout);
        if (leCallback != null && adapter != null) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            try {
                if (scanner != null) scanner.stopScan(leCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.e(TAG, "stop scan", e);
            }
        }
        finishScan();
    }

    private void finishScan() {
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        leCallback = null;
        if (callback != null) {
            List<BleDevice> list = new ArrayList<>(scanResults.values());
            handler.post(() -> callback.onScanFinished(list));
        }
    }

    // ------------------------------------------------------------------ connect

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            BleDevice bleDevice = new BleDevice(null);
            if (callback != null) {
                handler.post(() -> callback.onConnectFail(bleDevice,
                        new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable or bad address")));
            }
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Connection old = connections.remove(device.getAddress());
        if (old != null) old.close();
        Connection connection = new Connection(new BleDevice(device), callback);
        connections.put(device.getAddress(), connection);
        if (callback != null) handler.post(callback::onStartConnect);
        return connection.open();
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = connectionOf(bleDevice);
        return c != null && c.connected ? c.gatt : null;
    }

    private Connection connectionOf(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) return null;
        return connections.get(bleDevice.getMac());
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections.values())) {
            c.disconnect();
        }
    }

    public void destroy() {
        cancelScan();
        for (Connection c : new ArrayList<>(connections.values())) {
            c.close();
        }
        connections.clear();
    }

    // ------------------------------------------------------------------ operations

    private BluetoothGattCharacteristic characteristic(Connection c, String serviceUuid, String charUuid) {
        if (c == null || !c.connected || c.gatt == null || serviceUuid == null || charUuid == null) return null;
        try {
            BluetoothGattService service = c.gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BleException other(String desc) {
        return new BleException(BleException.ERROR_CODE_OTHER, desc);
    }

    public void indicate(BleDevice bleDevice, String serviceUuid, String charUuid, BleIndicateCallback callback) {
        Connection c = connectionOf(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, charUuid);
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            if (callback != null) handler.post(() -> callback.onIndicateFailure(other("this characteristic not support indicate!")));
            return;
        }
        c.subscribe(ch, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, new Listener() {
            @Override public void success() { if (callback != null) callback.onIndicateSuccess(); }
            @Override public void failure(BleException e) { if (callback != null) callback.onIndicateFailure(e); }
            @Override public void changed(byte[] data) { if (callback != null) callback.onCharacteristicChanged(data); }
        });
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String charUuid, BleNotifyCallback callback) {
        Connection c = connectionOf(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, charUuid);
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            if (callback != null) handler.post(() -> callback.onNotifyFailure(other("this characteristic not support notify!")));
            return;
        }
        c.subscribe(ch, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, new Listener() {
            @Override public void success() { if (callback != null) callback.onNotifySuccess(); }
            @Override public void failure(BleException e) { if (callback != null) callback.onNotifyFailure(e); }
            @Override public void changed(byte[] data) { if (callback != null) callback.onCharacteristicChanged(data); }
        });
    }

    public void write(BleDevice bleDevice, String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        Connection c = connectionOf(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, charUuid);
        if (data == null || data.length == 0) {
            if (callback != null) handler.post(() -> callback.onWriteFailure(other("the data to be written is empty")));
            return;
        }
        if (ch == null || (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            if (callback != null) handler.post(() -> callback.onWriteFailure(other("this characteristic not support write!")));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
        c.write(ch, packets, callback);
    }

    public void read(BleDevice bleDevice, String serviceUuid, String charUuid, BleReadCallback callback) {
        Connection c = connectionOf(bleDevice);
        BluetoothGattCharacteristic ch = characteristic(c, serviceUuid, charUuid);
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            if (callback != null) handler.post(() -> callback.onReadFailure(other("this characteristic not support read!")));
            return;
        }
        c.read(ch, callback);
    }

    private interface Listener {
        void success();

        void failure(BleException e);

        void changed(byte[] data);
    }

    /** One device's GATT link and its pending operations. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        volatile boolean connected;
        boolean activeDisconnect;
        int retriesLeft = reConnectCount;
        final Map<UUID, Listener> subscribers = new ConcurrentHashMap<>();
        // one pending operation of each kind at a time
        Listener pendingDescriptor;
        BluetoothGattCharacteristic writeChar;
        List<byte[]> writePackets;
        int writeIndex;
        BleWriteCallback writeCallback;
        BleReadCallback readCallback;
        final Runnable writeTimeout = () -> failWrite(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        final Runnable readTimeout = () -> {
            BleReadCallback cb = readCallback;
            readCallback = null;
            if (cb != null) cb.onReadFailure(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        };

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        BluetoothGatt open() {
            BluetoothDevice device = bleDevice.getDevice();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, this);
            }
            if (gatt == null) {
                handler.post(() -> connectFailed(BluetoothGatt.GATT_FAILURE));
            }
            return gatt;
        }

        void disconnect() {
            activeDisconnect = true;
            if (gatt != null) gatt.disconnect();
            if (!connected) {
                close();
                connections.remove(bleDevice.getMac(), this);
            }
        }

        void close() {
            connected = false;
            handler.removeCallbacks(writeTimeout);
            handler.removeCallbacks(readTimeout);
            if (gatt != null) gatt.close();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt = g;
                    if (!g.discoverServices()) {
                        g.disconnect();
                        connectFailed(status);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        close();
                        connections.remove(bleDevice.getMac(), this);
                        if (callback != null) callback.onDisConnected(activeDisconnect, bleDevice, g, status);
                    } else if (!activeDisconnect) {
                        connectFailed(status);
                    }
                }
            });
        }

        private void connectFailed(int status) {
            if (gatt != null) gatt.close();
            if (retriesLeft > 0 && !activeDisconnect) {
                retriesLeft--;
                log("reconnect " + bleDevice.getMac());
                handler.postDelayed(this::open, reConnectInterval);
                return;
            }
            connections.remove(bleDevice.getMac(), this);
            if (callback != null) {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_GATT,
                        "Gatt Exception Occurred! status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                gatt = g;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    if (callback != null) callback.onConnectSuccess(bleDevice, g, status);
                } else {
                    g.disconnect();
                    connectFailed(status);
                }
            });
        }

        void subscribe(BluetoothGattCharacteristic ch, byte[] value, Listener listener) {
            if (!gatt.setCharacteristicNotification(ch, true)) {
                handler.post(() -> listener.failure(other("gatt setCharacteristicNotification fail")));
                return;
            }
            // Unlike FastBLE's separate notify and indicate callbacks, both share this one entry
            // per characteristic UUID, so the later subscription alone receives changed data.
            subscribers.put(ch.getUuid(), listener);
            BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                handler.post(listener::success);
                return;
            }
            descriptor.setValue(value);
            pendingDescriptor = listener;
            if (!gatt.writeDescriptor(descriptor)) {
                pendingDescriptor = null;
                handler.post(() -> listener.failure(other("gatt writeDescriptor fail")));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                Listener listener = pendingDescriptor;
                pendingDescriptor = null;
                if (listener == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    listener.success();
                } else {
                    listener.failure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch, ch.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch, value);
        }

        private void changed(BluetoothGattCharacteristic ch, byte[] value) {
            byte[] data = value == null ? new byte[0] : value.clone();
            handler.post(() -> {
                Listener listener = subscribers.get(ch.getUuid());
                if (listener != null) listener.changed(data);
            });
        }

        void write(BluetoothGattCharacteristic ch, List<byte[]> packets, BleWriteCallback callback) {
            writeChar = ch;
            writePackets = packets;
            writeIndex = 0;
            writeCallback = callback;
            writeNext();
        }

        private void writeNext() {
            byte[] packet = writePackets.get(writeIndex);
            writeChar.setValue(packet);
            handler.removeCallbacks(writeTimeout);
            if (!gatt.writeCharacteristic(writeChar)) {
                failWrite(other("gatt writeCharacteristic fail"));
                return;
            }
            handler.postDelayed(writeTimeout, operateTimeout);
        }

        private void failWrite(BleException e) {
            handler.removeCallbacks(writeTimeout);
            BleWriteCallback cb = writeCallback;
            writeCallback = null;
            writePackets = null;
            if (cb != null) handler.post(() -> cb.onWriteFailure(e));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            handler.post(() -> {
                if (writePackets == null || writeChar == null || !writeChar.getUuid().equals(ch.getUuid())) return;
                handler.removeCallbacks(writeTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    failWrite(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    return;
                }
                byte[] packet = writePackets.get(writeIndex);
                int total = writePackets.size();
                writeIndex++;
                BleWriteCallback cb = writeCallback;
                boolean done = writeIndex >= total;
                if (done) {
                    writeCallback = null;
                    writePackets = null;
                }
                if (cb != null) cb.onWriteSuccess(writeIndex, total, packet);
                if (!done) writeNext();
            });
        }

        void read(BluetoothGattCharacteristic ch, BleReadCallback callback) {
            readCallback = callback;
            handler.removeCallbacks(readTimeout);
            if (!gatt.readCharacteristic(ch)) {
                readCallback = null;
                if (callback != null) handler.post(() -> callback.onReadFailure(other("gatt readCharacteristic fail")));
                return;
            }
            handler.postDelayed(readTimeout, operateTimeout);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            readDone(ch.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            readDone(value, status);
        }

        private void readDone(byte[] value, int status) {
            byte[] data = value == null ? new byte[0] : value.clone();
            handler.post(() -> {
                handler.removeCallbacks(readTimeout);
                BleReadCallback cb = readCallback;
                readCallback = null;
                if (cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    cb.onReadSuccess(data);
                } else {
                    cb.onReadFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                }
            });
        }
    }
}
