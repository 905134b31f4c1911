/*
 * Routes each packet that Connection reads to the pending request that RequestManager finds by
 * command and header type; packets with no match are dropped. Replies for the second handshake
 * step, the extra address, uploads and downloads go to a BaseCommand subclass. Every other reply
 * removes its request and is answered here: the status is checked, the body is parsed according to
 * the request kind, and the success callback is posted through BaseCommand.postResponse.
 */
package com.bmob.btp.handler;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.a.BaseCommand;
import com.bmob.btp.a.DownloadCommand;
import com.bmob.btp.a.ExtraAddressCommand;
import com.bmob.btp.a.HandShakeCommand;
import com.bmob.btp.a.UploadCommand;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.callback.IListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.btp.e.Packet;
import com.bmob.btp.e.a.CipherResponse;
import com.bmob.btp.e.a.FileInfo;
import com.bmob.btp.e.a.HandshakeResult;
import com.bmob.btp.e.a.SliceInfo;
import com.bmob.btp.f.AccessUrlCommand;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.f.SliceSubmitCommand;
import com.bmob.btp.f.ThumbnailCommand;
import com.bmob.btp.f.VideoPlayRequest;
import com.bmob.btp.h.ErrorCode;
import com.bmob.net.socket.Connection;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务器的应答包：按序号和类型找到请求，交给对应的命令处理；
 * 第一次握手和业务请求（GetBusiData）的应答在此直接回调。
 * 应答的消息体以两字节状态码（与 30000 的差）开头。
 */
public final class SocketResponseHandler {

	private final Context context;
	private final Connection connection;

	public SocketResponseHandler(Context context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	public void handle(Packet packet) {
		RequestManager manager = RequestManager.getInstance(context);
		BaseRequest request = manager.findCommand(packet.getCommand(), packet.getHeader());
		if (request == null) {
			return;
		}
		// The raw reply is attached to the request so that the command, or answer, can read it
		// from there.
		request.setPacket(packet);
		BaseCommand command;
		// A new command object is built for each packet, so any state that must last across
		// packets has to live outside the command, for example in the request.
		switch (packet.getHeader()) {
		case ShakeHands_Two:
			command = new HandShakeCommand();
			break;
		case Extra_Address_Tracker:
			command = new ExtraAddressCommand();
			break;
		case UpLoad:
			command = new UploadCommand();
			break;
		case Download:
			command = new DownloadCommand();
			break;
		default:
			// One-shot replies: the request is removed before answering, so it is no longer
			// pending when the listener runs.
			manager.removeCommand(request.getSerial(), request.getType());
			answer(request, packet.getPayload());
			return;
		}
		command.execute(context, connection, request);
		if (command.isFinished()) {
			command.clear();
		}
	}

	private void answer(BaseRequest request, byte[] payload) {
		final IListener listener = request.getListener();
		// copyOfRange pads with zeros, so a body shorter than two bytes still yields a two-byte
		// status field instead of throwing.
		int status = 30000 + ByteUtils.bytesToInt(Arrays.copyOfRange(payload, 0, 2));
		ErrorCode code = ErrorCode.fromValue(status);
		// Without a listener the reply is simply consumed; the request was already removed by
		// handle.
		if (listener == null) {
			return;
		}
		if (code != ErrorCode.Success) {
			BaseCommand.postError(listener, status, ErrorCode.messageOf(code));
			return;
		}
		// Only JSONException is caught here; any runtime exception reaches Connection.read, which
		// closes the connection.
		try {
			String text = ByteUtils.bytesToString(Arrays.copyOfRange(payload, 2, payload.length));
			// A body that does not start with '{' leaves json null; only the final plain-text
			// branch uses the text as it is.
			JSONObject json = text.startsWith("{") ? new JSONObject(text) : null;
			// Handshake step one is delivered directly on the reader thread, unlike the results
			// below, which are posted.
			if (listener instanceof ShakeHandListener) {
				((ShakeHandListener) listener).onOneHand(new HandshakeResult(json));
				return;
			}
			// A slice submit carries a result code; any value other than 1 is turned into an error
			// code and message by ErrorCode.
			if (request instanceof SliceSubmitCommand) {
				int slice = new SliceInfo(json).getResultCode();
				if (slice != 1) {
					BaseCommand.postError(listener, ErrorCode.getVideoSlicesValue(slice), ErrorCode.getVideoSlicesMessage(slice));
					return;
				}
			}
			final Object result;
			if (request instanceof VideoPlayRequest) {
				// Decryption is keyed by this request's serial and type.
				result = new CipherResponse(json).decrypt(request.getSerial(), request.getType());
			} else if (request instanceof ThumbnailCommand || request instanceof AccessUrlCommand) {
				FileInfo info = new FileInfo(json);
				result = new BmobFile(info.getFilename(), info.getGroup(), info.getFullUrl());
			} else {
				result = text;
			}
			// The result is built on the reader thread, and only the listener call is handed to
			// postResponse.
			BaseCommand.postResponse(new Runnable() {
				@Override
				public void run() {
					deliver(listener, result);
				}
			});
		} catch (JSONException e) {
			BaseCommand.postError(listener, ErrorCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.getMessage());
		}
	}

	/**
	 * Order matters: a listener that is a CommonListener gets the no-argument onSuccess even if it
	 * also implements another type, and listeners of types not listed get no success call.
	 */
	private static void deliver(IListener listener, Object result) {
		if (listener instanceof CommonListener) {
			((CommonListener) listener).onSuccess();
		} else if (listener instanceof CommandListener) {
			((CommandListener) listener).onSuccess(result);
		} else if (listener instanceof VideoPlayListener) {
			// 播放前没有广告，视为已播完
			((VideoPlayListener) listener).onSuccess(true, result);
		} else if (listener instanceof GetAccessUrlListener) {
			((GetAccessUrlListener) listener).onSuccess((BmobFile) result);
		} else if (listener instanceof ThumbnailListener) {
			// The cast holds for thumbnail and access-URL requests, which are turned into a
			// BmobFile in answer.
			BmobFile thumbnail = (BmobFile) result;
			((ThumbnailListener) listener).onSuccess(thumbnail.getFilename(), thumbnail.getUrl());
		}
	}
}
