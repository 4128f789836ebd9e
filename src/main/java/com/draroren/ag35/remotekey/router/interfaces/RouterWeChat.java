/*
 * Contract for the WeChat bridge. The caller pushes notifications into it about send results,
 * login state, uninstall, contact choices, contact lists and location. Events travel back the
 * other way through the WeChatListener set with setWeChatListener. uploadWeChatContacts has the
 * same signature as the one on RouterVoice.
 */
package com.draroren.ag35.remotekey.router.interfaces;

import android.content.Context;

import com.draroren.ag35.remotekey.router.listeners.WeChatListener;

import java.util.List;

import org.json.JSONObject;

public interface RouterWeChat {
    //语音上报“打开…微信设置”。
    void openWeChatSettings(Context context);
    //微信发送消息通知。
    void notifySendMsgResult(int result, String msgId, String message, boolean old);
    //语音发送消息。
    void sendMsg(JSONObject userName);
    //微信卸载通知。
    void notifyWeChatUninstalled(Context context);
    //微信登出通知。
    void notifyLoginStatusChanged(boolean isLogin);
    //取消选择。（联系人）
    void notifyChooseCancel();
    //上传微信联系人列表。
    void uploadWeChatContacts(List<String> list);
    //通知联系人结果列表。
    void notifyChooseContactsList(List<String> list);
    //通知定位信息。
    void notifyLocationInfo(String userName, String provider);
    //设置微信监听。
    void setWeChatListener(WeChatListener listener);
    //打开所属聊天页面。
    void openChatDirectly(String userName);
    //查询是否可以直接打开微信会话消息。
    boolean canOpenChatDirectly(String message);
}
