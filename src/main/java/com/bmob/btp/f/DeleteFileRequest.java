/*
 * Sends a file name as a GetBusiData command: buildPayload wraps it in a FileRequest, attaches
 * that object with setData, and frames it through buildBusiPacket with the number 8.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.FileRequest;

import java.nio.ByteBuffer;

public final class DeleteFileRequest extends BaseRequest {
    private String filename;

    public DeleteFileRequest(int serial, String filename, DeleteFileListener commandListener) {
        super(serial, CommandType.GetBusiData, commandListener);
        this.filename = filename;
    }

    @Override
    public final ByteBuffer buildPayload() {
        FileRequest request = new FileRequest(filename);
        setData(request);
        return buildBusiPacket(getSerial(), 8, request);
    }
}
