/*
 * Drives sending a WeChat message by voice under Robolectric, with the steps in a fixed order
 * because they share singleton state. After the INIT broadcast registers parsers and actions,
 * hand-built NLU JSON is parsed into a Semanteme and given to ConversationAction, and follow-up
 * utterances go through reply. The test checks each state WechatMessageStateManager passes
 * through: state_wait_for_input, state_wait_for_confirm, state_send and back to state_init.
 * WechatTestSupport's show and say drive the WeChat screens and the spoken choice, and pressed and
 * typed read back what happened. picker delivers the queued AlertService starts and reads the
 * contact names from the windows they added.
 */
package com.draroren.carassist.wechat;

import static com.draroren.carassist.wechat.WechatTestSupport.field;
import static com.draroren.carassist.wechat.WechatTestSupport.node;
import static com.draroren.carassist.wechat.WechatTestSupport.pressed;
import static com.draroren.carassist.wechat.WechatTestSupport.say;
import static com.draroren.carassist.wechat.WechatTestSupport.show;
import static com.draroren.carassist.wechat.WechatTestSupport.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.draroren.carassist.bt.R;
import com.draroren.carassist.bt.voice.AlertService;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.scene.SceneManager;
import com.draroren.carassist.wechat.database.DatabaseManager;
import com.draroren.carassist.wechat.database.WechatMessage;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** "发微信给张三" by voice: the contact, the text, the confirmation, the send; the refusals; a choice timing out. */
@RunWith(RobolectricTestRunner.class)
public class WechatVoiceTest {

    /**
     * Builds the JSON the parser reads: nlu.skill "微信", the input text, and semantics.request with
     * the task and its slots. Values are pasted into the JSON text as they are, so they must hold
     * no double quote or backslash.
     */
    private static Semanteme parse(String task, String contact, String input) throws Exception {
        // A null contact gives an empty slot array, so the parse carries no recipient; "张三" gives
        // [{"name":"任意联系人","value":"张三"}].
        String slots = contact == null ? "[]" : "[{\"name\":\"任意联系人\",\"value\":\"" + contact + "\"}]";
        return SemantemeParser.INSTANCE.parse(new JSONObject("{\"nlu\":{\"skill\":\"微信\",\"input\":\"" + input
                + "\",\"semantics\":{\"request\":{\"task\":\"" + task + "\",\"slots\":" + slots + "}}}}"));
    }

