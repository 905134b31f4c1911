/*
 * Encrypts bytes and decrypts hex text with DES, using two ciphers that the constructor builds
 * from one key. encrypt returns raw ciphertext, and bytesToHex turns it into lowercase hex.
 * decrypt takes hex of that form, parses it back to bytes with hexToBytes, and decodes the
 * plaintext with the platform default charset.
 */
package cn.bmob.v3.c;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 
 * @Description: 加密算法
 */
public final class DesUtil {
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DesUtil() throws Exception {
		this(DEFAULT_KEY);
	}

	private DesUtil(String strKey) throws Exception {
		Key key = buildKey(strKey.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}
	public static String bytesToHex( byte[] b ) throws Exception{
		int r = b.length;
        StringBuffer s = new StringBuffer(r << 1);
        int start = 0;
        for(int i = start; i < r; i++){
        	// Java bytes are signed, so adding 256 maps a negative value such as -1 to 255, which
        	// prints as "ff".
        	int v = b[i];
        	while(v < 0)
        		v += 256;
        	// A value below 16 gets a leading zero so that each byte is exactly two hex digits; 10
        	// becomes "0a", not "a".
        	if(v < 16)
        		s.append("0");
        	s.append(Integer.toString(v, 16));
        }

        return s.toString();
	}
	
	 private static byte[] hexToBytes(String strData)throws Exception{
	        byte[] btData = strData.getBytes();
	        int nLen = btData.length;
	        byte[] value = new byte[nLen/2];
	        int srcBegin = 0;
	        int srcEnd = nLen;
	        // Each step reads two characters into one byte, so "0aff" gives {10, -1}. With an odd
	        // length, the last two-character slice runs past the end and throws.
	        for (int i = srcBegin; i < srcEnd; i+=2) {
	        	String item = new String(btData,i ,2);
	        	value[i/2] = (byte)Integer.parseInt(item,16);
	        }
	        return value;
	 }
	 public final byte[] encrypt(byte[] data) throws Exception {
		return encryptCipher.doFinal(data);
	}

	public final String decrypt(String data) throws Exception {
		byte[] valueData = hexToBytes(data);
		return new String(decryptCipher.doFinal(valueData));
	}

	// DES 密钥只取前 8 个字节，不足补 0
	private static Key buildKey(byte[] key) throws Exception {
		byte[] byteTemp = new byte[8];
		for (int i = 0; i < key.length && i < byteTemp.length; i++) {
			byteTemp[i] = key[i];
		}
		key = byteTemp;
		SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
		return secretKey;
	}
	private static String DEFAULT_KEY = "DES_KEY_PLACEHOLDER";
}
