/*
 * Sends a file name as a GetBusiData command: buildPayload wraps it in a LogReceiptRequest and
 * frames it through the inherited buildBusiPacket with this command's serial and the number 7.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.LogReceiptRequest;

import java.nio.ByteBuffer;

public final class AccessUrlCommand extends BaseRequest {
    private String filename;

    public AccessUrlCommand(int serial, String filename, GetAccessUrlListener commandListener) {
        super(serial, CommandType.GetBusiData, commandListener);
        this.filename = filename;
    }

    @Override
    public final ByteBuffer buildPayload() {
        LogReceiptRequest request = new LogReceiptRequest(filename);
        return buildBusiPacket(getSerial(), 7, request);
    }
}
