package com.bmob.btp.e;

/**
 * 协议——协议封装层
 * 
 */
public interface Packet {
	/**
	 * 取消息体
	 */
	public byte[] getPayload();

	/**
	 * 取描述字
	 */
	public com.bmob.btp.constant.CommandType getHeader();

	/**
	 * 取命令字
	 */
	public short getCommand();
}
