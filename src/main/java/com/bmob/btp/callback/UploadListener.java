/*
 * Callback for a single upload: percentage progress, then the stored name, URL and BmobFile.
 */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener extends IListener {

	void onSuccess(String fileName, String url, BmobFile file);

	void onProgress(int progress);
}
