package com.draroren.carassist.wechat;

import static com.draroren.carassist.wechat.WechatTestSupport.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.draroren.ag35.remotekey.wx.WeChatManager;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.scene.SceneManager;
import com.draroren.carassist.wechat.database.DatabaseManager;
import com.draroren.carassist.wechat.database.WechatMessage;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** J59: "发微信给张三" by voice: the contact, the text, the confirmation, the send; and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class WechatVoiceTest {

    private static Semanteme parse(String task, String contact, String input) throws Exception {
        String slots = contact == null ? "[]" : "[{\"name\":\"任意联系人\",\"value\":\"" + contact + "\"}]";
        return SemantemeParser.INSTANCE.parse(new JSONObject("{\"nlu\":{\"skill\":\"微信\",\"input\":\"" + input
                + "\",\"semantics\":{\"request\":{\"task\":\"" + task + "\",\"slots\":" + slots + "}}}}"));
    }

    /** An utterance while the send scene is on top: the parser gives no WeChat meaning, only its text. */
    private static boolean reply(String text) {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("key_text", text);
        boolean handled = ConversationAction.INSTANCE.action(new Semanteme(-1, -1, 0, (byte) 0, params));
        ShadowLooper.idleMainLooper();
        return handled;
    }

    @Test
    public void sendByVoice() throws Exception {
        Application app = WechatTestSupport.setUp(true);
        WechatMessageStateManager.INSTANCE.getSendState().setMContext(app);
        SemantemeParser.INSTANCE.clearParserFilter();
        ConversationAction.INSTANCE.clearActionFilter();
        app.sendBroadcast(new Intent("com.draroren.module.INIT").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        Semanteme send = parse("选择联系人", "张三", "发微信给张三");
        assertEquals(WechatVoiceInitReceiver.Wechat_Action, send.getAction());
        assertEquals(WechatVoiceInitReceiver.Wechat_Intent_Message_Send, send.getIntent());
        assertEquals("张三", send.getParameters().get(WechatVoiceInitReceiver.Wechat_Friend_Message_Send));

        // WeChat is not installed here: the version is not supported and the request is declined.
        assertFalse(ConversationAction.INSTANCE.action(send));
        assertEquals("不支持您当前的微信版本", send.getParameters().get("key_chat"));

        WechatTestSupport.supportWechatVersion(app, "8.0.49");
        // No recipient: declined.
        assertFalse(ConversationAction.INSTANCE.action(parse("选择联系人", null, "发微信")));

        send = parse("选择联系人", "张三", "发微信给张三");
        assertTrue(ConversationAction.INSTANCE.action(send));
        assertEquals("state_wait_for_input", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertEquals(SceneManager.INSTANCE.getSCENE_NAME_WECHAT_MESSAGE_SEND(), SceneManager.INSTANCE.top());

        assertTrue(reply("晚上一起吃饭"));
        assertEquals("state_wait_for_confirm", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertTrue(reply("确认"));
        assertEquals("state_send", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertTrue(lastCall("onRequestSendMsg").startsWith("onRequestSendMsg 张三 晚上一起吃饭 "));

        WeChatManager.getInstance().notifySendMsgResult(1, "张三", "晚上一起吃饭", true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        WechatMessage stored = DatabaseManager.INSTANCE.newestWechatMessage("张三");
        assertEquals("晚上一起吃饭", stored.getContent());
        assertFalse(stored.getIncome());
        assertEquals("state_init", WechatMessageStateManager.INSTANCE.getCurrentState().getName());

        // A WeChat call: straight to confirmation, then the bridge dials.
        assertTrue(ConversationAction.INSTANCE.action(parse("微信电话", "李四", "给李四打微信电话")));
        assertEquals("state_wait_for_confirm", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertTrue(reply("确认"));
        ShadowLooper.idleMainLooper();
        assertEquals("dialPhone 李四", lastCall("dialPhone"));
        assertNull(DatabaseManager.INSTANCE.newestWechatMessage("李四"));
    }
}
