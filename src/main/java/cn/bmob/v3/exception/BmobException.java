/*
 * Checked exception that carries an integer error code beside the message, read back with
 * getErrorCode.
 */
package cn.bmob.v3.exception;

/**
 * 请求失败时回调的异常，带有错误码
 */
public class BmobException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public BmobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
