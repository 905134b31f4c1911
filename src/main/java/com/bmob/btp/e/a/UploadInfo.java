/*
 * Parses upload parameters from JSON; bz, nt, fz, ft and ct are all required, and the chunk count
 * also decides the index width.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadInfo {
	private int bufferSize;// 单次传输包大小
	private int netType;// 网络类型
	private long fileSize;// 文件尺寸
	private int fileType;// 文件类型
	private int chunkCount;// 文件块个数

	public UploadInfo() {

	}

	public UploadInfo(JSONObject json) throws JSONException {
		bufferSize = json.getInt("bz");
		netType = json.getInt("nt");
		fileSize = json.getLong("fz");
		fileType = json.getInt("ft");
		chunkCount = json.getInt("ct");
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final int getNetType() {
		return netType;
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final int getFileType() {
		return fileType;
	}

	public final int getChunkCount() {
		return chunkCount;
	}

	/** 数据块索引的宽度：0 为两字节，1 为四字节 */
	public final int getIndexType() {
		// 65535 chunks still fit two-byte indexes and give 0; 65536 or more give 1.
		return chunkCount > 0xFFFF ? 1 : 0;
	}
}
