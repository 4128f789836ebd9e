/*
 * Contract for FOTA exchange: a FotaListener is registered to hear responses and download
 * progress, while raw byte payloads and JSON messages go out through the two send methods.
 */
package com.draroren.ag35.remotekey.router.interfaces;

import com.draroren.ag35.remotekey.router.listeners.FotaListener;

import org.json.JSONObject;

public interface RouterFota {
    //设置Fota升级监听。
    void setFotaListener(FotaListener listener);
    //发送数据。
    void sendData(int modeCode, int signalName, byte[] data);
    //FOTA消息推送。
    void sendMsg(JSONObject json);
}
