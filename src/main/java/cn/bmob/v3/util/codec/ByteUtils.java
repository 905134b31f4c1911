/*
 * Byte helpers: big-endian integer packing, UTF-8 conversion, lowercase hex, and random 16-byte
 * keys from one shared SecureRandom.
 */
package cn.bmob.v3.util.codec;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * 字节编码：大端序的整数、UTF-8 字符串、十六进制和随机密钥
 */
public final class ByteUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 整数的低两字节，大端序 */
	public static byte[] intToBytes(int value) {
		// Higher bits are dropped: 0x1234 gives {0x12, 0x34}, and 70000 (0x11170) gives {0x11,
		// 0x70}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/** 两字节（无符号）或四字节的大端序整数 */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			// Masking with 0xFF keeps each byte unsigned, so {0xFF, 0xFF} gives 65535; with four
			// bytes the top byte reaches the sign bit, so four 0xFF bytes give -1.
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, UTF_8);
	}

	public static byte[] stringToBytes(String text) {
		return text.getBytes(UTF_8);
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two lowercase digits per byte, high nibble first: {0x0A, 0xFF} gives "0aff".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	/** 16 字节的随机 AES 密钥 */
	public static byte[] generateKey() {
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		return key;
	}
}
