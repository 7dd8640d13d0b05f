package com.xiaomi.utils;

/**
 * The decoder of encoded constants. The encoded texts stay as written: decode hands its argument
 * back unchanged (see README), so a setting read under it stays at its default.
 */
public class Base64Decoder {
    private Base64Decoder() {
    }

    public static String decode(String value) {
        return value;
    }
}
