/*
 * Starts three screens directly and checks them against a bracket simulated by BracketDevice and
 * against a TestServer started once for the class. Before every test, the shared BracketBleHelper
 * link fields are cleared and the shadow adapter is forced on. A BleService instance is also
 * created and registered as the binder Robolectric hands back when the application binds that
 * service, so BleManager works with this exact object. The scan test feeds a result to the
 * screen's own scan callback and answers its connection, the FM test reuses BracketTest.link, and
 * the authorised-devices test lists a row added to the local bracket table.
 */
package com.draroren.carassist.bt.profile;

import static com.draroren.carassist.bt.profile.BracketDevice.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.zalsara.bluetooth.ble.BleManager;
import cn.com.zalsara.bluetooth.ble.BleService;
import cn.eltalor.carassist.TestServer;
import cn.eltalor.carassist.brackethome.yun.DeviceAuthListActivity;

import com.draroren.carassist.bt.home.BleDeviceManagerActivity;
import com.draroren.carassist.bt.profile.bracket.ui.search.FmTestActivity;
import com.draroren.carassist.bt.profile.frequency.BracketDatabaseManager;
import com.evrirex.BracketBleHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** BLE devices screen, FM test screen, authorised devices: screens nothing reaches, started directly. */
@RunWith(RobolectricTestRunner.class)
public class BleScreensTest {
    /**
     * This address differs from BracketTest's, so rows and links left by that class can be told
     * apart from this class's bracket.
     */
    private static final String MAC = "00:11:22:33:44:66";

    /**
     * Created afresh in bleService; fmTestReadsTheBracketFrequency points it at the linked
     * bracket.
     */
    private BleService service;

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void bleService() {
        // BracketBleHelper is a singleton that outlives each test, so any link left by an earlier
        // test is cleared first.
        BracketBleHelper.INSTANCE.setConnectedBleDevice(null);
        BracketBleHelper.INSTANCE.setUuidService("");
        BracketBleHelper.INSTANCE.setUuidCharacteristic("");
        Application app = RuntimeEnvironment.getApplication();
        // Called only for its side effect, which enables the shadow adapter and sets STATE_ON
        // before BleManager starts.
        BracketDevice.adapter();
        service = Robolectric.buildService(BleService.class).create().get();
        // Any bindService for this component now receives this instance's binder, so the service
        // the test holds and the one BleManager binds are the same.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
        BleManager.INSTANCE.init(app, "");
        BleManager.INSTANCE.start(null);
        // Runs whatever start and the bind posted to the main looper before a screen is built.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanListsTheBracketAndConnectsOnTap() {
        BracketDevice bracket = BracketDevice.inRange("BR-0001", MAC);
        BleDeviceManagerActivity activity = Robolectric.buildActivity(BleDeviceManagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView status = activity.findViewById(R.id.tv_ble_control_status);
        assertEquals("开始扫描", status.getText().toString());
        // Takes the first scan callback registered on the shadow LE scanner. If the screen had
        // started no scan, next() would throw.
        ScanCallback scan = shadowOf(BracketDevice.adapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(1, new ScanResult(bracket.device, null, -50, 0));
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_ble_devices);
        assertEquals(1, list.getAdapter().getItemCount());
        // Exact 1000-pixel specs make the RecyclerView create and bind its rows, so getChildAt(0)
        // returns a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertEquals("BR-0001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_ble_name)).getText().toString());
        // The tap makes the app open a GATT connection, and acceptConnection answers the newest
        // one.
        list.getChildAt(0).performClick();
        bracket.acceptConnection();
        assertEquals("当前连接设备：BR-0001-" + MAC,
                ((TextView) activity.findViewById(R.id.tv_connected_device)).getText().toString());
        // the scan ends after its 8 s
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // Nine seconds of looper time pass the 8 s scan limit, after which the control shows its
        // start label again.
        assertEquals("开始扫描", ((TextView) activity.findViewById(R.id.tv_ble_control)).getText().toString());

        // the user turns Bluetooth off, then on: these broadcasts carry no device
        Application app = RuntimeEnvironment.getApplication();
        // Only the broadcasts are sent while the shadow adapter itself stays on, so the status
        // values reflect how BleManager reacts to the intents alone.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(500, BleManager.INSTANCE.getBleDeviceStatus());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(0, BleManager.INSTANCE.getBleDeviceStatus());
    }

    @Test
    public void fmTestReadsTheBracketFrequency() {
        // link connects BR-0001 through the app's own observer, so BracketBleHelper already holds
        // the device that the service is given next.
        BracketDevice bracket = BracketTest.link("BR-0001");
        // the service's link is the same bracket
        service.setBleDevice(BracketBleHelper.INSTANCE.getConnectedBleDevice());
        // Subscribes to indications on the bracket's serial characteristic. The two-second idle
        // lets the subscription finish before the screen opens and writes.
        BleManager.INSTANCE.indicate(BracketDevice.SERVICE.toString(), BracketDevice.CHARACTERISTIC.toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        FmTestActivity activity = Robolectric.buildActivity(FmTestActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Opening the screen sends the same query frame as FrequencySettingActivity. The reply
        // 0x03D9, which is 985 tenths, is shown as 98.5.
        assertArrayEquals(bytes(0xAA, 0xFE, 0x00, 0x00, 0xA8), bracket.written());
        bracket.send(bytes(0xAA, 0xFE, 0x03, 0xD9, 0x00));
        assertEquals("98.5", ((TextView) activity.findViewById(R.id.fmTextView)).getText().toString());
    }

    @Test
    public void authorisedDevicesCopyTheAddress() throws Exception {
        ProfileScreensTest.signIn();
        Application app = RuntimeEnvironment.getApplication();
        BracketDatabaseManager.INSTANCE.init(app);
        // The row goes into the local bracket table that DeviceAuthListActivity lists, under the
        // signed-in number and this class's MAC.
        BracketDatabaseManager.INSTANCE.addAuthedBracket("13800000001", "BR-0001", MAC, 3,
                BracketDatabaseManager.STATUS_AUTHED);
        DeviceAuthListActivity activity = Robolectric.buildActivity(DeviceAuthListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_item_auth);
        assertTrue(list.getAdapter().getItemCount() >= 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        // (the bracket table keeps the brackets earlier checks in this run authorised too)
        View row = null;
        // Keeps the last laid-out row whose MAC text contains MAC. If none matches, row stays null
        // and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView mac = list.getChildAt(i).findViewById(R.id.tv_item_auth_mac);
            if (mac.getText().toString().contains(MAC)) {
                row = list.getChildAt(i);
            }
        }
        // Tapping a row copies its MAC to the clipboard, which the test reads back as the first
        // item of the primary clip.
        row.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MAC, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The list is still shown after the tap, so copying leaves the screen in place.
        assertTrue(activity.findViewById(R.id.rv_item_auth).isShown());
    }
}
