/*
 * Holds an already-split packet's command, header and payload as plain values; unlike
 * EncodedPacket it has no framing or length logic.
 */
package com.bmob.btp.e;

/**
 * 协议——协议实体层
 * 
 */
public final class SimplePacket implements Packet {
	private short command;// 命令字
	private com.bmob.btp.constant.CommandType header;// 描述字
	private byte[] payload;// 消息体

	/**
	 * The no-argument form leaves command 0 and header and payload null.
	 */
	public SimplePacket() {

	}

	public SimplePacket(short command, com.bmob.btp.constant.CommandType header, byte[] payload) {
		this.command = command;
		this.header = header;
		this.payload = payload;
	}

	@Override
	public final byte[] getPayload() {
		return this.payload;
	}

	@Override
	public final com.bmob.btp.constant.CommandType getHeader() {
		return this.header;
	}

	@Override
	public final short getCommand() {
		return this.command;
	}

}
