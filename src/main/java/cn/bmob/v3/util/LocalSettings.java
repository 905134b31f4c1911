/*
 * Wraps the private SharedPreferences file "bmob_sp" with string get and put; every instance reads
 * the same store, so a value put through one is seen by the next.
 */
package cn.bmob.v3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地设置（SharedPreferences），如 api 地址、sessionToken、上传限制
 */
public class LocalSettings {

	private static final String NAME = "bmob_sp";

	private final SharedPreferences preferences;

	public LocalSettings(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void putValue(String key, String value) {
		// commit writes synchronously, so the value is stored before putValue returns; its result
		// flag is ignored.
		preferences.edit().putString(key, value).commit();
	}

	/** 以文本保存的整数值 */
	public long getLong(String key, long defaultValue) {
		// The default is turned into text and parsed back; a stored value that is not a whole
		// number throws NumberFormatException, while "1048576" gives 1048576.
		return Long.parseLong(getValue(key, String.valueOf(defaultValue)));
	}
}
