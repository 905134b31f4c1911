package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

/**
 * Errors arrive through IListener.onError with an ErrorCode value.
 */
public interface UploadBatchListener extends IListener {

	/** 每上传完一个文件回调一次，isFinish 为 true 时全部完成；未上传的位置为 null */
	void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] files);

	/** curIndex 从 1 开始 */
	void onProgress(int curIndex, int curPercent, int total, int totalPercent);
}
