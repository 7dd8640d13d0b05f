package com.xiaomi.utils;

/**
 * The key decoder of encoded constants. The encoded texts stay as written: this hands its
 * argument back unchanged (see README), so a setting read under it stays at its default.
 */
public class EncodingUtils {
    private EncodingUtils() {
    }

    public static String decodeKey(String key) {
        return key;
    }
}
