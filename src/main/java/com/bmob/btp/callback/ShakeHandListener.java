/*
 * Two-step handshake callback: SocketResponseHandler parses the first reply into a
 * HandshakeResult, and the second step reports a connection.
 */
package com.bmob.btp.callback;

import com.bmob.btp.e.a.HandshakeResult;
import com.bmob.net.socket.Connection;

public interface ShakeHandListener extends IListener {

	/** 第一次握手成功：token 和下次连接的服务器 */
	void onOneHand(HandshakeResult result);

	/** 第二次握手的结果，code 为 ErrorCode 的值 */
	void onTwoHands(Connection connection, int code, String msg);
}
