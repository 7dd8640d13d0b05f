/*
 * Decodes URL-safe Base64 text to a string, returning null instead of throwing when the input is
 * null, empty or malformed, or decodes to no bytes.
 */
package com.xiaomi.utils;

import android.text.TextUtils;
import android.util.Base64;

public class DecodeUtils {

    public static String decode(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        byte[] output = null;
        try {
            // URL_SAFE expects '-' and '_' in place of '+' and '/'; any decode error is swallowed
            // and leaves output null.
            output = Base64.decode(content.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
        }
        if (output == null || output.length == 0) {
            return null;
        }
        // Bytes are read in the platform default charset, which is UTF-8 on Android.
        return new String(output);
    }
}
