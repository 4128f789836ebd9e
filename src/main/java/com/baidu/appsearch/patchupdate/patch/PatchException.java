/*
 * Checked IOException subtype signalling a failure during patch processing, so callers that catch
 * IOException also catch it.
 */
package com.baidu.appsearch.patchupdate.patch;

import java.io.IOException;

/**
 * 用于表明差分处理中发生的异常
 */
public class PatchException extends IOException {

    private static final long serialVersionUID = 1234235436346L;

    public PatchException() {
        super();
    }

    public PatchException(String detailMessage) {
        super(detailMessage);
    }

}
