/*
 * Builds the second handshake message from a token, client type, client release, ip and version,
 * and encodes them as bytes of logged JSON.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第2次握手
 * 
 */
public final class SecondHandshake implements Encodable, Serializable {
	private static final long serialVersionUID = 1L;

	private String token;// token
	private String clientType;// 客户端类型
	private String clientRelease;// 客户端发行版本
	private String ip;// ip地址
	private String version;// 版本

	public SecondHandshake(String token, String clientType, String clientRelease,
			String ip, String version) {
		this.token = token;
		this.clientType = clientType;
		this.clientRelease = clientRelease;
		this.ip = ip;
		this.version = version;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			// A null string drops its key, since org.json's put removes a key whose value is null.
			json.put("tk", token);
			json.put("ct", clientType);
			json.put("cr", clientRelease);
			json.put("ip", ip);
			json.put("ver", version);
			BmobLog.i("第二次握手发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a printed JSONException; the result is the bytes of an empty string.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
