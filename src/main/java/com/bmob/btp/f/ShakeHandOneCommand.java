/*
 * Builds the first handshake packet. buildPayload gathers device and app details into a
 * FirstHandshake and DES-encrypts the encoded bytes with an 8-byte key derived from the serial and
 * command type. It then AES-encrypts that result with a key from ByteUtils.generateKey and wraps
 * it, together with that AES key, in a type 1 SecurePacket inside an EncodedPacket. New appId and
 * key values are fetched on each call, so two calls may give different bytes.
 */
package com.bmob.btp.f;

import android.content.Context;

import cn.bmob.v3.device.DeviceInfo;
import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.EncryptionType;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.b.CipherHelper;
import com.bmob.btp.e.b.SecurePacket;
import com.bmob.btp.e.a.FirstHandshake;
import com.bmob.utils.BtpUtils;

import java.nio.ByteBuffer;

public final class ShakeHandOneCommand extends BaseRequest {
    private Context context;

    public ShakeHandOneCommand(Context context, int serial, ShakeHandListener commandListener) {
        super(serial, CommandType.ShakeHands_One, commandListener);
        this.context = context;
    }

    @Override
    public final ByteBuffer buildPayload() {
        String id = DeviceInfo.getDeviceId(context);
        String appVersion = BtpUtils.getAppVersion(context);
        String iP = BtpUtils.getLocalIpAddress(true);
        String manufactorInfo = DeviceInfo.getManufacturerInfo(context);
        int isRoot = DeviceInfo.isRooted(context) ? 1 : 2;// 是否root,1是，2：非
        long appId = BtpUtils.generateRandomLong();
        FirstHandshake request = new FirstHandshake(appId, id, appVersion, iP, manufactorInfo,
                isRoot);
        byte[] payload = request.encode();
        short serial = (short) getSerial();
        byte cmd = (byte) CommandType.ShakeHands_One.getValue();
        byte transferFlag = 1;
        byte encryption = 1;
        // The serial is narrowed to a short and then widened back to an int, so 40000 becomes
        // -25536 before its bytes are taken.
        byte[] serialBytes = ByteUtils.intToBytes(serial);
        byte[] vector = new byte[8];
        vector[0] = serialBytes[0];
        vector[1] = serialBytes[1];
        vector[2] = cmd;
        vector[3] = transferFlag;
        // DES key layout: two serial bytes, the command byte, the flag 1, then four bytes of 1.
        for (int i = 0; i < 4; i++) {
            vector[i + 4] = encryption;
        }
        byte[] cipherText = CipherHelper.encrypt(payload, vector, EncryptionType.DES);
        byte[] key = ByteUtils.generateKey();
        byte[] encrypted = CipherHelper.encrypt(cipherText, key, EncryptionType.AES);
        // The AES key itself fills the packet's 16-byte slot, so it must be at least 16 bytes
        // long.
        SecurePacket securePacket = new SecurePacket(encrypted, key, (byte) 1);
        EncodedPacket encodedPacket = new EncodedPacket((short) getSerial(), CommandType.ShakeHands_One,
                securePacket.toBytes());
        return encodedPacket.toByteBuffer();
    }
}
