/*
 * Local file check plus HMAC-SHA1 signing. checkFile marks a file as existing only for a non-null
 * path naming a regular file, so a directory or a missing path gives false. sign encodes both key
 * and text as UTF-8 and returns the raw 20-byte MAC.
 */
package cn.bmob.v3.core.helper;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.BTPFileResponse;

import java.io.File;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件检查和访问地址签名
 */
public final class BmobFileHelper {

	public static BTPFileResponse checkFile(String path) {
		return new BTPFileResponse(path != null && new File(path).isFile());
	}

	/** 以 secretKey 对 text 做 HMAC-SHA1 */
	public static byte[] sign(String text, String secretKey) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(ByteUtils.stringToBytes(secretKey), "HmacSHA1"));
		return mac.doFinal(ByteUtils.stringToBytes(text));
	}
}
