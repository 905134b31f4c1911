/*
 * Contract for messages that turn themselves into bytes for sending.
 */
package com.bmob.btp.e.a;

public interface Encodable {
	/**
	 * 编码，报文转换成字节数组
	 */
	public byte[] encode();
}
