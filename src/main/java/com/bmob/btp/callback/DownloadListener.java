/*
 * Callback for a download: progress per local path, then the full saved path.
 */
package com.bmob.btp.callback;

public interface DownloadListener extends IListener {

	void onSuccess(String fullPath);

	void onProgress(String localPath, int percent);
}
