/*
 * Random-access read contract: seek sets the offset, then read fills a ByteBuffer and returns the
 * byte count.
 */
package com.baidu.appsearch.patchupdate.patch;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 提供随机读取数据的接口
 */
public interface SeekableSource extends Closeable {
    public int read(ByteBuffer buffer) throws IOException;

    public void seek(long offset) throws IOException;
}
