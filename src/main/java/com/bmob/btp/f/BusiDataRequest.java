/*
 * Frames a GetBusiData packet whose body is ByteUtils's encoding of the int 0, tagged with this
 * command's serial narrowed to a short; CommonBusiDataCommand produces the same bytes and differs
 * only in its listener type.
 */
package com.bmob.btp.f;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.EncodedPacket;

import java.nio.ByteBuffer;

public final class BusiDataRequest extends BaseRequest {

    public BusiDataRequest(int serial, CommandListener commandListener) {
        super(serial, CommandType.GetBusiData, commandListener);
    }

    @Override
    public final ByteBuffer buildPayload() {
        int result = 0;
        byte[] dest = ByteUtils.intToBytes(result);
        EncodedPacket encodedPacket = new EncodedPacket((short) getSerial(), CommandType.GetBusiData, dest);
        return encodedPacket.toByteBuffer();
    }
}
