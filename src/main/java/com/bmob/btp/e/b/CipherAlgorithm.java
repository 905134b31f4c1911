/*
 * Contract for a symmetric cipher that maps data and raw key bytes to transformed bytes.
 */
package com.bmob.btp.e.b;

public interface CipherAlgorithm {

    byte[] decrypt(byte[] data, byte[] key);

    byte[] encrypt(byte[] data, byte[] key);
}
