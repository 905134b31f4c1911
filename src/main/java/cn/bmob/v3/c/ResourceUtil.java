/*
 * Turns resource names such as "activity_main" into integer ids inside the app's own package
 * through Resources.getIdentifier, with one wrapper for each resource type. A single lazily built
 * instance holds the resources and package name, so the first caller's context sets both for every
 * later caller.
 */
package cn.bmob.v3.c;

import android.content.Context;
import android.content.res.Resources;

/**
 * @Description: 根据应用包名按名称查找资源Id，找不到时返回0
 */
public class ResourceUtil
{
	private static final String TAG = ResourceUtil.class.getName();
	private static ResourceUtil instance = null;
	private Resources resources;
	private final String packageName;

	private ResourceUtil(Context context) {
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
	}

	public static synchronized ResourceUtil getInstance(Context context) {
		// Storing the application context's resources, not the given context's, keeps a
		// short-lived context out of the static instance; synchronized stops two threads from each
		// building one.
		if (instance == null)
			instance = new ResourceUtil(context.getApplicationContext());
		return instance;
	}
	/**
	 * @Description: 根据字符串名称获取Id， 如layout中的activity_main转为为int型
	 */
	public final int getAnim(String name) {
		return getResource(name, "anim");
	}

	public final int getId(String name) {
		return getResource(name, "id");
	}

	public final int getDrawable(String name) {
		return getResource(name, "drawable");
	}

	public final int getLayout(String name) {
		return getResource(name, "layout");
	}

	public final int getString(String name) {
		return getResource(name, "string");
	}

	private int getResource(String name, String type) {
		int resourceId = this.resources.getIdentifier(name, type,
				this.packageName);
		// getIdentifier gives 0 when nothing matches; the failure is passed to Log2, which writes
		// nothing, and 0 is returned.
		if (resourceId == 0) {
			Log2.printInfo("getRes(" + type + "/ " + name + ")");
			Log2.error(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			return 0;
		}
		return resourceId;
	}
}
