package com.draroren.carassist.wechat;

import static com.draroren.carassist.wechat.WechatTestSupport.field;
import static com.draroren.carassist.wechat.WechatTestSupport.node;
import static com.draroren.carassist.wechat.WechatTestSupport.pressed;
import static com.draroren.carassist.wechat.WechatTestSupport.say;
import static com.draroren.carassist.wechat.WechatTestSupport.show;
import static com.draroren.carassist.wechat.WechatTestSupport.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.draroren.carassist.bt.R;
import com.draroren.carassist.bt.nav.AddressSearchActivity;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.profile.settings.WechatHelper;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceTestSupport;
import com.draroren.carassist.bt.voice.scene.SceneManager;
import com.draroren.carassist.bt.wechat.WechatMessageNotificationListenerService;
import com.draroren.carassist.wechat.database.DatabaseManager;
import com.draroren.carassist.wechat.database.WechatMessage;
import com.lordaza.voice.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * From the main screen, with the accessibility service on: WeChat's messages are stored and read aloud, a voice
 * reply is typed into the chat and sent (or, with no chat, fails), a shared location is read from the chat and leads
 * to the address search; with the service off nothing is read.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatMessageNotificationTest {
    private Application app;
    private WechatMessageNotificationListenerService service;

    private PendingIntent post(String title, String text) {
        Intent chat = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        Notification n = new Notification.Builder(app, "wechat").setContentTitle(title).setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app, 0, chat, PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        service.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        return n.contentIntent;
    }

    /** The last AlertService request of this action since the previous call. */
    private Intent nextAlert(String action) {
        Intent i;
        Intent last = null;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** The length of what was last said, in characters: the speech stand-in writes 180 ms of PCM a character at the app's rate 0.85. */
    private int heard() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return Math.round(new File(app.getCacheDir(), "tts.pcm").length() / 32f * 0.85f / 180f);
    }

    @Test
    public void readReplyStoreAndNavigate() {
        app = VoiceTestSupport.app();
        // The system starts and binds the record service the voice stack asks for: the microphone is on.
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
                new ComponentName(app, RecordService.class), recorder.get().onBind(new Intent(app, RecordService.class)));
        // The main screen comes to the foreground.
        WechatTestSupport.setUp(true);
        VoiceTestSupport.voiceReady(app);
        recorder.startCommand(0, 1);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        service = Robolectric.buildService(WechatMessageNotificationListenerService.class).create().get();
        service.onListenerConnected();

        // A text: read aloud, stored as received, shown, and the message scene entered for a reply.
        post("张三", "今天下午开会");
        assertEquals("张三发来一条消息，内容如下：今天下午开会".length(), heard());
        WechatMessage stored = DatabaseManager.INSTANCE.newestWechatMessage("张三");
        assertEquals("今天下午开会", stored.getContent());
        assertTrue(stored.getIncome());
        Intent tips = nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW);
        assertEquals("今天下午开会", tips.getStringExtra(AlertService.EXTRA_ALERT_CONTENT));
        assertTrue(SceneManager.INSTANCE.contains(SceneManager.WECHAT_MESSAGE_SCENE));

        // The voice reply, then its confirmation: typed into 张三's chat and sent, stored, "发送成功".
        say("好的我准时到");
        say("发送");
        AccessibilityNodeInfo field = field();
        AccessibilityNodeInfo send = node("发送", true);
        show(node(null, false, node("张三", false), field, send));
        assertEquals("好的我准时到", typed(field));
        assertTrue(pressed(send));
        assertEquals(4, heard());
        stored = DatabaseManager.INSTANCE.newestWechatMessage("张三");
        assertEquals("好的我准时到", stored.getContent());
        assertFalse(stored.getIncome());

        // A reply where the chat shows no field: nothing is sent or stored, "发送失败".
        post("张三", "收到吗");
        say("收到了");
        say("发送");
        send = node("发送", true);
        show(node(null, false, node("张三", false), send));
        assertFalse(pressed(send));
        assertEquals(4, heard());
        assertEquals("收到吗", DatabaseManager.INSTANCE.newestWechatMessage("张三").getContent());

        // A reply whose chat can't be opened (WeChat has withdrawn the notification's intent): another contact's chat
        // shown at once is not typed into, "发送失败"; with no window, "发送失败" within seconds, and a chat shown later
        // is not typed into.
        post("张三", "几点到").cancel();
        say("马上到");
        say("发送");
        field = field();
        show(node(null, false, node("王五", false), field, node("发送", true)));
        assertNull(typed(field));
        assertEquals(4, heard());
        post("张三", "几点到").cancel();
        say("马上到");
        say("发送");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(4, heard());
        field = field();
        show(node(null, false, node("王五", false), field, node("发送", true)));
        assertNull(typed(field));
        assertEquals("几点到", DatabaseManager.INSTANCE.newestWechatMessage("张三").getContent());

        SceneManager.INSTANCE.exitAny(SceneManager.WECHAT_MESSAGE_SCENE);
        // A sender whose name has brackets: the "[N条]name:" prefix is cut off, nothing throws.
        post("老王(公司)", "[2条]老王(公司):明天见");
        assertEquals("明天见", DatabaseManager.INSTANCE.newestWechatMessage("老王(公司)").getContent());

        // A location: read from the chat's newest message, shown, and a spoken "导航" searches for it from here.
        System.setProperty(AMapLocationClient.LOCATION_SETTING, "39.903179,116.397755");
        SceneManager.INSTANCE.exitAny(SceneManager.WECHAT_MESSAGE_SCENE);
        nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW);
        post("李四", "[位置]");
        assertNull(DatabaseManager.INSTANCE.newestWechatMessage("李四"));
        show(node(null, false, node("李四", false), node(null, true, node("东方明珠(南门)", false), node("上海市浦东新区", false)),
                field(), node("发送", true)));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(SceneManager.INSTANCE.contains(WechatMessageNotificationListenerService.Companion.getWECHAT_LOCATION_SCENE()));
        assertEquals("上海市浦东新区 东方明珠", nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW)
                .getStringExtra(AlertService.EXTRA_ALERT_CONTENT));
        say("那就导航吧");
        Intent nav = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.draroren.carassist.bt.voice.NAV.action".equals(i.getAction())) {
                nav = i;
            }
        }
        assertNotNull(nav);
        Semanteme semanteme = nav.getParcelableExtra("semanteme.result");
        assertEquals("上海市浦东新区东方明珠", semanteme.getParameters().get("key_nav_destination"));
        Intent search = shadowOf(app).getNextStartedActivity();
        while (!AddressSearchActivity.class.getName().equals(search.getComponent().getClassName())) {
            search = shadowOf(app).getNextStartedActivity();
        }
        ListView places = Robolectric.buildActivity(AddressSearchActivity.class, search).setup().get().findViewById(R.id.lvAddress);
        ShadowLooper.idleMainLooper();
        assertEquals("东方明珠", ((MyPoiInfo) places.getAdapter().getItem(0)).title);

        // A group member's location, with group messages on: read from the group chat and shown, not stored as a text.
        WechatHelper.INSTANCE.allGroupMessagesEnable(app, true);
        SceneManager.INSTANCE.exitAny(WechatMessageNotificationListenerService.Companion.getWECHAT_LOCATION_SCENE());
        nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW);
        post("家人群", "李四: [位置]");
        assertNull(DatabaseManager.INSTANCE.newestWechatMessage("家人群"));
        show(node(null, false, node("家人群", false), node(null, true, node("外滩", false), node("上海市黄浦区", false)),
                field(), node("发送", true)));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(SceneManager.INSTANCE.contains(WechatMessageNotificationListenerService.Companion.getWECHAT_LOCATION_SCENE()));
        assertEquals("上海市黄浦区 外滩", nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW)
                .getStringExtra(AlertService.EXTRA_ALERT_CONTENT));

        // The user switches the service off: a message is not read.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        post("王五", "在吗");
        assertNull(DatabaseManager.INSTANCE.newestWechatMessage("王五"));
        recorder.destroy();
    }
}
