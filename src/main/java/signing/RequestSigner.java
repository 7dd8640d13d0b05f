/*
 * Joins host, path, key-sorted parameters and secret, MD5-hashes the UTF-8 bytes and hex-encodes
 * the digest, or returns "" if MD5 can't be obtained.
 */
package signing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import params.KeyValuePair;

/**
 * Signs a request: the lower-case hex MD5 of "host&path&k1=v1&k2=v2...&secret", the parameters
 * sorted by key, so the server can check that none was changed.
 */
public class RequestSigner {
    private RequestSigner() {
    }

    public static String sign(String host, String path, List<KeyValuePair> params, String secret) {
        // Copies the list so the caller's order is left as it was.
        List<KeyValuePair> sorted = new ArrayList<>(params);
        // String order is case-sensitive, so "B" sorts before "a"; the sort is stable, so equal
        // keys keep their input order, and a null key throws.
        Collections.sort(sorted, Comparator.comparing(KeyValuePair::getKey));
        StringBuilder sb = new StringBuilder().append(host).append('&').append(path);
        for (KeyValuePair pair : sorted) {
            // Values go in raw, without escaping; a null value appears as "null".
            sb.append('&').append(pair.getKey()).append('=').append(pair.getValue());
        }
        sb.append('&').append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte prints as its unsigned value, e.g. -1 gives "ff", so each byte
                // yields two digits and the result has 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
