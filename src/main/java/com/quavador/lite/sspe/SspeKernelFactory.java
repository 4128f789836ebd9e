/*
 * Picks the SspeKernel subclass that matches a numeric kernel ID and binds it to the given
 * callback.
 */
package com.quavador.lite.sspe;

import android.util.Log;

/**
 * 算法模块工厂
 */
public final class SspeKernelFactory {

    private String tag;

    public SspeKernelFactory() {
        tag = getClass().getSimpleName();
    }

    /**
     * 根据类型创建算法内核
     */
    public final SspeKernel createKernel(KernelCallback callback, int kernelFactoryId) {
        Log.i(tag, "getSspeKernel: " + kernelFactoryId);
        // IDs 4097–4099 select the three subclasses. Any other value, zero included, yields a
        // plain SspeKernel instead of an error.
        switch (kernelFactoryId) {
            case 4097:
                return new AecKernel(callback);
            case 4098:
                return new MultiBfKernel(callback);
            case 4099:
                return new ThreeMicBfKernel(callback);
            default:
                return new SspeKernel(callback);
        }
    }
}
