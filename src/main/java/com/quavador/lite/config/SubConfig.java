/*
 * VadConfig variant holding block and overlap sizes, exposing only the overlap size.
 */
package com.quavador.lite.config;

/**
 * Vad子空间参数配置
 */
public final class SubConfig extends VadConfig{

    private int blockSize = 128;
    private int overlapSize = 32;

    public int getOverlapSize() {
        return overlapSize;
    }
}
