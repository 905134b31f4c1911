/*
 * Callback for a thumbnail made on the device; on success it reports where the thumbnail was
 * saved.
 */
package com.bmob.btp.callback;

public interface LocalThumbnailListener extends IListener {

	void onSuccess(String thumbnailPath);
}
