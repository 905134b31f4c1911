/*
 * Static helpers that build request metadata. The headers carry a User-Agent made of the Android
 * release and package name plus a JSON content type. The app key comes from the appKey setting,
 * the app signature is the MD5 of the first signing certificate, and the device id is a UUID
 * created once and kept in settings.
 */
package cn.bmob.v3.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import cn.bmob.v3.core.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 请求的公共参数：请求头、应用签名、设备标识、时间戳和请求签名
 */
public final class RequestUtils {

	public static Map<String, String> getHeaders(Context context, String url) {
		Map<String, String> headers = new HashMap<String, String>();
		// With release "13" and package "com.example" this gives "Android/13 (com.example)".
		headers.put("User-Agent", "Android/" + Build.VERSION.RELEASE + " (" + context.getPackageName() + ")");
		headers.put("Content-Type", "application/json; charset=UTF-8");
		return headers;
	}

	public static String getAppKey(Context context) {
		return new LocalSettings(context).getValue("appKey", "");
	}

	/** 应用签名证书的 MD5，未签名时为空串 */
	public static String getAppSign(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// Only the first certificate is hashed; a missing package and a missing signature both
			// yield an empty string.
			if (signatures != null && signatures.length > 0) {
				return ApiRequest.md5Hex(signatures[0].toCharsString());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 首次调用时生成并保存的设备标识 */
	public static String getUuid(Context context) {
		LocalSettings settings = new LocalSettings(context);
		String uuid = settings.getValue("uuid", "");
		// An empty stored value means there is no id yet, so a random UUID is created and saved;
		// later calls and BmobInstallation then see the same id.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			settings.putValue("uuid", uuid);
		}
		return uuid;
	}

	/** 秒级时间戳 */
	public static long getTimeStamp() {
		// Integer division drops the milliseconds: 12345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	public static String signWithUserAgent(String userAgent, String params) {
		// The two strings are joined with no separator before hashing, so "ua" and "{}" hash
		// "ua{}".
		return ApiRequest.md5Hex(userAgent + params);
	}

	public static String signParams(String params) {
		return ApiRequest.md5Hex(params);
	}
}
