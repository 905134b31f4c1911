/*
 * Checks a name against the letter-then-word-characters pattern with inclusive length bounds:
 * "a_1" passes with min 1 and max 20, while "1a" and null fail.
 */
package cn.bmob.v3.util;

import java.util.regex.Pattern;

/**
 * 表名校验：以字母开头，只含字母、数字和下划线
 */
public final class NameValidator {

	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

	public static boolean isValid(String name, int min, int max) {
		return name != null && name.length() >= min && name.length() <= max && NAME.matcher(name).matches();
	}
}
