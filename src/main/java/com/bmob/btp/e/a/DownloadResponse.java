/*
 * Parses a download reply from JSON: bz, nt, sn, s and ct are each required, and the same object
 * also feeds FileInfo, whose keys are optional.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadResponse {
	private int bufferSize;// 包的尺寸
	private int netType;// 网络传输类型
	private int serialNumber;// 序号
	private int sign;// 标志
	private int chunkCount;// 分包个数
	private FileInfo fileInfo;

	public DownloadResponse() {

	}

	public DownloadResponse(JSONObject json) throws JSONException {
		bufferSize = json.getInt("bz");
		netType = json.getInt("nt");
		serialNumber = json.getInt("sn");
		sign = json.getInt("s");
		chunkCount = json.getInt("ct");
		// FileInfo reads its keys from this same top-level object, not from a nested one.
		fileInfo = new FileInfo(json);
	}

	public final FileInfo getFileInfo() {
		return fileInfo;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final int getNetType() {
		return netType;
	}

	public final int getSerialNumber() {
		return serialNumber;
	}

	public final int getSign() {
		return sign;
	}

	public final int getChunkCount() {
		return chunkCount;
	}
}
