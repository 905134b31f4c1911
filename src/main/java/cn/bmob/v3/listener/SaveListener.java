/*
 * Save callbacks: success with no value or failure with code and message, bracketed by start and
 * finish hooks.
 */
package cn.bmob.v3.listener;

public abstract class SaveListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);

	/** 请求开始时回调，可不重写 */
	public void onStart() {
	}

	/** 请求结束（成功或失败之后）回调，可不重写 */
	public void onFinish() {
	}
}
