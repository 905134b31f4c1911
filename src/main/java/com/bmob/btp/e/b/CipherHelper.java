/*
 * Routes encryption and decryption to one of two shared cipher instances chosen by EncryptionType,
 * and passes their result back unchanged, including null on failure.
 */
package com.bmob.btp.e.b;

import com.bmob.btp.h.EncryptionType;

public final class CipherHelper {

    private static final CipherAlgorithm aesCipher = new AesCipher();

    private static final CipherAlgorithm desCipher = new DesCipher();

    public static final byte[] encrypt(byte[] data, byte[] key, EncryptionType type) {
        byte[] result = null;
        // Only AES is tested; every other value, null included, falls through to DES.
        if (type == EncryptionType.AES)
            result = aesCipher.encrypt(data, key);
        else
            result = desCipher.encrypt(data, key);
        return result;
    }

    public static final byte[] decrypt(byte[] data, byte[] key, EncryptionType type) {
        byte[] result = null;
        if (type == EncryptionType.AES)
            result = aesCipher.decrypt(data, key);
        else
            result = desCipher.decrypt(data, key);
        return result;
    }
}
