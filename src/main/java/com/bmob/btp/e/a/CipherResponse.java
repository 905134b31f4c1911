/*
 * Holds a server reply parsed from JSON and turns its Base64 ciphertext into text. The JSON
 * constructor stores the result code and ciphertext. decrypt then rebuilds a 16-byte AES key from
 * the request serial and command type and fills plainText, which getPlainText returns. decrypt
 * must run before getPlainText, or getPlainText yields null.
 */
package com.bmob.btp.e.a;

import android.util.Base64;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.EncryptionType;
import com.bmob.btp.e.b.CipherHelper;
import com.bmob.utils.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class CipherResponse {
    private String cipherText;//密文

    private String plainText;//明文

    private byte resultCode;

    public CipherResponse() {
    }

    public CipherResponse(JSONObject json) throws JSONException {
        // The int is narrowed to a byte, so only its low eight bits survive; 300 becomes 44.
        resultCode = (byte) json.getInt("rc");
        cipherText = json.getString("ru");

        json.getString("au");
        json.getInt("aut");

    }

    public final byte getResultCode() {
        return resultCode;
    }

    public final String getPlainText() {
        return plainText;
    }

    /**
     * Needs cipherText from the JSON constructor; after the no-argument constructor it is null and
     * getBytes throws NullPointerException.
     */
    public final CipherResponse decrypt(int serial, CommandType type) {
        byte[] src = Base64.decode(cipherText.getBytes(Charsets.UTF_8), Base64.DEFAULT);
        // 由序号和命令类型生成解密密钥
        final byte[] vector = new byte[16];
        byte[] serial2byte = ByteUtils.intToBytes(serial);
        vector[0] = serial2byte[0];
        vector[1] = serial2byte[1];
        vector[2] = (byte) type.getValue();
        // Worked key for command value 3: bytes 0-1 are the first two bytes ByteUtils gives for
        // the serial, byte 2 is 3, bytes 3-11 are 1 to 9 and bytes 12-15 are 0 to 3.
        for (int i = 3; i < 12; i++) {
            vector[i] = (byte) (i - 2);
        }
        for (int i = 12; i < 16; i++) {
            vector[i] = (byte) (i - 12);
        }
        byte[] decrypt = CipherHelper.decrypt(src, vector, EncryptionType.AES);
        plainText = ByteUtils.bytesToString(decrypt);
        return this;
    }

}
