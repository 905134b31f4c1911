/*
 * Callback for a business request whose successful reply carries a result object.
 */
package com.bmob.btp.callback;

public interface CommandListener extends IListener {

	/** 业务请求的应答内容 */
	void onSuccess(Object result);
}
