/*
 * Opens OkHttp WebSockets through one lazily built OkHttpClient shared by every instance, and
 * relays socket events to a WebSocketCallback. The constructor builds the shared client from
 * NetworkConfig on first use, then starts the connection. The nested listener turns OkHttp events
 * into callback calls, passing the client itself as the sender so callbacks can send or close.
 * Sending, closing and cancelling go straight to the underlying socket.
 */
package com.quavador.websocket;

import com.quavador.common.Log;
import com.quavador.lite.NetworkConfig;
import com.quavador.net.dns.CustomDns;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient implements WebSocketSender {

    private final WebSocket socket;
    /**
     * Volatile so the double-checked lock in buildClient sees a fully built client without taking
     * the lock.
     */
    private static volatile OkHttpClient sharedClient;

    /**
     * NetworkConfig is read on every call, but its builder and DNS choice take effect only when
     * the shared client is first built; later changes do not reach it.
     */
    private static OkHttpClient buildClient() {
        boolean  useSystemDns = NetworkConfig.useSystemDns;
        OkHttpClient.Builder webSocketBuilder = NetworkConfig.getWebSocketBuilder();
        OkHttpClient httpClient = sharedClient;
        if (httpClient == null) {
            synchronized (WebSocketClient.class) {
                httpClient = sharedClient;
                if (httpClient == null) {
                    // Without a custom builder the client gets 30-second connect, read and write
                    // timeouts and a ping every 10 seconds.
                    if (webSocketBuilder == null) {
                        webSocketBuilder = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .pingInterval(10, TimeUnit.SECONDS);
                    } else {
                        Log.d("WebsocketImpl", "use custom webSocketBuilder");
                    }
                    Log.d("WebsocketImpl", "useSystemDns" + NetworkConfig.useSystemDns);
                    if (useSystemDns == false) {
                        webSocketBuilder.dns(new CustomDns());
                    }
                    httpClient = webSocketBuilder.build();
                    sharedClient = httpClient;
                }
            }
        }
        return httpClient;
    }

    public WebSocketClient(String url, WebSocketCallback wsCallback) {
        final Request request = new Request.Builder().url(url).build();
        // After the first call buildClient returns the same client, so all sockets share its
        // connection pool and threads.
        sharedClient = buildClient();
        // The connection is made asynchronously; socket is assigned only when newWebSocket
        // returns, so the null checks below matter only if a callback uses the sender before then.
        socket = sharedClient.newWebSocket(request, new WebSocketEventListener(this, wsCallback));
    }

    @Override
    public final boolean sendText(String text) {
        // OkHttp's send returns false once the socket is closing, closed or cancelled, or when the
        // outgoing queue is full.
        return socket != null && socket.send(text);
    }

    @Override
    public final boolean sendBytes(byte[] bytes) {
        return socket != null && socket.send(ByteString.of(bytes));
    }

    @Override
    public final boolean close() {
        // 1000 is the normal-closure code; unlike cancel, this starts a close handshake after
        // already queued messages are sent.
        return socket != null && socket.close(1000, null);
    }

    @Override
    public final void cancel() {
        if (socket != null) {
            socket.cancel();
        }
    }

    static final class WebSocketEventListener extends WebSocketListener {

        private final WebSocketSender sender;
        private final WebSocketCallback callback;

        public WebSocketEventListener(WebSocketSender sender, WebSocketCallback callback) {
            this.sender = sender;
            this.callback = callback;
        }

        @Override
        public final void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            if (callback != null) {
                callback.onOpen();
            }
        }

        @Override
        public final void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (callback != null) {
                callback.onMessage(text);
            }
        }

        /**
         * Binary messages are received but not passed on, since the callback has only a text
         * handler.
         */
        @Override
        public final void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public final void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            if (callback != null) {
                callback.onClosing(sender, code, reason);
            }
        }

        @Override
        public final void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (callback != null) {
                callback.onClosed(sender, code, reason);
            }
        }

        @Override
        public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (callback != null) {
                callback.onFailure(sender, t);
            }
        }
    }
}
