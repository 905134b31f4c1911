/*
 * Parses a server reply holding the next host:port and a token, and splits the address when asked.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一次握手返回结果
 * 
 */
public final class HandshakeResult {
	private String hostPort;// 下次连接的服务器地址,格式为:域名:端口
	private String token;// token

	public HandshakeResult() {

	}

	public HandshakeResult(JSONObject json) throws JSONException {
		hostPort = json.getString("jser");
		token = json.getString("tk");
		// cn and ct are not stored, but a missing one still throws JSONException.
		json.getString("cn");
		json.getString("ct");
	}

	/**
	 * 获取host（域名或地址）
	 */
	public final String getHost() {
		if (hostPort != null && hostPort.split(":") != null) {
			// Returns the text before the first colon: "host:8080" gives "host", and getPort gives
			// 8080.
			return hostPort.split(":")[0];
		}
		return "";
	}

	/**
	 * 获取端口号
	 */
	public final int getPort() {
		if (hostPort != null && hostPort.split(":") != null) {
			return Integer.parseInt(hostPort.split(":")[1]);
		}
		return 0;
	}

	public final String getToken() {
		return token;
	}
}
