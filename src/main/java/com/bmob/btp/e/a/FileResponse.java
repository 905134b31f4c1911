/*
 * Parses a file reply; r, fn and un are all required, and a missing one throws JSONException.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileResponse {
	private byte result;// 文件上传的指令类型
	private String fileName;// 文件名字
	private String userName;// 用户名

	public FileResponse() {

	}

	public FileResponse(JSONObject json) throws JSONException {
		// Narrowed to a byte: only the low eight bits of r survive.
		result = (byte) json.getInt("r");
		fileName = json.getString("fn");
		userName = json.getString("un");
	}

	public final byte getResult() {
		return result;
	}

	public final String getFileName() {
		return fileName;
	}

	public final String getUserName() {
		return userName;
	}
}
