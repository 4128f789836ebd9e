/*
 * Declares the listener a kernel reports to: status pairs, per-channel data, AIResult values, and
 * single, flagged or paired audio buffers.
 */
package com.quavador.lite.sspe;

import com.quavador.AIResult;
import com.quavador.lite.BaseKernelCallback;

public interface KernelCallback extends BaseKernelCallback {
    void onStatus(int status, int value);

    void onChannelData(int channel, byte[] data, int size);

    void onResult(AIResult result);

    void onAudio(byte[] data);

    void onAudioFlagged(byte[] data, boolean multiChannel);

    void onDualAudio(byte[] vadData, byte[] asrData);
}
