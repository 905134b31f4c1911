/*
 * Callback for a server thumbnail; SocketResponseHandler passes it the BmobFile's name and URL.
 */
package com.bmob.btp.callback;

public interface ThumbnailListener extends IListener {

	void onSuccess(String thumbnailName, String thumbnailUrl);
}
