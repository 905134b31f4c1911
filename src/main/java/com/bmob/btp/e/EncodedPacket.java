/*
 * Frames a command, a header value and an optional payload into one byte buffer for sending.
 * toByteBuffer writes a two-byte length, a two-byte command, one header byte and then the payload,
 * and it sizes the array from getLength.
 */
package com.bmob.btp.e;

import java.nio.ByteBuffer;

/**
 * 协议——协议编码层
 * 
 */
public class EncodedPacket implements Packet {
	private short length;// 包长
	private short command;// 命令字
	private com.bmob.btp.constant.CommandType header;// 描述字
	private byte[] payload;// 消息体（消息体是字节数组）

	/**
	 * 构建一个完整的包字节数组
	 */
	public ByteBuffer toByteBuffer() {

		byte[] command = cn.bmob.v3.util.codec.ByteUtils.intToBytes(this.command);
		byte header = (byte) this.header.getValue();
		int contentLen = this.payload == null ? 0 : this.payload.length;
		// The length field counts command, header and payload but not itself: a 10-byte payload
		// gives 13 here and a 15-byte frame.
		byte[] length = cn.bmob.v3.util.codec.ByteUtils.intToBytes(3 + contentLen);

		byte[] chars = new byte[this.getLength()];
		chars[0] = length[0];
		chars[1] = length[1];
		chars[2] = command[0];
		chars[3] = command[1];
		chars[4] = header;
		if (this.payload != null) {
			for (int i = 0; i < contentLen; i++) {
				chars[5 + i] = this.payload[i];
			}
		}

		ByteBuffer bb = ByteBuffer.wrap(chars);

		return bb;
	}

	@Override
	public byte[] getPayload() {
		return this.payload;
	}

	@Override
	public com.bmob.btp.constant.CommandType getHeader() {
		return this.header;
	}

	@Override
	public short getCommand() {
		return this.command;
	}

	public EncodedPacket(short command, com.bmob.btp.constant.CommandType header,
			byte[] payload) {
		this.command = command;
		this.header = header;
		this.payload = payload;
	}

	public short getLength() {
		if (length == 0) {
			// Computed once and cached; a null payload gives the bare 5-byte frame.
			length = (short) (this.payload == null ? 5 : this.payload.length + 5);
		}
		return length;
	}
}
