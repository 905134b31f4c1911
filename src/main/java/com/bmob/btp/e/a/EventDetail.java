/*
 * Describes one reported event, its source and its outcome, and flattens them into a single JSON
 * object for sending. toJSONObject copies the SourceInfo fields and the event fields under short
 * keys. encode turns that object's text into bytes. EventReport gathers several details into its
 * dr value by calling toJSONObject on each.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报的详细信息
 * 
 */
public final class EventDetail extends MessageEntity {

	private static final long serialVersionUID = 1L;

	private SourceInfo source;// 事件来源
	private String eventStartTime;// 事件开始时间
	private String eventEndTime;// 事件结束时间
	private int resultStatus;// 事务结果状态
	private String errorReason;// 错误原因
	private int retryTimes;// 重试次数
	private long eventDataSize;// 事务数据大小

	public final String getEventStartTime() {
		return eventStartTime;
	}

	public final String getEventEndTime() {
		return eventEndTime;
	}

	public final String getErrorReason() {
		return errorReason;
	}

	public final int getResultStatus() {
		return resultStatus;
	}

	public final int getRetryTimes() {
		return retryTimes;
	}

	public final long getEventDataSize() {
		return eventDataSize;
	}

	public final SourceInfo getSource() {
		return source;
	}

	public EventDetail(SourceInfo source, String eventStartTime,
			String eventEndTime, String errorReason, int resultStatus,
			int retryTimes, long eventDataSize) {
		this.source = source;
		this.eventEndTime = eventEndTime;
		this.errorReason = errorReason;
		this.retryTimes = retryTimes;
		this.resultStatus = resultStatus;
		this.eventStartTime = eventStartTime;
		this.eventEndTime = eventEndTime;
		this.eventDataSize = eventDataSize;
	}
	
	/**
	 * A JSONException stops the filling but still returns the object built so far; source must be
	 * non-null, as its getters are called directly.
	 */
	public final JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("ip", source.getIp());
			json.put("p", source.getPort());
			json.put("pt", source.getPlatformType());
			json.put("pv", source.getPlatformVersion());
			json.put("nt", source.getNetworkType());
			json.put("pos", source.getPosition());
			json.put("est", eventStartTime);
			json.put("eet", eventEndTime);
			// Under org.json a null errorReason leaves the er key out rather than writing null.
			json.put("er", errorReason);
			json.put("rs", resultStatus);
			json.put("rt", retryTimes);
			json.put("eds", eventDataSize);
		} catch (JSONException e) {

		}
		return json;
	}

	@Override
	public final byte[] encode() {
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(toJSONObject().toString());
	}

	@Override
	public final String toString() {
		// Only four fields appear here; source, resultStatus and eventDataSize are left out.
		String res = "er = " + errorReason + ",est = " + eventStartTime
				+ ",eet = " + eventEndTime + ",rt" + retryTimes;
		return res;
	}
}
