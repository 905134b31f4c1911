/*
 * Requests a thumbnail for a file within a session, and encodes the file name as fn and the
 * session number as sid in bytes of logged JSON.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缩略图请求
 * 
 * 
 */
public final class ThumbnailRequest extends MessageEntity {

	private static final long serialVersionUID = 1L;

	private String fileName;// 文件名
	private int sessionId;// 会话编号

	public ThumbnailRequest(String fileName, int sessionId) {
		this.fileName = fileName;
		this.sessionId = sessionId;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("fn", fileName);
			json.put("sid", sessionId);
			BmobLog.i("生成缩略图请求发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		// A failed put yields the bytes of an empty string instead of an exception.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
