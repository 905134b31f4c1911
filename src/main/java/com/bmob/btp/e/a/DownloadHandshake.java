/*
 * Describes a file to fetch and serializes it for sending. encode writes the file name under "fn"
 * and the buffer size under "bz" into a JSON object, logs the text and returns its bytes.
 * RequestManager.findDownload matches pending downloads on getFileName.
 */
package com.bmob.btp.e.a;

import cn.bmob.v3.util.codec.ByteUtils;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadHandshake extends MessageEntity {
    private static final long serialVersionUID = 1L;
    private String fileName;
    private int bufferSize;

    /**
     * Stored and read only through its accessors; encode leaves it out.
     */
    private int type;

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getFileName() {
        return fileName;
    }

    public DownloadHandshake(String fileName, int bufferSize) {
        super();
        this.fileName = fileName;
        this.bufferSize = bufferSize;
    }

    @Override
    public final byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("fn", fileName);
            json.put("bz", bufferSize);
            BmobLog.i("下载文件握手发送的json:" + json.toString());
            return ByteUtils.stringToBytes(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return ByteUtils.stringToBytes("");
        }
    }

}
