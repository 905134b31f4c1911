/*
 * Asks for a log receipt by file name: encode logs the JSON and sends it as bytes.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求续传日志的回执信息-----》GetData7
 * 
 * 
 */
public final class LogReceiptRequest extends MessageEntity {
	private static final long serialVersionUID = 1L;

	private String fileName;// 文件名字

	public LogReceiptRequest(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			// The key here is filename, unlike the fn key used by several other requests in this
			// package.
			json.put("filename", fileName);
			BmobLog.i("GetData7请求发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		// A failed put yields the bytes of an empty string.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
