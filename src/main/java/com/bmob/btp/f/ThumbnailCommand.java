/*
 * Sends a file name and an index as a GetBusiData command: buildPayload wraps both in a
 * ThumbnailRequest and frames it through buildBusiPacket with the number 1, using this command's
 * serial.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.ThumbnailRequest;

import java.nio.ByteBuffer;

public final class ThumbnailCommand extends BaseRequest {
    private String fileName;

    private int thumbnailIndex;

    public ThumbnailCommand(int serial, String fileName, int thumbnailIndex, ThumbnailListener commandListener) {
        super(serial, CommandType.GetBusiData, commandListener);
        this.fileName = fileName;
        this.thumbnailIndex = thumbnailIndex;
    }

    @Override
    public final ByteBuffer buildPayload() {
        ThumbnailRequest request = new ThumbnailRequest(fileName, thumbnailIndex);
        return buildBusiPacket(getSerial(), 1, request);
    }
}
