/*
 * Events the WeChat side raises to its host: new messages, phone dial, answer and hang-up, sending
 * and receiving location, opening a chat, and requests for the QR code, head portrait, contact
 * list and message sending. It also raises voice file paths, the WeChat version, a contact choice
 * by index and user info. In onNewMsg the parameter named headImgUrl is a Bitmap, while in
 * onUserInfo it is a String.
 */
package com.draroren.ag35.remotekey.router.listeners;

import android.graphics.Bitmap;

public interface WeChatListener {
    void onNewMsg(String fromUserName, Bitmap headImgUrl, String content, int flag);
    void dialPhone(String phoneNumber);
    void answerPhone();
    void hangUpPhone();
    void onSendLocation(String address);
    void onReceivedLocation(String remarkName);
    void onOpenChat(String userName);
    void onRequestQRCode();
    void onRequestHeadPortrait(String userName);
    void onStopSyncContact();
    void onRequestContactList();
    void onRequestSendMsg(String phoneNumber, String content, String name);
    void onSendVoice(String path);
    void onBroadcastVoice(String path);
    void onWeChatVersion(String version);
    void onChooseContact(int index);
    void onUserInfo(String headImgUrl, String nickName, String remarkName);
}
