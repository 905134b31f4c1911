/*
 * Owns one TCP socket, with a daemon reader thread started by the constructor and a single-thread
 * executor for writes, so sends go out in call order without blocking the caller. The reader loops
 * over frames and hands each one to whichever handler is set at that moment, so frames that arrive
 * before setResponseHandler are read and dropped. An I/O error on either side, or a runtime error
 * while reading, closes the socket and shuts down the writer.
 */
package com.bmob.net.socket;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.SimplePacket;
import com.bmob.btp.handler.SocketResponseHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与文件服务器的 TCP 连接：按 EncodedPacket 的格式（2字节包长、2字节命令字、1字节描述字、消息体）收发，
 * 收到的每个包交给 SocketResponseHandler
 */
public final class Connection {

	private final Socket socket = new Socket();
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile SocketResponseHandler handler;

	public Connection(String host, int port) throws IOException {
		// The connect waits at most 10 seconds, then throws.
		socket.connect(new InetSocketAddress(host, port), 10000);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "btp-reader");
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isOpen() {
		return socket.isConnected() && !socket.isClosed();
	}

	public void setResponseHandler(SocketResponseHandler handler) {
		this.handler = handler;
	}

	/** 按调用顺序在写线程中发送 */
	public void write(ByteBuffer buffer) {
		// The bytes are copied on the calling thread, which moves the buffer's position to its
		// limit before the write is queued.
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = socket.getOutputStream();
					out.write(bytes);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		});
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		writer.shutdown();
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int length = in.readUnsignedShort();
				short command = in.readShort();
				CommandType header = CommandType.fromValue(in.readUnsignedByte());
				// The length covers the command, the header and the body, so length 10 means a
				// 7-byte body; a length below 3 makes a negative array size, which closes the
				// connection.
				byte[] payload = new byte[length - 3];
				in.readFully(payload);
				SocketResponseHandler current = handler;
				if (current != null) {
					current.handle(new SimplePacket(command, header, payload));
				}
			}
		} catch (IOException | RuntimeException e) {
			// 连接已断开，或应答无法处理：关闭连接，之后的请求会重新连接
			close();
		}
	}
}
