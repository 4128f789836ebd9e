/*
 * Calls BluetoothConnectStatusReceiver.onReceive directly three times and checks both what it
 * starts and what it posts. The test instance subscribes itself to the default EventBus, so each
 * OnBluetoothConnectEvent the receiver posts is recorded in events. A connect without a token
 * starts nothing, a connect with a token starts LogoActivity, and a disconnect is posted as not
 * connected.
 */
package com.draroren.carassist.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import cn.eltalor.outsource.LogoActivity;

import com.draroren.carassist.bt.common.http.TokenUtil;
import com.draroren.carassist.settings.SettingsUtil;
import com.evrirex.OnBluetoothConnectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/** The car's Bluetooth connecting starts the app (with a token and auto-start on). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectStatusReceiverTest {
    /**
     * Filled by onEvent in the order the receiver posts, and read by the assertions at the end.
     */
    public final List<OnBluetoothConnectEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(OnBluetoothConnectEvent event) {
        events.add(event);
    }

    /**
     * Builds an ACL broadcast with a shadow classic device named CAR-KIT under EXTRA_DEVICE.
     */
    private Intent acl(String action) {
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("CAR-KIT");
        shadowOf(car).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, car);
    }

    @Test
    public void aclConnectStartsApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Both singletons are given the app before the receiver runs, and the test then sets the
        // token through TokenUtil.
        SettingsUtil.INSTANCE.init(app);
        TokenUtil.INSTANCE.init(app);
        EventBus.getDefault().register(this);

        TokenUtil.INSTANCE.setToken(null);
        new BluetoothConnectStatusReceiver().onReceive(app, acl(BluetoothDevice.ACTION_ACL_CONNECTED));
        // With no token, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        TokenUtil.INSTANCE.setToken("token-1");
        new BluetoothConnectStatusReceiver().onReceive(app, acl(BluetoothDevice.ACTION_ACL_CONNECTED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 means a missing extra fails the check instead of matching 0.
        assertEquals(0, started.getIntExtra("extra_flag", -1));

        new BluetoothConnectStatusReceiver().onReceive(app, acl(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        // Unregistered before the asserts, so a failing assert does not leave this instance
        // subscribed to the default bus.
        EventBus.getDefault().unregister(this);
        // Three events, one per call, including the tokenless connect that started nothing. Index
        // 1 is the second connect and index 2 is the disconnect.
        assertEquals(3, events.size());
        assertTrue(events.get(1).getConnected());
        assertTrue(!events.get(2).getConnected());
    }
}
