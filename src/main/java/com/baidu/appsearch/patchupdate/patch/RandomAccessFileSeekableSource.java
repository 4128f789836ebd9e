/*
 * Adapts a RandomAccessFile to SeekableSource: seek moves the file pointer, and each read
 * continues from it, either into a ByteBuffer from its position or into a plain byte array.
 */
package com.baidu.appsearch.patchupdate.patch;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * 包裹RandomAccessFile， 实现SeekableSource接口
 */
public class RandomAccessFileSeekableSource implements SeekableSource {

    private RandomAccessFile mRandomAccessFile;

    public RandomAccessFileSeekableSource(RandomAccessFile in) {
        Objects.requireNonNull(in, "input RandomAccessFile is null");
        mRandomAccessFile = in;
    }

    @Override
    public void close() throws IOException {
        mRandomAccessFile.close();
    }

    public long length() throws IOException {
        return mRandomAccessFile.length();
    }

    @Override
    public int read(ByteBuffer buffer) throws IOException {
        // Reads straight into the buffer's backing array, so the buffer must be array-backed; at
        // most remaining() bytes are stored starting at position().
        int readLength = mRandomAccessFile.read(buffer.array(), buffer.position(), buffer.remaining());
        // At end of file the buffer is left unchanged; otherwise position advances by the count
        // read, e.g. position 4 plus 10 bytes gives 14.
        if (readLength == -1) {
            return -1;
        }
        ((Buffer) buffer).position(buffer.position() + readLength);
        return readLength;
    }

    public int read(byte data[], int offset, int length) throws IOException {
        return mRandomAccessFile.read(data, offset, length);
    }

    @Override
    public void seek(long offset) throws IOException {
        mRandomAccessFile.seek(offset);
    }

}
