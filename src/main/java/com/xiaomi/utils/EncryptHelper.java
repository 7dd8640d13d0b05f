/*
 * Holds one lazily built, process-wide AES key and IV and encrypts or decrypts byte arrays with
 * them through AESUtil. The constructor takes AESUtil's 32-byte secret and splits it: bytes 0 to
 * 15 become the key and bytes 16 to 31 the IV. Because encrypt and decrypt use the same pair, each
 * reverses the other.
 */
package com.xiaomi.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptHelper {
    private byte[] mAESSecretKey;
    private byte[] mAESKey;
    private byte[] mAESIV;

    private static volatile EncryptHelper sInstance;

    /**
     * If the secret is not 32 bytes, generateAESKey throws, the error is only printed, and both
     * key and IV stay null, so later encrypt and decrypt calls fail inside AESUtil rather than
     * here.
     */
    private EncryptHelper() {
        if (mAESSecretKey == null || mAESSecretKey.length == 0) {
            try {
                mAESSecretKey = AESUtil.getSecretKey();
                mAESKey = generateAESKey(mAESSecretKey);
                mAESIV = generateAESIV(mAESSecretKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the upper half: for a 32-byte secret, indexes 16 to 31 give a 16-byte IV.
     */
    private byte[] generateAESIV(byte[] secretKey) {
        if (secretKey == null || secretKey.length != 32) {
            throw new IllegalArgumentException("");
        }
        secretKey = Arrays.copyOfRange(secretKey, 16, secretKey.length);
        return secretKey;
    }

    /**
     * The lower 16 bytes make an AES-128 key.
     */
    private byte[] generateAESKey(byte[] secretKey) {
        if (secretKey == null || secretKey.length != 32) {
            throw new IllegalArgumentException("");
        }
        secretKey = Arrays.copyOfRange(secretKey, 0, 16);
        return secretKey;
    }

    /**
     * Double-checked locking; volatile on sInstance keeps another thread from seeing a half-built
     * instance.
     */
    public static EncryptHelper getInstance() {
        if (sInstance == null) {
            synchronized (EncryptHelper.class) {
                if (sInstance == null) {
                    sInstance = new EncryptHelper();
                }
            }
        }
        return sInstance;
    }

    public byte[] decrypt(byte[] encryptedText) throws InvalidAlgorithmParameterException,
                    InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                    IllegalBlockSizeException, NoSuchPaddingException {
        return AESUtil.decrypt(encryptedText, mAESKey, mAESIV);
    }

    public byte[] encrypt(byte[] plainText) throws InvalidAlgorithmParameterException,
                    InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                    IllegalBlockSizeException, NoSuchPaddingException {
        return AESUtil.encrypt(plainText, mAESKey, mAESIV);
    }
}
