/*
 * Static helpers that check strings and the current thread: whether text is blank, whether it has
 * the shape of an email, an eleven-digit number starting with 1 or a six-digit code, and whether
 * the caller runs on the Android main looper.
 */
package cn.bmob.v3.c;

import android.os.Looper;

import java.util.regex.Pattern;

/**
 * @Description:方法库
 */
public final class CommonUtil {

	static private Pattern EMAIL_PATTERN = Pattern
			.compile("^\\w+?@\\w+?([.]\\w+)+$");
	static private Pattern PHONE_PATTERN = Pattern.compile("1\\d{10}");
	static private Pattern CODE_PATTERN = Pattern.compile("\\d{6}");

	/** 
	* @Title: isEmpty
	* @Description: 判断字符串是否为空
	* @param str
	* @return boolean
	 */
	public static boolean isEmpty(String str) {
		// trim() makes whitespace-only input such as "   " count as empty, as well as null and "".
		if (str == null || str.trim().equals("") || str.length() == 0)
			return true;
		else
			return false;
	}

	/** 
	* @Title: isMainThread
	* @Description:判断是否主线程
	* @return boolean
	 */
	public static boolean isMainThread() {  
		if (Looper.myLooper() == Looper.getMainLooper()) {  
		     return true;  
		} else {  
		     return false;  
		}  
	}

    public static boolean isEmail(String email) {
        return EMAIL_PATTERN.matcher(email).find();
    }

    /**
     * matches() needs the whole input to fit the pattern, so "13800000000" passes while
     * "138000000001" (twelve digits) fails.
     */
    public static boolean isPhone(String phone) {
        return PHONE_PATTERN.matcher(phone).matches();
    }

    public static boolean isVerifyCode(String code) {
        return CODE_PATTERN.matcher(code).matches();
    }
	
}
