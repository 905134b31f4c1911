/*
 * Callback that receives, as a BmobFile, the file whose access URL was requested.
 */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface GetAccessUrlListener extends IListener {

	void onSuccess(BmobFile file);
}
