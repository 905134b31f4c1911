/*
 * Requests a page of a file's data for download or playback, and encodes the request as bytes of a
 * JSON object with short keys.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求下载到传输的页面数据----》GetData6
 * 
 * 
 */
public final class PageDataRequest extends MessageEntity {
	private static final long serialVersionUID = 1L;

	private String fileName;// 文件名字
	private int pageNum;// 页号（默认为 1）
	private boolean toggle;// 切换码速（默认 false）
	private String netType;// 网络类型
	private int direction;// 快进快退标志
	private int bitrate;// 切换到的码率
	private int subBitrate;// 切换到的子码率
	private int playType;// 播放类型
	private int serialNumber;// 序号
	private int deviceNumber;// 请求用户操作器件编号
	private boolean repeat;// 是否是立即重播
	private boolean enablePlay;// 是否是边下载边播放

	public PageDataRequest(String fileName, int pageNum, boolean toggle,
			String netType, int direction, int bitrate, int subBitrate,
			int playType, int serialNumber, int deviceNumber, boolean repeat,
			boolean enablePlay) {
		// Only fileName, netType, playType, serialNumber, deviceNumber and enablePlay come from
		// the arguments. pageNum is always 1, toggle and repeat are always false, and direction,
		// bitrate and subBitrate are always 0, whatever values are passed.
		this.fileName = fileName;
		this.pageNum = 1;
		this.toggle = false;
		this.netType = netType;
		this.direction = 0;
		this.bitrate = 0;
		this.subBitrate = 0;
		this.playType = playType;
		this.serialNumber = serialNumber;
		this.deviceNumber = deviceNumber;
		this.repeat = false;
		this.enablePlay = enablePlay;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("fn", fileName);
			json.put("pn", pageNum);
			// Booleans go out as JSON true or false, so to, rp and ep carry no 0 or 1 form.
			json.put("to", toggle);
			json.put("nt", netType);
			json.put("dr", direction);
			json.put("bt", bitrate);
			json.put("sbt", subBitrate);
			json.put("pt", playType);
			json.put("sn", serialNumber);
			json.put("dn", deviceNumber);
			json.put("rp", repeat);
			json.put("ep", enablePlay);
			BmobLog.i("GetData6请求发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		// A failed put leaves the caller with the bytes of an empty string.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
