/*
 * Builds the Download command packet for one file name. buildPayload asks the local store how many
 * download records and what chunk size exist for that name, picks MODE_1 when records exist and
 * MODE_0 otherwise, encodes a DownloadHandshake and prefixes it with one zero byte before wrapping
 * it in an EncodedPacket.
 */
package com.bmob.btp.f;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.Modes;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.a.DownloadHandshake;
import com.bmob.db.LocalStore;

import java.nio.ByteBuffer;

/**
 * 请求 - 获取文件下载链接
 */
public final class DownloadRequest extends BaseRequest{

	private Context	context;
	private String fileName;
	public DownloadRequest(Context context,int serial,String fileName,DownloadListener listener) {
		super(serial,CommandType.Download,listener);
		this.context = context;
		this.fileName = fileName;
	}

	@Override
	public final ByteBuffer buildPayload() {
		int recordCount = LocalStore
				.getInstance(context).getDownloadRecordCount(fileName);
		byte type = Modes.MODE_0;
		// A count above zero selects MODE_1; zero or a negative count keeps MODE_0.
		if (recordCount > 0) {
			type = Modes.MODE_1;
		}
		int chunckSize = LocalStore
				.getInstance(context).getChunkSize(fileName);
		DownloadHandshake download = new DownloadHandshake(fileName,chunckSize);
		setData(download);
		download.setType(type);
		// 组装包体，和组包头
		byte[] body = download.encode();
		// The body is shifted by one so index 0 can hold the zero header byte; a 10-byte encoding
		// gives an 11-byte payload.
		byte[] bodys = new byte[1 + body.length];
		byte[] headers = { 0x0 };
		for (int i = 0; i < body.length; i++) {
			bodys[i + 1] = body[i];
		}
		for (int i = 0; i < headers.length; i++) {
			bodys[i] = headers[i];
		}
		//构建
		EncodedPacket pack = new EncodedPacket((short)getSerial(),
				CommandType.Download, bodys);
		return pack.toByteBuffer();
	}

}
