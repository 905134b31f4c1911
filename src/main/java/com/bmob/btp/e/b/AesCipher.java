/*
 * Encrypts and decrypts whole byte arrays with AES in ECB mode with PKCS5 padding, wrapping the
 * raw key bytes in a SecretKeySpec; any failure inside the try is printed and returned as null.
 */
package com.bmob.btp.e.b;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher implements CipherAlgorithm {
    @Override
    public final byte[] encrypt(byte[] data, byte[] key) {
        byte[] result = null;
        Key k = makeKey(key);
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, k);
            // Padding rounds up to the next 16-byte block and always adds at least one byte: 20
            // bytes become 32, and 16 bytes also become 32.
            result = c.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final byte[] decrypt(byte[] data, byte[] key) {
        byte[] result = null;
        Key k = makeKey(key);
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, k);
            result = c.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs outside the try blocks, so a null or empty key throws IllegalArgumentException to the
     * caller instead of yielding null.
     */
    private static Key makeKey(byte[] data) {
        return new SecretKeySpec(data, "AES");
    }
}
