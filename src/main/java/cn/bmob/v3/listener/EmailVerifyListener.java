/*
 * Email verification callbacks: success with no value, or failure with code and message.
 */
package cn.bmob.v3.listener;

public abstract class EmailVerifyListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
