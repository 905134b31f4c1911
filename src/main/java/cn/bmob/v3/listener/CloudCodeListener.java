/*
 * Cloud function callbacks: one result on success, or an error code and message on failure.
 */
package cn.bmob.v3.listener;

public abstract class CloudCodeListener {

	/** 云端逻辑返回的结果：JSON 文本或字符串 */
	public abstract void onSuccess(Object result);

	public abstract void onFailure(int code, String msg);
}
