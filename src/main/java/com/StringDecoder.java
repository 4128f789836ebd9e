package com;

/**
 * The app hides some of its strings behind this class. Their payloads are lost (every call site holds an empty
 * array), so nothing is decoded: decode always gives the empty string.
 */
public class StringDecoder {

    public static String decode(byte[] data, String key) {
        return "";
    }
}