    /** An utterance while the send scene is on top: the parser gives no WeChat meaning, only its text. */
    private static boolean reply(String text) {
        // Only key_text is set, and both leading constructor arguments are -1. The result depends
        // on how ConversationAction routes such a semanteme while the send scene is on top.
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("key_text", text);
        // True when some registered action claimed the utterance.
        boolean handled = ConversationAction.INSTANCE.action(new Semanteme(-1, -1, 0, (byte) 0, params));
        // Runs the work the action posted to the main thread, so the state checks right after
        // reply already see its effect.
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /** The system hands the app's AlertService requests to the service; the names its contact picker shows, or null. */
    private static List<String> picker(Application app, ServiceController<AlertService> alerts) {
        // Drains every queued started-service intent, including any queued before this call. Those
        // aimed at AlertService are delivered to the controller's service with startCommand(0, 1),
        // as the system would do; the others are consumed and dropped.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (AlertService.class.getName().equals(i.getComponent().getClassName())) {
                alerts.withIntent(i).startCommand(0, 1);
            }
        }
        // Scans every view added through the shadow WindowManager. The first one holding the
        // contact list container gives the answer.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            ViewGroup rows = window.findViewById(R.id.ll_contacts_content);
            if (rows != null) {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Each row's tv_contact_name text, in child order, e.g. [王小明, 王晓明] for two
                    // rows.
                    names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
                }
                return names;
            }
        }
        // No window holds the list: the picker was never shown or has been removed.
        return null;
    }

    @Test
    public void sendByVoice() throws Exception {
        Application app = WechatTestSupport.setUp(true);
        // The send state is given the application as its context before any send runs.
        WechatMessageStateManager.INSTANCE.getSendState().setMContext(app);
        // Parser and action filters are emptied so the INIT broadcast below registers them afresh
        // in these singletons.
        SemantemeParser.INSTANCE.clearParserFilter();
        ConversationAction.INSTANCE.clearActionFilter();
        // The broadcast is bound to this app's package; idling lets its receiver run before
        // parsing starts.
        app.sendBroadcast(new Intent("com.draroren.module.INIT").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        Semanteme send = parse("选择联系人", "张三", "发微信给张三");
        // Task 选择联系人 maps to the WeChat action and its send intent, and the spoken contact lands
        // under Wechat_Friend_Message_Send.
        assertEquals(WechatVoiceInitReceiver.Wechat_Action, send.getAction());
        assertEquals(WechatVoiceInitReceiver.Wechat_Intent_Message_Send, send.getIntent());
        assertEquals("张三", send.getParameters().get(WechatVoiceInitReceiver.Wechat_Friend_Message_Send));

        // WeChat of a version the app doesn't list: not supported, the request is declined.
        WechatTestSupport.installWechat(app, "8.0.10");
        // The action writes its spoken answer back into the semanteme's own parameters under
        // key_chat, which the next line reads.
        assertFalse(ConversationAction.INSTANCE.action(send));
        assertEquals("不支持您当前的微信版本", send.getParameters().get("key_chat"));

        // A version the app accepts, kept for the rest of the test.
        WechatTestSupport.installWechat(app, "8.0.49");
        // No recipient: declined.
        assertFalse(ConversationAction.INSTANCE.action(parse("选择联系人", null, "发微信")));

        send = parse("选择联系人", "王小明", "发微信给王小明");
        assertTrue(ConversationAction.INSTANCE.action(send));
        // An accepted send waits for the message text and pushes the send scene on top, which is
        // why later reply texts reach it.
        assertEquals("state_wait_for_input", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertEquals(SceneManager.INSTANCE.getSCENE_NAME_WECHAT_MESSAGE_SEND(), SceneManager.INSTANCE.top());

        assertTrue(reply("晚上一起吃饭"));
        assertEquals("state_wait_for_confirm", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertTrue(reply("确认"));
        assertEquals("state_send", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        // WeChat opens at its list: the rows that sound like the name are offered, the user takes the second; its chat
        // opens, the text is typed and sent.
        AccessibilityNodeInfo second = node("王晓明", true);
        // A list of three rows, two of which sound like 王小明.
        show(node(null, false, node("王小明", true), second, node("李四", true)));
        say("第二个");
        // Advances the main looper's clock by one second, so work posted with a delay of up to
        // that runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(pressed(second));
        AccessibilityNodeInfo field = field();
        // The chosen chat: its title row, the input field and a 发送 button.
        show(node(null, false, node("王晓明", false), field, node("发送", true)));
        assertEquals("晚上一起吃饭", typed(field));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The message is stored under the name as spoken, 王小明, not the 王晓明 row picked. getIncome
        // false marks it as sent by the user.
        WechatMessage stored = DatabaseManager.INSTANCE.newestWechatMessage("王小明");
        assertEquals("晚上一起吃饭", stored.getContent());
        assertFalse(stored.getIncome());
        assertEquals("state_init", WechatMessageStateManager.INSTANCE.getCurrentState().getName());

        // A WeChat call: straight to confirmation, then 语音通话 is pressed in the chosen chat; nothing is stored.
        assertTrue(ConversationAction.INSTANCE.action(parse("微信电话", "赵小六", "给赵小六打微信电话")));
        assertEquals("state_wait_for_confirm", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        assertTrue(reply("确认"));
        ShadowLooper.idleMainLooper();
        show(node(null, false, node("赵小六", true)));
        say("第一个");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AccessibilityNodeInfo call = node("语音通话", true);
        show(node(null, false, node("赵小六", false), field(), call));
        assertTrue(pressed(call));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("state_init", WechatMessageStateManager.INSTANCE.getCurrentState().getName());
        // Null: no message was stored for the call.
        assertNull(DatabaseManager.INSTANCE.newestWechatMessage("赵小六"));

        // A choice left unanswered times out: the picker goes, and the next send's picker shows its own names.
        ServiceController<AlertService> alerts = Robolectric.buildService(AlertService.class).create();
        assertTrue(ConversationAction.INSTANCE.action(parse("选择联系人", "王小明", "发微信给王小明")));
        assertTrue(reply("明天见"));
        assertTrue(reply("确认"));
        show(node(null, false, node("王小明", true), node("王晓明", true)));
        // Only the two rows that sound like 王小明 are offered.
        assertEquals(Arrays.asList("王小明", "王晓明"), picker(app, alerts));
        // Sixteen seconds of looper time is past the choice's timeout, so the picker window is
        // gone by the next check.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertNull(picker(app, alerts));
        assertTrue(ConversationAction.INSTANCE.action(parse("选择联系人", "李四", "发微信给李四")));
        assertTrue(reply("明天见"));
        assertTrue(reply("确认"));
        show(node(null, false, node("李四", true)));
        // Only 李四: nothing is left over from the timed-out choice.
        assertEquals(Arrays.asList("李四"), picker(app, alerts));
    }
}
