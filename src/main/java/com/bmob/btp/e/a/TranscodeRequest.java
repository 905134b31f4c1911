/*
 * Requests transcoding of a source file with audio and video settings, and encodes them as bytes
 * of a JSON object. Four numeric settings are optional on the wire. The file name, video size,
 * channel count and transcode status are always put.
 */
package com.bmob.btp.e.a;

import com.bmob.utils.BmobLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转码请求——》GetData4接口
 * 
 * 
 */
public final class TranscodeRequest extends MessageEntity {

	private static final long serialVersionUID = 1L;

	private String sourceFileName;// 要转码的源文件名字
	private int audioBitrate;// 音频码率
	private int audioSampleRate;// 音频采样率
	private String videoSize;// 视频尺寸
	private int videoBitrate;// 视频码率
	private int videoFps;// 视频帧率
	private int audioChannels;// 音频通道
	private int transcodeStatus;// 转码类型

	public TranscodeRequest(String sourceFileName, int audioBitrate,
			int audioSampleRate, String videoSize, int videoBitrate,
			int videoFps, int audioChannels, int transcodeStatus) {
		this.sourceFileName = sourceFileName;
		this.audioBitrate = audioBitrate;
		this.audioSampleRate = audioSampleRate;
		this.videoSize = videoSize;
		this.videoBitrate = videoBitrate;
		this.videoFps = videoFps;
		this.audioChannels = audioChannels;
		this.transcodeStatus = transcodeStatus;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("sfn", sourceFileName);
			json.put("vs", videoSize);
			// A zero audio bitrate, sample rate, video bitrate or frame rate is left out: with
			// audioBitrate 0 and videoBitrate 800 the JSON has vbr 800 but no abr key.
			if (audioBitrate!=0) {
				json.put("abr", audioBitrate);
			}
			if (audioSampleRate!=0) {
				json.put("asmp", audioSampleRate);
			}
			if (videoBitrate!=0) {
				json.put("vbr", videoBitrate);
			}
			if (videoFps!=0) {
				json.put("vfps", videoFps);
			}
			// ac and tst are sent even when 0.
			json.put("ac", audioChannels);
			json.put("tst", transcodeStatus);
			
			BmobLog.i("GetData4请求发送的json:" + json.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}
}
