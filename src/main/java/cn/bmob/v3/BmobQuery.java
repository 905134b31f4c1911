/*
 * Collects equality conditions in one JSON object; a repeated key replaces the earlier value, and
 * on a JSONException the stack trace is printed and the condition is dropped.
 */
package cn.bmob.v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询条件，如推送时选择 _Installation 中的设备
 */
public class BmobQuery<T> {

	private final JSONObject where = new JSONObject();

	public void addWhereEqualTo(String key, Object value) {
		try {
			where.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getWhere() {
		return where;
	}
}
