/*
 * Raw reply callbacks driven by RequestManager: onStart, then onSuccess or onFailure, then
 * onFinish, all on the main thread.
 */
package cn.bmob.v3.listener;

import com.google.gson.JsonElement;

public abstract class XListener {

	/** 服务端返回的 data 元素 */
	public abstract void onSuccess(JsonElement data);

	public abstract void onFailure(int code, String msg);

	public void onStart() {
	}

	public void onFinish() {
	}
}
