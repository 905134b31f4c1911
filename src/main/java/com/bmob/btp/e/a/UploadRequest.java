/*
 * Describes a file to upload by its name, size, type and path. encode puts them under fn, fz, ft
 * and fp in a JSON object, logs its text and returns it as bytes.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传请求
 * 
 * 
 */
public final class UploadRequest extends MessageEntity {
	private static final long serialVersionUID = 1L;

	private String fileName;// 文件名
	private long fileSize;// 文件尺寸
	private int fileType;// 文件类型
	private String filePath;// 文件路径

	public final String getFileName() {
		return fileName;
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final int getFileType() {
		return fileType;
	}

	public final String getFilePath() {
		return filePath;
	}

	/**
	 * Arguments are stored as given, with no check on size or path.
	 */
	public UploadRequest(String fileName, long fileSize, int fileType, String filePath) {
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.filePath = filePath;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("fn", fileName);
			json.put("fz", fileSize);
			json.put("ft", fileType);
			json.put("fp", filePath);

			BmobLog.i("BTPUploadFile-->文件握手发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a printed JSONException; the caller then receives the bytes of an
		// empty string.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
