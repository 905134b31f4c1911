/*
 * Builds an Extra_Address_Tracker packet with no body and no listener; the serial is narrowed to a
 * short, so 32768 is sent as -32768.
 */
package com.bmob.btp.f;

import android.content.Context;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.EncodedPacket;

import java.nio.ByteBuffer;

public final class AddressTrackerCommand extends BaseRequest {
    public AddressTrackerCommand(Context context, int serial) {
        super(serial, CommandType.Extra_Address_Tracker, null);
    }

    @Override
    public final ByteBuffer buildPayload() {
        EncodedPacket encodedPacket = new EncodedPacket((short) getSerial(), CommandType.Extra_Address_Tracker, null);
        return encodedPacket.toByteBuffer();
    }
}
