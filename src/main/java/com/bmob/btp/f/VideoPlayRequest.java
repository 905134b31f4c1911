/*
 * Sends a file name as a GetBusiData command: buildPayload wraps it with the fixed value 2 in a
 * TransferLogRequest and frames it through buildBusiPacket with the number 5.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.TransferLogRequest;

import java.nio.ByteBuffer;

public final class VideoPlayRequest extends BaseRequest {
    private String fileName;

    public VideoPlayRequest(int serial, String fileName, VideoPlayListener commandListener) {
        super(serial, CommandType.GetBusiData, commandListener);
        this.fileName = fileName;
    }

    @Override
    public final ByteBuffer buildPayload() {
        TransferLogRequest request = new TransferLogRequest(fileName, 2);
        return buildBusiPacket(getSerial(), 5, request);
    }
}
