/*
 * Builds the first handshake message. App id, key, signature, version, ip and mode go into a JSON
 * object with a fixed client type of 2, which encode logs and returns as bytes.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一次握手
 * 
 */
public final class FirstHandshake implements Encodable, Serializable {
	private static final long serialVersionUID = 1L;

	private long appId;// 应用程序id
	private String key;// 接口key
	private String sign;// 签名
	private String version;// 版本
	private String ip;// ip地址
	private int mode;// 请求模式

	public FirstHandshake() {

	}

	/**
	 * Argument order differs from field order: sign comes after ip here.
	 */
	public FirstHandshake(long appId, String key, String version, String ip,
			String sign, int mode) {
		this.appId = appId;
		this.key = key;
		this.sign = sign;
		this.version = version;
		this.ip = ip;
		this.mode = mode;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("bid", appId);
			json.put("key", key);
			json.put("sign", sign);
			json.put("ver", version);
			json.put("ip", ip);
			json.put("ctype", 2);// 客户端类型
			json.put("mode", mode);
			BmobLog.i("第一次握手发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException, which is printed; the result is the bytes of an
		// empty string.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
