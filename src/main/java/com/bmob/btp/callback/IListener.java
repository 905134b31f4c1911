/*
 * The error half shared by every callback interface in this package.
 */
package com.bmob.btp.callback;

/**
 * 文件服务各回调的基类：失败时回调错误码和信息
 */
public interface IListener {

	void onError(int statuscode, String errormsg);
}
