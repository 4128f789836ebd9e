/*
 * Exercises WeChatManager as the RouterWeChat implementation after the main screen has started
 * with accessibility off. It checks the install and support queries while no such package is
 * installed. It then sends the login-status broadcast with one friend and reads the friend list
 * back from the WeChatService preferences as JSON. Last, it checks name matching for a cached chat
 * intent, the contact index handed to ControlService, and that a location sent through the Router
 * reaches the listener set on the manager.
 */
package com.draroren.carassist.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterWeChat;
import com.draroren.ag35.remotekey.wx.JsonUtils;
import com.draroren.ag35.remotekey.wx.WeChatManager;
import com.seldeno.wechatlibrary.model.WeChatFriendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The bridge registers with the Router; the login-status broadcast caches the friend list; the checks answer "off"/"missing". */
@RunWith(RobolectricTestRunner.class)
public class WechatBridgeTest {

    @Test
    public void loginStatusAndBridge() {
        Application app = WechatTestSupport.setUp(false);
        // The Router must return the very same singleton, so calls made through either reach one
        // object; the location call below depends on this.
        assertSame(WeChatManager.getInstance(), Router.get(RouterWeChat.class));
        // No package is installed in this test, so each check answers false or null.
        assertFalse(WeChatManager.getInstance().checkWeChatInstalled());
        assertNull(WeChatManager.getInstance().getWeChatVersion());
        assertFalse(WeChatManager.getInstance().isAccessibilitySettingsOn());
        assertFalse(WeChatManager.getInstance().currentVersionSupport());

        ArrayList<WeChatFriendInfo> friends = new ArrayList<>();
        WeChatFriendInfo info = new WeChatFriendInfo();
        info.setUserName("@abc");
        info.setNickName("张三");
        info.setRemarkName("老张");
        info.setHeadImgUrl("");
        info.setpYInitial("ZS");
        info.setpYQuanPin("zhangsan");
        info.setCity("上海");
        info.setProvince("上海");
        info.setSignature("");
        friends.add(info);
        // setPackage limits the broadcast to this app's own receivers; the list travels as a
        // parcelable extra under friendList.
        app.sendBroadcast(new Intent("COM.HSIOV.WECHAT.LOGINSTATUS").setPackage(app.getPackageName())
                .putParcelableArrayListExtra("friendList", friends));
        // The broadcast is delivered on the main looper, so the looper is drained before the
        // preferences are read.
        ShadowLooper.idleMainLooper();
        // Mode 0 is MODE_PRIVATE; loadState and friendList are the keys the receiver is expected
        // to have written.
        SharedPreferences prefs = app.getSharedPreferences("WeChatService", 0);
        assertTrue(prefs.getBoolean("loadState", false));
        // The list is stored as one JSON string, so it is parsed back before the single entry's
        // names are checked.
        List<WeChatFriendInfo> cached = JsonUtils.stringToFriendList(prefs.getString("friendList", null));
        assertEquals(1, cached.size());
        assertEquals("张三", cached.get(0).getNickName());
        assertEquals("老张", cached.get(0).getRemarkName());

        // The cached chat intent is found by the pinyin of the name: a same-sounding name opens it too.
        WeChatManager.getInstance().cacheIntent("张三", null);
        assertTrue(WeChatManager.getInstance().canOpenChatDirectly("章三"));
        // A name with different pinyin finds no cached intent.
        assertFalse(WeChatManager.getInstance().canOpenChatDirectly("欧阳娜娜"));

        // The bridge's contact choice and location hand-offs.
        WeChatManager.getInstance().onChooseContact(2);
        // The chosen index is handed over through a static field on ControlService, read here
        // directly.
        assertEquals(2, com.draroren.ag35.remotekey.wx.ControlService.chooseIndex);
        String[] location = new String[2];
        WeChatManager.getInstance().setNewLocationInfoListener((name, address) -> {
            location[0] = name;
            location[1] = address;
        });
        // Sent through the Router, this still reaches the listener set on WeChatManager because
        // both are the same object, and it arrives without any looper idle.
        Router.get(RouterWeChat.class).notifyLocationInfo("人民广场", "上海市黄浦区");
        assertEquals("人民广场", location[0]);
        assertEquals("上海市黄浦区", location[1]);
    }
}
