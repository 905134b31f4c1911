/*
 * Carries a file's user name, file name, group, old host and url, read from optional JSON keys and
 * written back out. The JSON constructor leaves the field of any absent key null. toJsonString
 * writes only fields that are non-empty, so null or empty fields never appear as keys.
 */
package com.bmob.btp.e.a;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileInfo {
	private String userName;// 用户名字
	private String filename;// 要请求的文件名字
	private String group;// 文件所在组
	private String oldHost;// 旧的文件host
	private String url;// 文件路径

	public FileInfo() {
	}

	public FileInfo(JSONObject json) throws JSONException {
		if (json.has("un")) {
			userName = json.getString("un");
		}
		if (json.has("filename")) {
			filename = json.getString("filename");
		}
		if (json.has("group")) {
			group = json.getString("group");
		}
		if (json.has("url")) {
			url = json.getString("url");
		}
		if (json.has("fileoldhost")) {
			oldHost = json.getString("fileoldhost");
		}
	}

	public final String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(userName)) {
				json.put("un", userName);
			}
			if (!TextUtils.isEmpty(filename)) {
				json.put("filename", filename);
			}
			if (!TextUtils.isEmpty(group)) {
				json.put("group", group);
			}
			if (!TextUtils.isEmpty(oldHost)) {
				json.put("fileoldhost", oldHost);
			}
			if (!TextUtils.isEmpty(url)) {
				json.put("url", url);
			}
		} catch (Exception e) {

		}
		return json.toString();
	}

	public final String getUserName() {
		return userName;
	}

	public final String getFilename() {
		return filename;
	}

	public final String getGroup() {
		return group;
	}

	/**
	 * 获取完整的url（包括oldhost和url）
	 * 
	 * @return
	 */
	public final String getFullUrl() {
		// Plain concatenation: oldHost "h/" and url "a.jpg" give "h/a.jpg"; a missing part becomes
		// the text null.
		return oldHost + url;
	}
}
