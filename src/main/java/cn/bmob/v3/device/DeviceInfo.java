/*
 * Device facts: the id is the stored UUID from RequestUtils.getUuid, and the manufacturer info is
 * Build.MANUFACTURER and Build.MODEL joined by a space.
 */
package cn.bmob.v3.device;

import android.content.Context;
import android.os.Build;

import cn.bmob.v3.util.RequestUtils;

import java.io.File;

/**
 * 握手时上报的设备信息
 */
public final class DeviceInfo {

	public static String getDeviceId(Context context) {
		return RequestUtils.getUuid(context);
	}

	public static String getManufacturerInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** 系统目录中存在 su 即视为已 root */
	public static boolean isRooted(Context context) {
		// Checks each directory in turn and stops at the first hit; any file named su counts,
		// whatever its permissions.
		for (String dir : new String[] { "/system/bin/", "/system/xbin/", "/sbin/" }) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}
}
