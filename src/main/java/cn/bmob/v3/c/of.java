package cn.bmob.v3.c;

import android.content.Context;
import android.content.res.Resources;

/**
 * @Description: 根据应用包名按名称查找资源Id，找不到时返回0
 */
public class of
{
	private static final String TAG = of.class.getName();
	private static of instance = null;
	private Resources resources;
	private final String packageName;

	private of(Context paramContext) {
		this.resources = paramContext.getResources();
		this.packageName = paramContext.getPackageName();
	}

	public static synchronized of D(Context paramContext) {
		if (instance == null)
			instance = new of(paramContext.getApplicationContext());
		return instance;
	}
	/**
	 * @Description: 根据字符串名称获取Id， 如layout中的activity_main转为为int型
	 */
	public final int j(String paramString) {
		return getResource(paramString, "anim");
	}

	public final int k(String paramString) {
		return getResource(paramString, "id");
	}

	public final int l(String paramString) {
		return getResource(paramString, "drawable");
	}

	public final int m(String paramString) {
		return getResource(paramString, "layout");
	}

	public final int getString(String paramString) {
		return getResource(paramString, "string");
	}

	private int getResource(String paramString1, String paramString2) {
		int resourceId = this.resources.getIdentifier(paramString1, paramString2,
				this.packageName);
		if (resourceId == 0) {
			Log2.printInfo("getRes(" + paramString2 + "/ " + paramString1 + ")");
			Log2.error(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			return 0;
		}
		return resourceId;
	}
}
