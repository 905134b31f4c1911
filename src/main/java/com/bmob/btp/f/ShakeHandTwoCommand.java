/*
 * Builds the second handshake packet from the token in the HandshakeResult of the first stage.
 * buildPayload encodes a SecondHandshake with the fixed client strings "1" and "0". It
 * DES-encrypts that with an 8-byte key built from the serial, the command type and the first four
 * bytes of a key from ByteUtils.generateKey. It then AES-encrypts the result with the same
 * generated key and frames it, with that key, as a type 1 SecurePacket.
 */
package com.bmob.btp.f;

import android.content.Context;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.EncryptionType;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.b.CipherHelper;
import com.bmob.btp.e.b.SecurePacket;
import com.bmob.btp.e.a.SecondHandshake;
import com.bmob.btp.e.a.HandshakeResult;
import com.bmob.utils.BtpUtils;

import java.nio.ByteBuffer;

public final class ShakeHandTwoCommand extends BaseRequest {
    private Context context;

    private HandshakeResult params;

    public ShakeHandTwoCommand(Context context, int serial, HandshakeResult params,
                               ShakeHandListener commandListener) {
        super(serial, CommandType.ShakeHands_Two, commandListener);
        this.context = context;
        this.params = params;
    }

    @Override
    public final ByteBuffer buildPayload() {
        String appVersion = BtpUtils.getAppVersion(context);
        String iP = BtpUtils.getLocalIpAddress(true);
        // params must be set, or this throws NullPointerException.
        String token = params.getToken();
        String clientType = "1";
        String clientRelease = "0";
        SecondHandshake request = new SecondHandshake(token, clientType, clientRelease, iP, appVersion);
        byte[] payload = request.encode();
        short serial = (short) getSerial();
        byte cmd = (byte) CommandType.ShakeHands_Two.getValue();
        byte transferFlag = 1;
        byte[] secretKey = ByteUtils.generateKey();
        byte[] serialBytes = ByteUtils.intToBytes(serial);
        byte[] vector = new byte[8];
        vector[0] = serialBytes[0];
        vector[1] = serialBytes[1];
        vector[2] = cmd;
        vector[3] = transferFlag;
        // Unlike the first handshake, the last four DES key bytes come from secretKey, so the key
        // must be at least four bytes long, and at least 16 for the packet slot.
        for (int i = 0; i < 4; i++) {
            vector[i + 4] = secretKey[i];
        }
        byte[] cipherText = CipherHelper.encrypt(payload, vector, EncryptionType.DES);
        byte[] encrypted = CipherHelper.encrypt(cipherText, secretKey, EncryptionType.AES);
        SecurePacket securePacket = new SecurePacket(encrypted, secretKey, (byte) 1);
        EncodedPacket encodedPacket = new EncodedPacket((short) getSerial(), CommandType.ShakeHands_Two,
                securePacket.toBytes());
        return encodedPacket.toByteBuffer();
    }

}
