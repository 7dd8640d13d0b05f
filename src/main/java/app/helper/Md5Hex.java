/*
 * Computes the MD5 digest of a string and writes it as lowercase hex, two characters per byte,
 * with md5 calling toHex and toHex calling byteToHex.
 */
package app.helper;

import android.text.TextUtils;

import java.security.MessageDigest;

public abstract class Md5Hex {

    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String toHex(byte[] md5) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(byteToHex(b));
        }
        return hex.toString();
    }

    private static String byteToHex(byte b) {
        // Java bytes are signed, so negative values are shifted into 0–255. For example, byte -1
        // becomes 255, which splits into digits 15 and 15 and gives "ff".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    // MD5摘要，32位十六进制
    public static final String md5(String message) {
        // Null or empty input returns null, and so does a missing MD5 algorithm. Otherwise the
        // 16-byte digest becomes the hex string.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception ignored) {
            return null;
        }
        messageDigest.update(message.getBytes());
        return toHex(messageDigest.digest());
    }
}
