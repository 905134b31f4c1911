/*
 * Mutable result of a file operation: the no-arg constructor leaves exists false and statusCode 0,
 * and checkFile fills only exists.
 */
package com.bmob;

/**
 * 文件操作的同步结果：文件是否存在，以及状态码（ErrorCode 的值，0 为未设置）
 */
public class BTPFileResponse {

	private boolean exists;
	private int statusCode;

	public BTPFileResponse() {
	}

	public BTPFileResponse(boolean exists) {
		this.exists = exists;
	}

	public boolean isExists() {
		return exists;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
