/*
 * Requests a file by name: encode logs the JSON and sends it as bytes, with the name under the
 * file key.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileRequest extends MessageEntity {
	private static final long serialVersionUID = 1L;

	private String filename;

	public FileRequest(String filename) {
		this.filename = filename;
	}

	public final String getFilename() {
		return filename;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;

		try {
			json = new JSONObject();

			json.put("file", filename);
			BmobLog.i("GetData8请求发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		// Reached only if the put fails; callers then receive the bytes of an empty string, with
		// no separate error signal.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
