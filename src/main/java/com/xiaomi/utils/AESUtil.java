/*
 * Wraps AES in CBC mode with PKCS5 padding. encrypt and decrypt build a key spec and an IV spec
 * from raw bytes on every call. generateSecretKey makes a fresh random key, and getSecretKey
 * unpacks the built-in key string. EncryptHelper splits getSecretKey's output into the key and IV
 * it passes to encrypt and decrypt.
 */
package com.xiaomi.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String SECRET_KEY = "El6vWSsIpt7PC5qDgNefuC5vBC7fRx4jbO4KAheN7i1=";

    private static final String ALGORITHM = "AES";
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";


    /**
     * The key must be a length AES accepts (16, 24 or 32 bytes) and the IV 16 bytes, or init
     * throws; a wrong key or corrupted input usually surfaces as BadPaddingException.
     */
    public static byte[] decrypt(byte[] encryptedText, byte[] key, byte[] IV) throws
                    InvalidAlgorithmParameterException, InvalidKeyException,
                    NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                    NoSuchPaddingException {

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);

        // A new Cipher is fetched on each call, so callers on different threads share no cipher
        // state.
        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

        return cipher.doFinal(encryptedText);
    }

    public static byte[] encrypt(byte[] plainText, byte[] key, byte[] IV) throws
                    InvalidAlgorithmParameterException, InvalidKeyException,
                    NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                    NoSuchPaddingException {

        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);

        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);

        Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        // Output is padded up to whole 16-byte blocks: 20 bytes in gives 32 out, and 16 bytes in
        // also gives 32, since a full block of padding is added.
        return cipher.doFinal(plainText);
    }

    public static byte[] generateSecretKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
        // A 256-bit key encodes to 32 bytes.
        keyGenerator.init(256);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    public static byte[] getSecretKey() {
        byte[] ret = new byte[0];
        try {
            // Base64-decodes the constant, passes the bytes to ByteRotator.rotateLeft with a count
            // of 7 - 5 = 2, reads the result as UTF-8 and re-encodes it as ASCII; on an encoding
            // error the empty array is returned, which EncryptHelper's 32-byte check rejects.
            String secret = new String(
                    ByteRotator.rotateLeft(Base64Decoder.decodeToBytes(SECRET_KEY),
                            Integer.valueOf("7") - 5), "UTF8"
            );
            ret = secret.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
