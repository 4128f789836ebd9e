/*
 * Polls the login status for the current QR code uuid each time the Timer started by WeChatManager
 * fires. The call is synchronous, because it already runs on the Timer thread. On code 0 it copies
 * the session credentials into the WeChatManager singleton, parses the nearest contacts, sends
 * them in an app-local broadcast and stops the timer. A non-zero code whose msg equals one fixed
 * string broadcasts code -5 and also stops polling, and any other code leaves the timer running so
 * the next tick polls again.
 */
package com.seldeno.wechatlibrary.thread;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seldeno.wechatlibrary.WeChatManager;
import com.seldeno.wechatlibrary.model.WeChatFriendInfo;
import com.seldeno.wechatlibrary.request.WeChatRequest;
import com.seldeno.wechatlibrary.utils.AppLog;
import com.seldeno.wechatlibrary.utils.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class GetLoginStatusTask extends TimerTask {

    public static final String TAG = "GetLoginStatusTask";
    /**
     * Used for the package name and for sending the broadcasts, and held for as long as the task
     * lives.
     */
    private Context context;

    public GetLoginStatusTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        getLoginStatus();
    }

    /**
     * 实时获取登录状态
     */
    public void getLoginStatus() {
        try {
            Call<JsonObject> call = WeChatManager.getInstance().getRetrofit()
                    .create(WeChatRequest.GetLoginStatus.class)
                    .getLoginStatus("YOUR_API_KEY", WeChatManager.getInstance().getUuid());
            // execute blocks until the server answers, and any exception it throws is handled by
            // the catch below.
            Response<JsonObject> response = call.execute();
            JsonObject jsonObject = response.body();
            // 响应含会话凭据，只记录code
            AppLog.d(TAG, "获取轮询状态结果：" + jsonObject.get("code"));
            final int code = jsonObject.get("code").getAsInt();
            if (code == 0) {
                String wxuin = jsonObject.get("wxuin").getAsString();
                String wxsid = jsonObject.get("wxsid").getAsString();
                String skey = jsonObject.get("skey").getAsString();
                String synkey = jsonObject.get("synkey").getAsString();
                String username = jsonObject.get("username").getAsString();
                // Storing these values on the singleton makes the manager's later requests carry
                // the new session.
                WeChatManager.getInstance().setWxuin(wxuin);
                WeChatManager.getInstance().setWxsid(wxsid);
                WeChatManager.getInstance().setSkey(skey);
                WeChatManager.getInstance().setSynkey(synkey);
                WeChatManager.getInstance().setUsername(username);
                //最近联系人列表
                JsonArray friendListArray = jsonObject.getAsJsonArray("nearestContact");
                // putParcelableArrayListExtra needs Parcelable elements, so WeChatFriendInfo must
                // implement Parcelable.
                ArrayList<WeChatFriendInfo> friendList = new Gson().fromJson(friendListArray.toString(),
                        new TypeToken<List<WeChatFriendInfo>>() {
                        }.getType());
                //返回好友列表
                Intent intent = new Intent();
                intent.setAction("COM.HSIOV.WECHAT.LOGINSTATUS");
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(context.getPackageName());
                intent.putParcelableArrayListExtra("friendList", friendList);
                context.sendBroadcast(intent);
                // Cancels the timer that is running this task, so the current run is the last one.
                WeChatManager.getInstance().stopTimer();
            } else {
                String errorMsg = jsonObject.get("msg").getAsString();
                // Only an exact match on this server message ends polling. Every other non-zero
                // code keeps polling every 3 seconds.
                if (errorMsg.equals("错误，cod:400,408为未扫码，201为已扫码但未点击登录，200为成功登录")) {
                    Intent intent = new Intent();
                    intent.setAction("COM.HSIOV.WECHAT.LOGINSTATUS");
                    intent.putExtra("code", -5);
                    context.sendBroadcast(intent);
                    WeChatManager.getInstance().stopTimer();
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the timer stays scheduled, so the next tick tries
            // again.
            AppLog.e(ExceptionUtil.getInfo(e), e);
        }
    }
}
