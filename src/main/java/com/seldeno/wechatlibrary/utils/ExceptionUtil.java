/*
 * Turns an exception's full stack trace into a String by printing it into an in-memory byte
 * buffer.
 */
package com.seldeno.wechatlibrary.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ExceptionUtil {

    /**
     * 获取异常信息
     */
    public static String getInfo(Exception e) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteArrayOutputStream);
        e.printStackTrace(printStream);
        // Decodes with the platform default charset, the same one the PrintStream used to encode
        // the trace.
        String info = new String(byteArrayOutputStream.toByteArray());
        printStream.close();
        // Closing a ByteArrayOutputStream has no effect, so the swallowed exception cannot change
        // the result.
        try {
            byteArrayOutputStream.close();
        } catch (Exception e2) {
        }
        return info;
    }
}
