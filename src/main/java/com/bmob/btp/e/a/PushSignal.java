/*
 * Parses a push signal carrying an ip address and a start time; both ip and st are required, or
 * JSONException is thrown.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到的push信号体
 * 
 */
public final class PushSignal {
	private String ip;// ip地址
	private long startTime;// 启动时间

	public PushSignal() {

	}

	public PushSignal(JSONObject json) throws JSONException {
		ip = json.getString("ip");
		startTime = json.getLong("st");
	}

	public final String getIp() {
		return ip;
	}

	public final long getStartTime() {
		return startTime;
	}
}
