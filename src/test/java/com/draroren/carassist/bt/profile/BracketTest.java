/*
 * Checks the app's bracket link, its authorisation check, FM setting and voice control of the fan
 * and FM against BracketDevice, with TestServer started once for the class. link is the shared
 * entry point, also used by BleScreensTest. It hosts BleDeviceObserver on a hand-driven lifecycle,
 * posts OnAuthedEvent on the default EventBus, answers the connection and idles past the delayed
 * indicate subscription and clock write. Before each test the BracketBleHelper singleton's link,
 * authorised device and UUIDs are cleared, because that state outlives a test, and frames are
 * checked through written, which holds only the latest write.
 */
package com.draroren.carassist.bt.profile;

import static com.draroren.carassist.bt.profile.BracketDevice.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cn.eltalor.carassist.TestServer;

import com.draroren.carassist.bt.common.user.UserManager;
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils;
import com.draroren.carassist.bt.profile.frequency.FmSetReceiver;
import com.draroren.carassist.bt.profile.frequency.FrequencySettingActivity;
import com.draroren.carassist.bt.voice.Semanteme;
import com.evrirex.BluetoothHelper;
import com.evrirex.BracketBleHelper;
import com.evrirex.OnAuthedEvent;
import com.evrirex.OnIndicateDataEvent;
import com.evrirex.main.BleDeviceObserver;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** FM frequency, device control by voice, the bracket link: against a bracket played through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BracketTest {
    /**
     * link and every test here use this one address, so each BracketDevice made in this class
     * shares it.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * A minimal LifecycleOwner whose registry the test moves by hand; link takes it only as far as
     * CREATED.
     */
    static final class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    /**
     * Filled by onIndicate only while this test instance is registered on the EventBus.
     */
    final List<byte[]> received = new ArrayList<>();

    @Subscribe
    public void onIndicate(OnIndicateDataEvent event) {
        received.add(event.getData());
    }

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void noBracket() {
        BracketBleHelper.INSTANCE.setConnectedBleDevice(null);
        BracketBleHelper.INSTANCE.setAuthedDevice(null);
        BracketBleHelper.INSTANCE.setUuidService("");
        BracketBleHelper.INSTANCE.setUuidCharacteristic("");
    }

    /** The app's bracket link (BleDeviceObserver) connects the authorised bracket. */
    static BracketDevice link(String name) {
        Application app = RuntimeEnvironment.getApplication();
        BracketDevice bracket = BracketDevice.inRange(name, MAC);
        Owner owner = new Owner();
        // The observer is added while the registry is still INITIALIZED. Moving to CREATED
        // therefore dispatches ON_CREATE to it before OnAuthedEvent is posted.
        owner.registry.addObserver(new BleDeviceObserver(app, owner.getLifecycle()));
        owner.registry.setCurrentState(Lifecycle.State.CREATED);
        // Posting OnAuthedEvent on the default bus is what starts the observer's connection, which
        // acceptConnection then answers.
        EventBus.getDefault().post(new OnAuthedEvent(bracket.device));
        bracket.acceptConnection();
        // indicate is subscribed 1 s after the connection, the clock is set 3 s after it
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return bracket;
    }

    @Test
    public void linkSubscribesSetsClockAndForwardsIndications() {
        BracketDevice bracket = link("BR-0001");
        assertEquals(MAC, BracketBleHelper.INSTANCE.getConnectedBleDevice().getMac());
        assertEquals(BracketDevice.SERVICE.toString(), BracketBluetoothUtils.INSTANCE.getUuidService());
        // the first write is the clock: AA 01 yy MM dd HH mm ss week sum
        byte[] clock = bracket.written();
        assertEquals(10, clock.length);
        assertEquals((byte) 0xAA, clock[0]);
        assertEquals(0x01, clock[1]);
        // Registered only around send and unregistered in finally, because the default EventBus
        // lasts the whole run and a leftover registration would collect indications from later
        // tests.
        EventBus.getDefault().register(this);
        try {
            bracket.send(bytes(0xA5, 0x10, 0x01, 0x00));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, received.size());
        assertArrayEquals(bytes(0xA5, 0x10, 0x01, 0x00), received.get(0));

        // the bracket drops out of range: the link is cleared, and the next authorisation connects it again
        shadowOf(bracket.gatt()).notifyDisconnection(MAC);
        // notifyDisconnection reports the drop through the app's callback, and idling runs the
        // clearing it posts.
        ShadowLooper.idleMainLooper();
        assertNull(BracketBleHelper.INSTANCE.getConnectedBleDevice());
        // Counting GATTs before re-authorising lets the check below tell a new connection from
        // reuse of the closed one.
        int gatts = shadowOf(bracket.device).getBluetoothGatts().size();
        EventBus.getDefault().post(new OnAuthedEvent(bracket.device));
        bracket.acceptConnection();
        assertTrue(shadowOf(bracket.device).getBluetoothGatts().size() > gatts);
        assertEquals(MAC, BracketBleHelper.INSTANCE.getConnectedBleDevice().getMac());
    }

    @Test
    public void checkAuthorizedFollowsTheBoundDevices() throws Exception {
        UserManager.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        UserManager.INSTANCE.setUser(null);
        // A one-slot array holds the callback's answer, since the lambdas cannot assign a local.
        // It is reset to null before each check so that await waits for the new answer.
        Boolean[] answer = new Boolean[1];
        // With no arguments, the A2DP proxy reports no connected devices.
        BracketDevice.a2dp();
        FrequencySettingActivity activity = Robolectric.buildActivity(FrequencySettingActivity.class).setup().get();
        // no user: refused
        BracketBluetoothUtils.INSTANCE.checkAuthorized(activity, ok -> { answer[0] = ok; return null; });
        // The answer is asserted right after the call without waiting, so with no user the refusal
        // arrives before checkAuthorized returns.
        assertEquals(Boolean.FALSE, answer[0]);

        TestServer.signIn("13800000001", "pass1234");
        // Once signed in, linked and reported on A2DP, the bracket is accepted and stored as the
        // authorised device.
        BracketDevice bracket = link("BR-0001");
        BracketDevice.a2dp(bracket.device);
        answer[0] = null;
        BracketBluetoothUtils.INSTANCE.checkAuthorized(activity, ok -> { answer[0] = ok; return null; });
        TestServer.await(() -> answer[0] != null);
        assertEquals(Boolean.TRUE, answer[0]);
        assertEquals(MAC, BracketBleHelper.INSTANCE.getAuthedDevice().getAddress());

        // BR-0002 is bound but frozen: refused
        BracketDevice.inRange("BR-0002", MAC);
        // A2DP again reports bracket.device, now after BR-0002 has been set up at the same MAC.
        // The refusal also clears the authorised device.
        BracketDevice.a2dp(bracket.device);
        answer[0] = null;
        BracketBluetoothUtils.INSTANCE.checkAuthorized(activity, ok -> { answer[0] = ok; return null; });
        TestServer.await(() -> answer[0] != null);
        assertEquals(Boolean.FALSE, answer[0]);
        assertNull(BracketBleHelper.INSTANCE.getAuthedDevice());
    }

    @Test
    public void frequencyQueryReportAndSet() {
        BracketDevice bracket = link("BR-0001");
        // Opening the screen writes the query, and idling lets it go out before written is read.
        FrequencySettingActivity activity = Robolectric.buildActivity(FrequencySettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // the query AA FE 00 00 sum
        assertArrayEquals(bytes(0xAA, 0xFE, 0x00, 0x00, 0xA8), bracket.written());
        // the bracket reports 98.5 MHz (0x03D9 tenths)
        bracket.send(bytes(0xAA, 0xFE, 0x03, 0xD9, 0x00));
        assertEquals("98.5", ((TextView) activity.findViewById(R.id.tv_frequency)).getText().toString());
        // a saved channel, tapped: set 98.5
        activity.onFrequencySet();
        // After onFrequencySet the saved list holds exactly one channel, which onFrequencyRemove
        // empties at the end.
        assertEquals(1, BracketBluetoothUtils.INSTANCE.currentBracketFmGet(activity).size());
        // In the set frame, byte 1 is 0xFD and bytes 2 and 3 carry 98.5 as 985 tenths, 0x03D9,
        // with the high byte first.
        activity.onFmSet(98.5f);
        ShadowLooper.idleMainLooper();
        byte[] set = bracket.written();
        assertEquals((byte) 0xFD, set[1]);
        assertEquals(0x03, set[2]);
        assertEquals((byte) 0xD9, set[3]);

        // by value: in range written, out of range refused
        final String[] result = new String[1];
        // The listener records the outcome in result: "ok", or the failure's code and description
        // joined by a space.
        BracketBluetoothUtils.FmSetToDeviceListener listener = new BracketBluetoothUtils.FmSetToDeviceListener() {
            @Override
            public void onSetSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onSetFailed(int code, @NonNull String desc) {
                result[0] = code + " " + desc;
            }
        };
        // 108.9 is the top of the range. 1089 tenths is 0x0441, so bytes 2 and 3 are 0x04 and
        // 0x41.
        BracketBluetoothUtils.INSTANCE.fmSetToDevice(108.9f, listener);
        ShadowLooper.idleMainLooper();
        assertEquals("ok", result[0]);
        assertEquals(0x04, bracket.written()[2]);
        assertEquals(0x41, bracket.written()[3]);
        // No idle comes before the assertion, so the refusal of 120 reaches the listener before
        // fmSetToDevice returns.
        BracketBluetoothUtils.INSTANCE.fmSetToDevice(120f, listener);
        assertEquals("-2 调频仅支持87到108.9之间哦", result[0]);

        // removing the channel empties the list
        activity.onFrequencyRemove(new com.draroren.carassist.bt.profile.frequency.FrequencyItem(98.5f, false));
        List<Float> left = BracketBluetoothUtils.INSTANCE.currentBracketFmGet(activity);
        // Either null or an empty list counts as no channels left.
        assertTrue(left == null || left.isEmpty());
    }

    /**
     * Builds the NLU JSON by plain concatenation with no escaping, so skill and input must not
     * contain quotes or backslashes. slots is inserted as raw JSON, an array of name and value
     * objects, and the reply text is always 好的.
     */
    private static Semanteme hear(String skill, String input, String slots) throws Exception {
        JSONObject json = new JSONObject("{\"nlu\":{\"skill\":\"" + skill + "\",\"input\":\"" + input
                + "\",\"semantics\":{\"request\":{\"slots\":" + slots + "}}},\"dm\":{\"nlg\":\"好的\"}}");
        return SemantemeParser.INSTANCE.parse(json);
    }

    @Test
    public void voiceFanAndFm() throws Exception {
        // The parser and action filters are cleared so that registrations from earlier tests
        // cannot claim these phrases. The FM receiver is then run directly with the INIT intent
        // before any phrase is heard.
        SemantemeParser.INSTANCE.clearParserFilter();
        ConversationAction.INSTANCE.clearActionFilter();
        new FmSetReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.draroren.module.INIT"));

        // "打开风扇" with no bracket: claimed, but nothing can be written
        Semanteme fan = hear("设备控制", "打开风扇",
                "[{\"name\":\"intent\",\"value\":\"开关风扇\"},{\"name\":\"风扇操作\",\"value\":\"打开\"}]");
        assertNotNull(fan);
        assertEquals(1048001, fan.getAction());
        assertEquals(1, fan.getIntent());
        final int[] failed = new int[1];
        // With no bracket linked, the fan command fails with code -1 through onWriteDataFailed.
        BracketBluetoothUtils.FanCommand.INSTANCE.opCommand(1, new BluetoothHelper.OnWriteDataListener() {
            @Override
            public void onWriteDataFailed(int code, @NonNull String desc) {
                failed[0] = code;
            }

            @Override
            public void onWriteDataSuccess() {
            }
        });
        assertEquals(-1, failed[0]);

        BracketDevice bracket = link("BR-0001");
        // action returns true once a handler takes the semanteme, and the write goes out during
        // the idle that follows.
        assertTrue(ConversationAction.INSTANCE.action(fan));
        ShadowLooper.idleMainLooper();
        // The fan-on frame is AA 05 01 followed by its sum: 0xAA + 0x05 + 0x01 = 0xB0.
        assertArrayEquals(bytes(0xAA, 0x05, 0x01, 0xB0), bracket.written());

        // "调频到88.5": in range, written; 120: refused at parse time
        Semanteme fm = hear("FM调节", "调频到88.5", "[{\"name\":\"收音机FM频道\",\"value\":\"88.5\"}]");
        assertEquals(FmSetReceiver.ACTION_FM_SET, fm.getAction());
        assertTrue(ConversationAction.INSTANCE.action(fm));
        ShadowLooper.idleMainLooper();
        // 88.5 is 885 tenths, or 0x0375, so byte 3 is 0x75.
        assertEquals((byte) 0xFD, bracket.written()[1]);
        assertEquals(0x75, bracket.written()[3]);
        Semanteme far = hear("FM调节", "调频到120", "[{\"name\":\"收音机FM频道\",\"value\":\"120\"}]");
        // The out-of-range value is turned away while parsing, giving action -1 with the refusal
        // text under key_chat, so action returns false.
        assertEquals(-1, far.getAction());
        assertEquals("调频仅支持87到108.9之间哦", far.getParameters().get("key_chat"));
        assertFalse(ConversationAction.INSTANCE.action(far));
    }
}
