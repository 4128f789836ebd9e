package com.draroren.carassist.wechat;

import static com.draroren.carassist.wechat.WechatTestSupport.calls;
import static com.draroren.carassist.wechat.WechatTestSupport.lastCall;
import static com.draroren.carassist.wechat.WechatTestSupport.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.draroren.ag35.remotekey.wx.WeChatManager;
import com.draroren.carassist.bt.profile.settings.WechatGuidActivity;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.scene.SceneManager;
import com.draroren.carassist.bt.wechat.WechatMessageNotificationListenerService;
import com.draroren.carassist.wechat.database.DatabaseManager;
import com.draroren.carassist.wechat.database.WechatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** J58: WeChat notifications are stored and read out, a voice reply is sent and stored, a location leads to navigation. */
@RunWith(RobolectricTestRunner.class)
public class WechatMessageNotificationTest {
    private Application app;
    private WechatMessageNotificationListenerService service;

    private void post(String title, String text) {
        Notification n = new Notification.Builder(app, "wechat").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        service.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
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

    @Test
    public void readReplyStoreAndNavigate() {
        app = WechatTestSupport.setUp(true);
        Robolectric.buildActivity(WechatGuidActivity.class).setup(); // the app is in the foreground
        service = Robolectric.buildService(WechatMessageNotificationListenerService.class).create().get();
        service.onListenerConnected();

        // A text: stored as received, shown, and the message scene entered for a reply.
        post("张三", "今天下午开会");
        WechatMessage stored = DatabaseManager.INSTANCE.newestWechatMessage("张三");
        assertEquals("今天下午开会", stored.getContent());
        assertTrue(stored.getIncome());
        Intent tips = nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW);
        assertEquals("今天下午开会", tips.getStringExtra(AlertService.EXTRA_ALERT_CONTENT));
        assertTrue(SceneManager.INSTANCE.contains(SceneManager.WECHAT_MESSAGE_SCENE));

        // The voice reply, then its confirmation: the bridge is asked to send it to 张三.
        say("好的我准时到");
        say("发送");
        assertTrue(lastCall("onRequestSendMsg"), lastCall("onRequestSendMsg").startsWith("onRequestSendMsg 张三 好的我准时到 "));
        WeChatManager.getInstance().notifySendMsgResult(1, "张三", "好的我准时到", true);
        stored = DatabaseManager.INSTANCE.newestWechatMessage("张三");
        assertEquals("好的我准时到", stored.getContent());
        assertFalse(stored.getIncome());

        SceneManager.INSTANCE.exitAny(SceneManager.WECHAT_MESSAGE_SCENE);
        // A sender whose name has brackets: the "[N条]name:" prefix is cut off, nothing throws.
        post("老王(公司)", "[2条]老王(公司):明天见");
        assertEquals("明天见", DatabaseManager.INSTANCE.newestWechatMessage("老王(公司)").getContent());

        // A location: the bridge is asked for it; its answer is shown, and a spoken "导航" navigates there.
        SceneManager.INSTANCE.exitAny(SceneManager.WECHAT_MESSAGE_SCENE);
        nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW);
        post("李四", "[位置]");
        assertEquals("onReceivedLocation 李四", lastCall("onReceivedLocation"));
        assertNull(DatabaseManager.INSTANCE.newestWechatMessage("李四"));
        WeChatManager.getInstance().notifyLocationInfo("中山公园(东门)", "上海市长宁区");
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(SceneManager.INSTANCE.contains(WechatMessageNotificationListenerService.Companion.getWECHAT_LOCATION_SCENE()));
        assertEquals("上海市长宁区 中山公园", nextAlert(AlertService.ACTION_ALERT_WECHAT_MESSAGE_SHOW)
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
        assertEquals("上海市长宁区中山公园", semanteme.getParameters().get("key_nav_destination"));
        assertTrue(calls.size() >= 2);
    }
}
