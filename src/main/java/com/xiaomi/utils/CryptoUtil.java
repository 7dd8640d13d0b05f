/*
 * Two static byte helpers: one builds a byte array by passing an embedded string through
 * StringDecoder and ByteDecoder, the other decrypts AES in CBC mode with PKCS5 padding.
 */
package com.xiaomi.utils;

import com.xiaomi.miglobaladsdk.internal.codec.ByteDecoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    public static byte[] loadConfigBytes() {
        // Stays empty if a charset name is rejected, since that exception is only logged.
        byte[] configBytes = new byte[0];
        try {
            String decodedText = new String(ByteDecoder.decode(StringDecoder.decode("El7bFMyPlk1UW1zPyFlbiU1dEF3aWg0ezQ7MChxS3k8="), Integer.valueOf("7").intValue() - 5), "UTF8");
            configBytes = decodedText.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return configBytes;
    }

    /**
     * Cipher.init throws InvalidKeyException unless the key is 16, 24 or 32 bytes, and rejects an
     * IV that is not 16 bytes. A wrong key or corrupted data usually surfaces as
     * BadPaddingException from doFinal.
     */
    public static byte[] aesCbcDecrypt(byte[] src, byte[] key, byte[] iv) 
            throws InvalidAlgorithmParameterException, InvalidKeyException, 
            NoSuchAlgorithmException, BadPaddingException, 
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(src);
    }
}
