/*
 * Holds one shared client for a remote login and messaging HTTP API, along with the session values
 * the other calls need. getWeChatQrCode stores the returned uuid and starts a Timer that runs
 * GetLoginStatusTask every 3 seconds. That task fills wxuin, wxsid, skey, synkey and username
 * through the setters, and then stops the timer. The friend-list, message and send methods pass
 * those stored values as query parameters, so they only make sense after login has completed.
 * Every request runs asynchronously, and its result reaches the caller's listener as data, a
 * server code, or 3003 for a missing body or a network failure.
 */
package com.seldeno.wechatlibrary;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seldeno.wechatlibrary.model.WeChatFriendInfo;
import com.seldeno.wechatlibrary.model.WeChatMsg;
import com.seldeno.wechatlibrary.request.WeChatRequest;
import com.seldeno.wechatlibrary.thread.GetLoginStatusTask;
import com.seldeno.wechatlibrary.utils.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeChatManager {
    /**
     * One instance shared by callers and the polling task, so both see the same session values.
     */
    private static WeChatManager instance;
    private Retrofit retrofit;
    private final String TAG = "WeChatManager";
    private String uuid;//二维码唯一uuid
    /**
     * wxuin, wxsid, skey and synkey stay null until login polling succeeds, and are then sent with
     * every later request.
     */
    private String wxuin;
    private String wxsid;
    private String skey;
    private String synkey;
    private String username;//自己的微信额username
    /**
     * mTimer and task are discarded after cancel and recreated on the next start, because a
     * cancelled Timer or an already scheduled TimerTask cannot be scheduled again.
     */
    private Timer mTimer;
    private GetLoginStatusTask task;

    public static WeChatManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WeChatManager.class) {
                if (instance == null) {
                    instance = new WeChatManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始设置
     */
    private WeChatManager() {
        AppLog.d(TAG, "构造函数，初始化");
        // The limits are 3 minutes to read, 30 minutes to connect and 10 minutes to write.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.MINUTES)//读取超时时间
                .connectTimeout(30, TimeUnit.MINUTES)//连接超时时间
                .writeTimeout(10, TimeUnit.MINUTES)//写入超时时间
                .build();
        // Every WeChatRequest path is resolved against this base URL, and the Gson converter
        // produces the JsonObject bodies.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWxuin() {
        return wxuin;
    }

    public void setWxuin(String wxuin) {
        this.wxuin = wxuin;
    }

    public String getWxsid() {
        return wxsid;
    }

    public void setWxsid(String wxsid) {
        this.wxsid = wxsid;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getSynkey() {
        return synkey;
    }

    public void setSynkey(String synkey) {
        this.synkey = synkey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取登录微信二维码
     *
     * @param qrCodeListener  返回二维码的接口
     */
    public void getWeChatQrCode(final QrCodeListener qrCodeListener, final Context context) {
        Call<JsonObject> call = retrofit.create(WeChatRequest.GetWechatQrCode.class)
                .getWechatQrCode("YOUR_API_KEY");

        // enqueue returns at once, and the listener is called later from the callback.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                // A missing body is reported as 3003, the same code used for network failures, so
                // the listener cannot tell the two apart.
                if (jsonObject == null) {
                    if (qrCodeListener != null) {
                        qrCodeListener.onError(3003);
                    }
                    return;
                }
                AppLog.d(TAG, "获取登录二维码：" + jsonObject.toString());
                final int code = jsonObject.get("code").getAsInt();
                // Code 0 means success. Any other code is passed to onError unchanged.
                if (code == 0) {
                    // The uuid must be stored before polling starts, because GetLoginStatusTask
                    // reads it through getUuid on every tick.
                    uuid = jsonObject.get("uuid").getAsString();
                    final String qrcode = jsonObject.get("qrcode").getAsString();
                    //获取登录状态
                    startTimer(context);
                    if (qrCodeListener != null) {
                        qrCodeListener.onSuccess(qrcode);
                    }
                } else {
                    if (qrCodeListener != null) {
                        qrCodeListener.onError(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                if (qrCodeListener != null) {
                    qrCodeListener.onError(3003);
                }
            }
        });
    }


    /**
     * 获取微信好友列表
     */
    public void getWeChatFriendList(final GetFriendListListener getFriendListListener) {
        // Reads wxuin, wxsid and skey as they are at call time, which means after the login task
        // has set them.
        Call<JsonObject> call = retrofit.create(WeChatRequest.GetWeChatFriendList.class)
                .getWeChatFriendList("YOUR_API_KEY", wxuin, wxsid, skey);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject == null) {
                    if (getFriendListListener != null) {
                        getFriendListListener.onError(3003);
                    }
                    return;
                }
                AppLog.d(TAG, "获取微信好友列表：" + jsonObject.toString());
                final int code = jsonObject.get("code").getAsInt();
                if (code == 0) {
                    JsonArray friendListArray = jsonObject.getAsJsonArray("friendlist");
                    // The "friendlist" array is converted through a TypeToken, and Gson builds an
                    // ArrayList for a List type, which matches the declared variable.
                    ArrayList<WeChatFriendInfo> friendList = new Gson().fromJson(friendListArray.toString(), new TypeToken<List<WeChatFriendInfo>>() {
                    }.getType());
                    if (getFriendListListener != null) {
                        getFriendListListener.onSuccess(friendList);
                    }
                } else {
                    if (getFriendListListener != null) {
                        getFriendListListener.onError(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                if (getFriendListListener != null) {
                    getFriendListListener.onError(3003);
                }
            }
        });
    }

    /**
     * 获取微信消息
     */
    public void getWeChatMsg(final GetWeChatMsgListener getWeChatMsgListener) {
        // Also sends synkey, which the login task sets together with the other credentials.
        Call<JsonObject> call = retrofit.create(WeChatRequest.GetWeChaMsg.class)
                .getWeChatFriendList("YOUR_API_KEY", synkey, wxuin, wxsid, skey);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject == null) {
                    if (getWeChatMsgListener != null) {
                        getWeChatMsgListener.onError(3003);
                    }
                    return;
                }
                AppLog.d(TAG, "获取微信消息结果：" + jsonObject.toString());
                final int code = jsonObject.get("code").getAsInt();
                if (code == 0) {
                    JsonArray friendListArray = jsonObject.getAsJsonArray("msglist");
                    // The messages come from the "msglist" array in the same way the friend list
                    // does.
                    ArrayList<WeChatMsg> friendList = new Gson().fromJson(friendListArray.toString(), new TypeToken<List<WeChatMsg>>() {
                    }.getType());
                    if (getWeChatMsgListener != null) {
                        getWeChatMsgListener.onSuccess(friendList);
                    }
                } else {
                    if (getWeChatMsgListener != null) {
                        getWeChatMsgListener.onError(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                if (getWeChatMsgListener != null) {
                    getWeChatMsgListener.onError(3003);
                }
            }
        });
    }

    /**
     * 发送微信消息
     *
     * @param toUserName         好友的username
     * @param content            消息内容
     */
    public void sendWeChatMsg(String toUserName, String content, final SendWeChatMsgListener sendWeChatMsgModel) {

        // The sender is the stored username of the logged-in account, and the type is always 1.
        Call<JsonObject> call = retrofit.create(WeChatRequest.SendWeChaMsg.class)
                .sendWeChaMsg("YOUR_API_KEY", username, toUserName,
                        1, content, wxuin, wxsid, skey);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if (jsonObject == null) {
                    if (sendWeChatMsgModel != null) {
                        sendWeChatMsgModel.onError(3003);
                    }
                    return;
                }
                AppLog.d(TAG, "给好友发微信消息：" + jsonObject.toString());
                final int code = jsonObject.get("code").getAsInt();
                if (code == 0) {
                    if (sendWeChatMsgModel != null) {
                        sendWeChatMsgModel.onSuccess();
                    }
                } else {
                    if (sendWeChatMsgModel != null) {
                        sendWeChatMsgModel.onError(code);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                if (sendWeChatMsgModel != null) {
                    sendWeChatMsgModel.onError(3003);
                }
            }
        });
    }

    /**
     * 启动定时器
     */
    private void startTimer(Context context) {
        // Because stopTimer nulls both fields, a fresh Timer and task are always created here, so
        // the later null checks always pass.
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (task == null) {
            task = new GetLoginStatusTask(context);
        }
        // A delay of 0 runs the first poll immediately, and it then repeats every 3000 ms on the
        // Timer's own background thread, which is why the task can make blocking calls.
        if (mTimer != null && task != null)
            mTimer.schedule(task, 0, 3000);
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        // Called by GetLoginStatusTask from inside its own run once login succeeds. That run
        // finishes, but no further runs happen.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * 获取二维码监听
     */
    public interface QrCodeListener {
        /**
         * @param msg qrCode二维码
         */
        void onSuccess(String msg);

        /**
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }

    /**
     * 定义获取好友列表的监听器
     */
    public interface GetFriendListListener {
        /**
         * @param friendList 返回的好友列表
         */
        void onSuccess(ArrayList<WeChatFriendInfo> friendList);

        /**
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }

    /**
     * 定义获取消息列表的监听器
     */
    public interface GetWeChatMsgListener {
        /**
         * @param msgList 返回的消息列表
         */
        void onSuccess(ArrayList<WeChatMsg> msgList);

        /**
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }

    /**
     * 定义发送消息的监听器
     */
    public interface SendWeChatMsgListener {
        /**
         * Called when the server returns code 0. No data is passed.
         */
        void onSuccess();

        /**
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }
}
