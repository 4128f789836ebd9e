// Stand-in for FastBLE's BleWriteCallback (com.clj.fastble, not served). Called on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /** After each packet: current of total packets written, justWrite the packet. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
