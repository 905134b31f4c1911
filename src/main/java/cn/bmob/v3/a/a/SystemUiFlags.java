/*
 * Reports whether the device runs API level 14 (Ice Cream Sandwich) or later.
 */
package cn.bmob.v3.a.a;

import android.os.Build;

/**
 * 系统界面标志（低亮度、隐藏导航栏）所需的 API 级别检查
 */
public final class SystemUiFlags {

	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
