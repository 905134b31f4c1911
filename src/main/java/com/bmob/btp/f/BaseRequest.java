/*
 * Holds the state every client request shares: serial, command type, listener, progress, the
 * entity last encoded and an attached packet. Subclasses override buildPayload to produce the
 * bytes to send, and the base version returns null. buildBusiPacket is the shared path for
 * business requests: it stores the entity as data, prefixes its encoding with a two-byte business
 * number and wraps the result in an EncodedPacket of type GetBusiData.
 */
package com.bmob.btp.f;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.btp.callback.IListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.Packet;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.a.MessageEntity;

import java.nio.ByteBuffer;

/**
 *
 * 客户端请求的基类
 *
 */
public class BaseRequest {

    private int serial;
    private CommandType type;
    // 客户端回调
    private IListener listener;

    private int progress;

    /**
     * Entity encoded for this request, set by the subclasses' buildPayload and by buildBusiPacket.
     */
    private Object data;

    public final Object getData() {
        return this.data;
    }

    public final BaseRequest setData(Object _data) {
        this.data = _data;
        return this;
    }

    private Packet packet;

    public final Packet getPacket() {
        return this.packet;
    }

    public final void setPacket(Packet _packet) {
        this.packet = _packet;
    }

    public final BaseRequest setProgress(int _progress) {
        this.progress = _progress;
        return this;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final IListener getListener() {
        return this.listener;
    }

    public final CommandType getType() {
        return this.type;
    }

    public final int getSerial() {
        return this.serial;
    }

    /**
     * Leaves serial 0, progress 0 and type and listener null.
     */
    public BaseRequest() {
    }

    public BaseRequest(int serial,CommandType type,IListener listener) {
        this.serial = serial;
        this.type = type;
        this.listener = listener;
        this.progress = 0;
    }

    /**
     * 构建请求包内容
     */
    public ByteBuffer buildPayload() {
        return null;
    }

    /**
     * 处理业务请求，在包体前加入两字节的业务号
     *
     * @param serial 请求序列号
     * @param businessCmd 业务号
     * @param body 具体的业务数据
     */
    public final ByteBuffer buildBusiPacket(int serial, int businessCmd, MessageEntity body) {
        setData(body);
        // 组装包体，和组包头
        byte[] data = body.encode();
        byte[] payload = new byte[2 + data.length];
        // 业务号
        byte[] headers = ByteUtils.intToBytes(businessCmd);
        payload[0] = headers[0];
        payload[1] = headers[1];
        // Body bytes are shifted two places past the header, so a 5-byte encoding gives a 7-byte
        // payload.
        for (int j = 0; j < data.length; j++) {
            payload[j + 2] = data[j];
        }
        // 构建请求包
        EncodedPacket pack = new EncodedPacket((short) serial,
                CommandType.GetBusiData, payload);
        return pack.toByteBuffer();
    }
}
