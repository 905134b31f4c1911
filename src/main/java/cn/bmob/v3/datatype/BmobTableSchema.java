/*
 * Immutable holder of a table name and its fields map, keyed by field name; the map is kept and
 * returned exactly as given.
 */
package cn.bmob.v3.datatype;

import java.util.Map;

/**
 * 表结构：表名及每个字段的属性（如 type）
 */
public class BmobTableSchema {

	private final String className;
	private final Map<String, Map<String, Object>> fields;

	public BmobTableSchema(String className, Map<String, Map<String, Object>> fields) {
		this.className = className;
		this.fields = fields;
	}

	public String getClassName() {
		return className;
	}

	public Map<String, Map<String, Object>> getFields() {
		return fields;
	}
}
