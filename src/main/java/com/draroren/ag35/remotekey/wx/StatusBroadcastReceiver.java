/*
 * Handles the login-status broadcast. It reads the friend list carried by the intent, then sends a
 * login message and a login-status change through the registered RouterWeChat. A background thread
 * then loads the cached own avatar and sends it, or a failure reply. Finally the serialized friend
 * list and a load flag are stored in the WeChatService preferences. Any other action, or a missing
 * friend list, leaves the preferences unchanged because the editor is only applied at the end of
 * the login branch.
 */
package com.draroren.ag35.remotekey.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterWeChat;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "TestWeChat";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("WeChatService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // An editor's clear is carried out before its puts when apply runs, whatever the call
        // order. After apply, the file holds only friendList and loadState; nothing is cleared if
        // apply is never reached.
        editor.clear();
        {
            String action = intent.getAction();
            if ("COM.HSIOV.WECHAT.LOGINSTATUS".equals(action)) {
                //接收登录状态通知
                //1.取出广播携带的好友列表，稍后缓存；
                ArrayList list = intent.getParcelableArrayListExtra("friendList");
                if (list == null) {
                    return;
                }
                String s = JsonUtils.friendListToString(list);
                //2.向主程序发送登录通知；
                JSONObject msg = new JSONObject();
                // A JSONException here is only printed, so msg is still logged and sent with
                // whatever fields were put before the failure.
                try {
                    JSONObject args = new JSONObject();
                    msg.put("modecode", 3);
                    msg.put("SignalName", "recvInitLoginPage");
                    args.put("iResult", 0);
                    // The fully qualified name selects the library's WeChatManager, not the class
                    // of the same name in this package.
                    args.put("strLoginUserID", com.seldeno.wechatlibrary.WeChatManager.getInstance().getUsername());
                    args.put("strLoginUserName", "我");
                    msg.put("args", args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onSuccess: recvInitLoginPage=" + msg.toString());
                if (Router.get(RouterWeChat.class) != null) {
                    Router.get(RouterWeChat.class).sendMsg(msg);
                    Router.get(RouterWeChat.class).notifyLoginStatusChanged(true);
                }
                // 3.然后在后台线程读取缓存的用户头像并发送给主程序；
                String selfAvatar = preferences.getString("selfAvatar", "");
                new Thread(() -> {
                    try {
                        // A null bitmap and an IOException both end in the same recvLoginPicture
                        // reply with iResult -1, so those paths still answer the receiver; a
                        // JSONException from building the picture message is only printed.
                        Bitmap loginLogo = FileUtils.getBitmap(selfAvatar);
                        if (loginLogo != null) {
                            JSONObject object = JsonUtils.requestLoginPicture(loginLogo);
                            Log.d(TAG, "onSuccess: requestLoginPicture=" + object.toString());
                            if (Router.get(RouterWeChat.class) != null)
                                Router.get(RouterWeChat.class).sendMsg(object);
                        } else {
                            if (Router.get(RouterWeChat.class) != null)
                                Router.get(RouterWeChat.class).sendMsg(new JSONObject("{\"modecode\":3,\"SignalName\":\"recvLoginPicture\",\"args\":{\"iResult\":-1,\"img\":\"\"}}"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            if (Router.get(RouterWeChat.class) != null)
                                Router.get(RouterWeChat.class).sendMsg(new JSONObject("{\"modecode\":3,\"SignalName\":\"recvLoginPicture\",\"args\":{\"iResult\":-1,\"img\":\"\"}}"));
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).start();

                // Runs on the receiving thread right after starting the avatar thread, without
                // waiting for it.
                editor.putString("friendList", s);
                editor.putBoolean("loadState", true);
                editor.apply();
            }
        }
    }
}
