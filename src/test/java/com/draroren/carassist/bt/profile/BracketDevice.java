/*
 * Plays the bracket's side of a BLE link on Robolectric's shadow Bluetooth objects, so tests
 * exercise the app's real GATT code. inRange creates the shadow device and the app connects to it.
 * acceptConnection then takes the GATT the app opened, offers the serial service and reports the
 * connection. After that, written reads the last bytes the app wrote and send delivers bytes
 * through the app's GATT callback, while a2dp and bytes are separate helpers.
 */
package com.draroren.carassist.bt.profile;

import static org.robolectric.Shadows.shadowOf;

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
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.UUID;

/**
 * The bracket's side of the BLE link, played through Robolectric's Bluetooth shadows: a dual-mode
 * device with the serial-port service 0000ffe0 and its characteristic 0000ffe1 (write, read,
 * indicate). Whatever the app writes is in {@link #written()}; {@link #send} indicates bytes.
 */
public final class BracketDevice {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor (0x2902), which an app
     * writes to turn indications on.
     */
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * device is fixed per instance. The same characteristic object is offered on every connection,
     * so values set by send always land on it.
     */
    final BluetoothDevice device;
    final BluetoothGattCharacteristic characteristic;
    /**
     * Stays null until acceptConnection runs, so written, send and gatt() must follow that call.
     */
    private BluetoothGatt gatt;

    private BracketDevice(BluetoothDevice device) {
        this.device = device;
        // The properties set here are write and indicate, with write permission only.
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
    }

    /**
     * Each call forces the shadow adapter to enabled and STATE_ON, so calling it resets any
     * adapter state another test left.
     */
    public static BluetoothAdapter adapter() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    /** A bracket in range, not yet connected. */
    static BracketDevice inRange(String name, String mac) {
        // Naming the device and giving it dual type is what a scan list of this bracket shows.
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        return new BracketDevice(device);
    }

    /** Answers the app's pending GATT connection: connects and offers the service. */
    void acceptConnection() {
        // The one-second idle lets the app's connect, whether posted or delayed, create its
        // BluetoothGatt before this looks for it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Takes the newest GATT on the device, so after a reconnect the fresh connection is
        // answered and not the closed one. If there is none, the index is -1 and get throws.
        gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        // The service and the notification permission are set before notifyConnection, so
        // discovery and the indicate subscription, which the app starts once it sees the
        // connection, find them.
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.notifyConnection(device.getAddress());
        // Delivers the connection callbacks the notification posted.
        ShadowLooper.idleMainLooper();
    }

    BluetoothGatt gatt() {
        return gatt;
    }

    /** The last bytes the app wrote to the characteristic. */
    byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** Indicates bytes to the app, as the bracket does. */
    void send(byte... data) {
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Setting the value as well as passing it means code that reads characteristic.getValue()
        // in the callback sees the same bytes.
        characteristic.setValue(data);
        callback.onCharacteristicChanged(gatt, characteristic, data);
        // The app's handling of the indication may post to the main looper, and idling finishes
        // that work before send returns.
        ShadowLooper.idleMainLooper();
    }

    /** The phone's A2DP link (what BluetoothUtils.connectedDevice reports) holds these devices. */
    public static void a2dp(BluetoothDevice... connected) {
        // A dynamic proxy stands in for the A2DP profile. getConnectedDevices returns exactly the
        // given devices, an empty list when none are given, and getConnectionState always reports
        // connected. equals and hashCode use identity, and every other method returns null.
        BluetoothProfile proxy = (BluetoothProfile) Proxy.newProxyInstance(BluetoothProfile.class.getClassLoader(),
                new Class<?>[]{BluetoothProfile.class}, (p, method, args) -> {
                    switch (method.getName()) {
                        case "getConnectedDevices":
                            return Arrays.asList(connected);
                        case "getConnectionState":
                            return BluetoothProfile.STATE_CONNECTED;
                        case "equals":
                            return p == args[0];
                        case "hashCode":
                            return System.identityHashCode(p);
                        default:
                            return null;
                    }
                });
        // The proxy is set on both the default adapter and the BluetoothManager one, so whichever
        // adapter the app asks reaches it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, proxy);
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.A2DP, proxy);
    }

    /**
     * Each int is narrowed to its low eight bits, so 0xAA becomes the byte -86 and frames can be
     * written as unsigned hex.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
