/*
 * Wraps one processor and a callback so callers go createInstance, init with a listener, start,
 * feedData repeatedly, stop, then destroy. The callback keeps the listener given to init and
 * passes it init events, raw data, result data and errors from the processor.
 */
package com.quavador.export.engines;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.export.listeners.AILocalAecAndFdmListener;
import com.quavador.fdm.AecAndFdmProcessor;
import com.quavador.kernel.Echo;
import com.quavador.kernel.Fdm;
import com.quavador.lite.m.a;

import java.util.Map;

public class AILocalAecAndFdmEngine {
    public static final String TAG = "AILocalAecAndFdmEngine";
    private AecAndFdmProcessor processor;
    private AecCallback callback;

    private AILocalAecAndFdmEngine() {
        callback = new AecCallback();
        processor = new AecAndFdmProcessor();
    }

    public static AILocalAecAndFdmEngine createInstance() {
        return new AILocalAecAndFdmEngine();
    }

    /**
     * 初始化
     */
    public void init(AILocalAecAndFdmListener listener) {
        // The listener is set before processor.init so callbacks fired during init reach it; init
        // has no null guard on processor, so it must not be called after destroy.
        callback.listener = listener;
        processor.init(callback);
    }

    /**
     * 开始
     */
    public void start() {
        if (null != processor) {
            processor.start();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (null != processor) {
            processor.stop();
        }
    }

    /**
     * 传入数据
     *
     * @param data 传入数据
     */
    public void feedData(byte[] data) {
        if (null != processor) {
            // data must be non-null, since its full length is passed as the byte count.
            processor.feedData(data, data.length);
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if (processor != null) {
            processor.release();
            // With processor null, later start, stop and feedData calls do nothing.
            processor = null;
        }
    }

    /**
     * 检查 lib 是否存在
     */
    public static boolean checkLibValid() {
        // Short-circuits, so Fdm.a() runs only when Echo.a() returns true.
        return Echo.a() && Fdm.a();
    }

    /**
     * Relays four processor callbacks to the listener, skipping each while the listener is null;
     * the other eight overrides have empty bodies, so their events, results included, are dropped.
     */
    final class AecCallback implements a {
        AILocalAecAndFdmListener listener = null;

        @Override
        public final void a(int event) {
            if (listener != null) {
                listener.onInit(event);
            }
        }

        @Override
        public final void a(byte[] buffer, int size) {
            if (listener != null) {
                listener.onRawDataReceived(buffer, size);
            }
        }

        @Override
        public final void a(float rms) {

        }

        @Override
        public final void a() {

        }

        @Override
        public final void b() {

        }

        @Override
        public final void c() {

        }

        @Override
        public final void d() {

        }

        @Override
        public final void a(int type, Map map) {

        }

        @Override
        public final void a(AIError error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public final void a(AIResult result) {

        }

        @Override
        public final void b(byte[] buffer, int size) {
            if (listener != null) {
                listener.onResultDataReceived(buffer, size);
            }
        }

        @Override
        public final void c(byte[] buffer, int size) {

        }
    }
}
