/*
 * Callback for a play request; SocketResponseHandler always passes true for the ad flag.
 */
package com.bmob.btp.callback;

public interface VideoPlayListener extends IListener {

	/** object 为 CipherResponse，其明文为可播放的地址 */
	void onSuccess(boolean playAdFinish, Object object);
}
