/*
 * Builds the UpLoad command packet for a local file. buildPayload takes the file size and the type
 * code from the extension, reuses the upload name stored for the path or else makes a random name
 * with the registered extension, then encodes an upload entity and prefixes it with one zero byte
 * inside an EncodedPacket.
 */
package com.bmob.btp.f;

import android.content.Context;

import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.FileTypes;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.a.MessageEntity;
import com.bmob.db.LocalStore;
import com.bmob.utils.BmobLog;
import com.bmob.utils.BtpUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 请求 - 申请上传文件
 */
public final class UploadRequest extends BaseRequest {

	private Context context;
	private String filePath;
	public UploadRequest(Context context, int serial, String filePath,UploadListener listener) {
		super(serial,CommandType.UpLoad,listener);
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	public final ByteBuffer buildPayload() {
		File file = new File(filePath);
		
		// File.length() returns 0 for a missing file, so a bad path still builds a packet with
		// size 0.
		long size = file.length();
        // A missing or unregistered extension gives type 0; photo.PNG gives 2.
        int type = FileTypes.getFileType(filePath)==null?0:FileTypes.getFileType(filePath).typeCode;
        String resultName = LocalStore.getInstance(context).getUploadFileName(filePath);
		// A new name is generated only when the store holds none for this path; otherwise the
		// stored name is sent again.
		if(resultName == null){
			// 生成唯一文件名
			String uuid = BtpUtils.generateUuidString();
			// 文件后缀
			String suffix = FileTypes.getExtension(type);
			// Type 0 gives an empty suffix, so the name is the bare UUID; an unregistered nonzero
			// code gives null and lands here too, while type 2 gives uuid.png.
			if( suffix == null || suffix.equals("")){
				// 此类型不支持
				resultName = uuid;
			}else{
				resultName = uuid + "." + suffix;	
			}
			
		}
		BmobLog.i("RequestUpload -->"+"fileSize = "+size+",fileType = "+type+",fileName = "+resultName);
        MessageEntity upfile = new com.bmob.btp.e.a.UploadRequest(resultName, size, type, filePath);
        setData(upfile);
        // 组装包体，和组包头
        byte[] body = upfile.encode();
        // Index 0 holds the single zero header byte, and the encoded entity follows from index 1.
        byte[] bodys = new byte[1 + body.length];
        byte[] headers = {0x0};
        for (int i = 0; i < body.length; i++) {
            bodys[i + 1] = body[i];
        }
        for (int i = 0; i < headers.length; i++) {
            bodys[i] = headers[i];
        }
        EncodedPacket pack = new EncodedPacket((short) getSerial(), CommandType.UpLoad, bodys);
        return pack.toByteBuffer();
	}

}
