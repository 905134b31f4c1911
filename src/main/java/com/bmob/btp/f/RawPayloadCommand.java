/*
 * Frames a caller-built PageDataRequest through buildBusiPacket with the number 6; the object is
 * held by reference, so changes made to it before buildPayload runs are sent.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.PageDataRequest;

import java.nio.ByteBuffer;

public final class RawPayloadCommand extends BaseRequest {
    private PageDataRequest payload;

    public RawPayloadCommand(int serial, PageDataRequest payload, CommonListener commandListener) {
        super(serial, CommandType.GetBusiData, commandListener);
        this.payload = payload;
    }

    @Override
    public final ByteBuffer buildPayload() {
        return buildBusiPacket(getSerial(), 6, payload);
    }
}
