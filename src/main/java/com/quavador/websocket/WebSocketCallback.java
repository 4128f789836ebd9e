package com.quavador.websocket;

/**
 * Events for one socket. onMessage only carries text frames; WebSocketClient does not forward
 * binary frames to this callback.
 */
public interface WebSocketCallback {

    /**
     * @param sender 发送端，可用于发送消息，関闭socket 等操作
     * @param code 正常情况下为 （1000）
     * @param reason 原因说明
     */
    void onClosing(WebSocketSender sender, int code, String reason);

    /**
     * @param sender 发送端，可用于发送消息，関闭socket 等操作
     * @param throwable 引发此次错误的异常
     */
    void onFailure(WebSocketSender sender, Throwable throwable);

    /**
     * @param sender 发送端，可用于发送消息，関闭socket 等操作
     * @param code 关闭的状态码，正常情况下为 （1000）
     * @param reason 关闭原因
     * */
    void onClosed(WebSocketSender sender, int code, String reason);

    /**
     * @param text 文本消息
     * */
    void onMessage(String text);

    /**
     * 成功连接 webSocket
     */
    void onOpen();

}
