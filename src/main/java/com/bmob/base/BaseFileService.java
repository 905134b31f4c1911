/*
 * Opens and keeps the socket connection used for file transfers, in two handshakes.
 * checkConnection either reuses the current open connection or, on a new thread, connects to the
 * host:port in the file_server setting and sends the first handshake. In onOneHand it closes that
 * connection, connects to the host and port the reply names and sends the second handshake there.
 * A successful second handshake stores that connection in mSocket, and every outcome reaches the
 * listener on the main thread through BaseCommand. The post helpers let subclasses deliver upload,
 * download and thumbnail results the same way.
 */
package com.bmob.base;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.util.LocalSettings;

import com.bmob.btp.a.BaseCommand;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.IListener;
import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.e.a.HandshakeResult;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.h.ErrorCode;
import com.bmob.btp.handler.SocketResponseHandler;
import com.bmob.net.socket.Connection;

import java.io.IOException;

/**
 * 文件服务的连接：连接设置 file_server（host:port）所指的服务器，第一次握手取得 token 和下次连接的服务器，
 * 再连接该服务器做第二次握手；结果都在主线程回调
 */
public class BaseFileService {

	/**
	 * Written from a handshake callback thread and read by callers on other threads, so volatile
	 * makes a new connection visible to them.
	 */
	protected volatile Connection mSocket;

	/**
	 * @param reuse 为 true 时沿用已握手的连接，否则总是重新连接
	 */
	public void checkConnection(final Context context, boolean reuse, final CommonListener listener) {
		// Reuse skips the network, but success is still posted so the callback always arrives
		// later on the main thread.
		if (reuse && mSocket != null && mSocket.isOpen()) {
			BaseCommand.postResponse(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess();
				}
			});
			return;
		}
		// The text is split at its last colon, so "host:2000" gives host "host" and port 2000; an
		// empty or colon-less value throws and is reported as a socket connect failure.
		final String server = new LocalSettings(context).getValue("file_server", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Connection first = open(context, server.substring(0, server.lastIndexOf(':')),
							Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
					ShakeHandListener shakeHand = new ShakeHandListener() {
						@Override
						public void onOneHand(HandshakeResult result) {
							// The first connection only serves to learn the next server, so it is
							// closed as soon as its handshake is answered.
							first.close();
							try {
								Connection second = open(context, result.getHost(), result.getPort());
								// This listener is passed along so that the second handshake's
								// reply comes back to onTwoHands.
								second.write(RequestManager.getInstance(context).createShakeHandTwo(result, this).buildPayload());
							} catch (IOException e) {
								// A connect failure goes through onError, so the listener hears a
								// single error callback.
								onError(ErrorCode.SDK_ERROR_CONNECT_JOB_SERVER_FAIL.getValue(), e.getMessage());
							}
						}

						@Override
						public void onTwoHands(Connection connection, int code, String msg) {
							// A failed second handshake closes its own connection before
							// reporting, so mSocket keeps the previous connection.
							if (code != ErrorCode.Success.getValue()) {
								connection.close();
								onError(code, msg);
								return;
							}
							// 旧连接留给其上仍在进行的传输
							mSocket = connection;
							BaseCommand.postResponse(new Runnable() {
								@Override
								public void run() {
									listener.onSuccess();
								}
							});
						}

						@Override
						public void onError(int code, String msg) {
							first.close();
							postError(listener, code, msg);
						}
					};
					// The try covers only the first connect and write; later outcomes arrive
					// through the shakeHand callbacks.
					first.write(RequestManager.getInstance(context).createShakeHandOne(shakeHand).buildPayload());
				} catch (Exception e) {
					// Every exception here, including a badly formed setting, is reported with the
					// fixed connect-failure message, and the exception's own text is dropped.
					postError(listener, ErrorCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(),
							ErrorCode.messageOf(ErrorCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
				}
			}
		}).start();
	}

	private static Connection open(Context context, String host, int port) throws IOException {
		Connection connection = new Connection(host, port);
		// Each connection gets its own SocketResponseHandler bound to it.
		connection.setResponseHandler(new SocketResponseHandler(context, connection));
		return connection;
	}

	/**
	 * A null listener is ignored, because BaseCommand.postError skips it.
	 */
	public void postError(IListener listener, int code, String msg) {
		BaseCommand.postError(listener, code, msg);
	}

	public void postUploadSuccess(final UploadListener listener, final String fileName, final String url, final BmobFile file) {
		BaseCommand.postResponse(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(fileName, url, file);
			}
		});
	}

	public void postDownloadSuccess(final DownloadListener listener, final String path) {
		BaseCommand.postResponse(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(path);
			}
		});
	}

	public void postThumbnailSuccess(final LocalThumbnailListener listener, final String path) {
		BaseCommand.postResponse(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(path);
			}
		});
	}
}
