/*
 * Parses one slice entry of an upload plan from the JSON keys "r", "p" and "tfn"; a missing key
 * makes the constructor throw JSONException, and both numbers keep only their low eight bits.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class SliceInfo {
    private byte resultCode;//结果码

    private byte part;//分p

    private String tempFileName;//临时文件名

    public SliceInfo() {
    }

    public SliceInfo(JSONObject json) throws JSONException {
        resultCode = (byte) json.getInt("r");
        part = (byte) json.getInt("p");
        tempFileName = json.getString("tfn");
    }

    public final byte getResultCode() {
        return resultCode;
    }

    public final byte getPart() {
        return part;
    }

    public final String getTempFileName() {
        return tempFileName;
    }

}
