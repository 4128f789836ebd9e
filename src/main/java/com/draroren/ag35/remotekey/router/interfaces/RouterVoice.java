/*
 * Contract for the voice module. It is told of connection changes, fed raw bytes through
 * processData and given two Handlers through bindHandler. The other methods start or stop voice,
 * drive WeChat recording and speech, upload contacts and speak text.
 */
package com.draroren.ag35.remotekey.router.interfaces;

import android.os.Handler;

import java.util.List;

public interface RouterVoice {
    //语音连接状态。
    void onConnectStateChanged(boolean connected, boolean isStartVoice);
    //传递数据给语音模块。
    void processData(byte[] data);
    //启动语音。
    void startVoice();
    //停止语音。
    void stopVoice();
    //启动微信语音。
    void weChatRecording();
    //上传微信联系人列表。
    void uploadWeChatContacts(List<String> list);
    //绑定Handler。
    void bindHandler(Handler handler, Handler voiceHandler);
    //微信语音开始。
    void weChatSpeechStart();
    //微信语音结束。
    void weChatSpeechEnd();
    //语音播报。
    void synthesize(String text, String source);

    //上报定位结果。
    void locationReady();
}
