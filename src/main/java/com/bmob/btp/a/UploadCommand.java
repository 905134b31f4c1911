/*
 * Handles file-socket replies to an upload request. execute reads a status code from the reply. On
 * an error it marks the request ERROR, removes the command and reports. On a file-handshake reply
 * it streams the file in numbered chunks over the same connection. On the completion reply it
 * stores an upload record in LocalStore and posts 100% progress, then success with a BmobFile. The
 * reply packet kept in session supplies the command id and type used both for outgoing chunks and
 * to remove the command.
 */
package com.bmob.btp.a;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.Packet;
import com.bmob.btp.e.a.FileInfo;
import com.bmob.btp.e.a.UploadInfo;
import com.bmob.btp.e.a.UploadRequest;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.f.RequestState;
import com.bmob.btp.h.ErrorCode;
import com.bmob.db.LocalStore;
import com.bmob.net.socket.Connection;
import com.bmob.utils.BtpUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * 上传命令：收到文件握手信息后按块发送文件；收到完成信息后记录上传结果并回调
 */
public class UploadCommand extends BaseCommand {

	private Context context;
	/**
	 * Null until execute runs, so getCommandId, getAddress and clear all need execute first.
	 */
	private Packet session;

	@Override
	public final int getCommandId() {
		return session.getCommand();
	}

	@Override
	public final CommandType getAddress() {
		return session.getHeader();
	}

	@Override
	public final void execute(Context context, Connection channel, BaseRequest packet) {
		this.context = context;
		session = packet.getPacket();
		final UploadListener listener = (UploadListener) packet.getListener();
		UploadRequest upload = (UploadRequest) packet.getData();
		try {
			// 消息体：两字节状态码，一字节类型（0x00 为文件握手信息，0x01 为完成信息），其后为json
			byte[] payload = session.getPayload();
			// The two status bytes are read as an unsigned big-endian number and offset by 30000,
			// so bytes 0x00 0x07 give 30007, which is then looked up with fromValue.
			int resp = 30000 + ByteUtils.bytesToInt(new byte[] { payload[0], payload[1] });
			ErrorCode result = ErrorCode.fromValue(resp);
			if (result != ErrorCode.Success) {
				packet.setProgress(RequestState.ERROR);
				RequestManager.getInstance(context).removeCommand(getCommandId(), getAddress());
				postError(listener, resp, ErrorCode.messageOf(result));
				return;
			}
			// A payload shorter than three bytes throws here or above, and the catch below reports
			// it as an uploading exception.
			byte[] jsonBuf = new byte[payload.length - 3];
			System.arraycopy(payload, 3, jsonBuf, 0, jsonBuf.length);
			JSONObject json = new JSONObject(ByteUtils.bytesToString(jsonBuf));
			// Any type byte other than 0x00 is treated as the completion reply.
			if (payload[2] == 0x00) {
				packet.setProgress(RequestState.PROCESSING);
				sendChunks(channel, upload, new UploadInfo(json), listener);
			} else {
				final FileInfo info = new FileInfo(json);
				final String url = info.getFullUrl();
				LocalStore.getInstance(context).saveUploadRecord(upload.getFilePath(), upload.getFileSize(),
						info.getFilename(), url, info.toJsonString());
				// finished is set only here, so isFinished is true only after the completion
				// reply.
				finished = true;
				packet.setProgress(RequestState.FINISHED);
				// 100 is posted only here, since chunk progress stops at 99.
				postProcess(listener, upload.getFilePath(), 100);
				postResponse(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(info.getFilename(), url, new BmobFile(info.getFilename(), info.getGroup(), url));
					}
				});
			}
		} catch (Exception e) {
			// Bad JSON and file read or write errors in sendChunks all land here: the request is
			// marked ERROR and the listener gets the exception message.
			packet.setProgress(RequestState.ERROR);
			postError(listener, ErrorCode.SDK_ERROR_UPLOADING_EXCEPTION.getValue(), e.getMessage());
		}
	}

	/**
	 * 数据块：一字节类型 0x01，包索引（两字节或四字节），文件数据
	 */
	private void sendChunks(Connection channel, UploadRequest upload, UploadInfo info, UploadListener listener) throws IOException {
		// Index type 0 selects a two-byte index; any other value selects four bytes.
		int indexLen = info.getIndexType() == 0 ? 2 : 4;
		byte[] buffer = new byte[info.getBufferSize()];
		RandomAccessFile in = new RandomAccessFile(upload.getFilePath(), "r");
		try {
			for (int index = 0; index < info.getChunkCount(); index++) {
				// The last chunk is shorter: a 10000-byte file with a 4096-byte buffer and 3
				// chunks reads 4096, 4096, then 1808 bytes.
				int read = (int) Math.min(buffer.length, in.length() - in.getFilePointer());
				in.readFully(buffer, 0, read);
				byte[] chunk = new byte[1 + indexLen + read];
				chunk[0] = 0x01;
				for (int i = 0; i < indexLen; i++) {
					// Writes the index big-endian into bytes 1 to indexLen: index 258 with a
					// two-byte index gives chunk[1] = 0x01 and chunk[2] = 0x02.
					chunk[indexLen - i] = (byte) (index >> (8 * i));
				}
				System.arraycopy(buffer, 0, chunk, 1 + indexLen, read);
				// Each chunk is tagged with the reply's command id and type.
				channel.write(new EncodedPacket((short) getCommandId(), getAddress(), chunk).toByteBuffer());
				// Progress is posted after each chunk and capped at 99 whatever computePercent
				// returns.
				postProcess(listener, upload.getFilePath(), Math.min(99, BtpUtils.computePercent(index + 1, info.getChunkCount())));
			}
		} finally {
			// The file is closed even when a write fails.
			in.close();
		}
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	@Override
	public final void clear() {
		// Removes the command under the same id and type as the error path in execute.
		RequestManager.getInstance(context).removeCommand(getCommandId(), getAddress());
	}
}
