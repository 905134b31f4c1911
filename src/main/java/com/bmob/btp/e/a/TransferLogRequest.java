/*
 * Requests a transfer log for a file, and encodes the name as fn and the type as t in bytes of
 * logged JSON.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求传输日志---》GetData5
 * 
 * 
 */
public final class TransferLogRequest extends MessageEntity {
	private static final long serialVersionUID = 1L;

	private String fileName;// 文件名字
	private int type;// 文件类型（固定为 2）

	public TransferLogRequest(String fileName, int type) {
		this.fileName = fileName;
		// The type argument is never read, so every request sends t as 2.
		this.type = 2;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("fn", fileName);
			json.put("t", type);
			BmobLog.i("GetData5请求发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
