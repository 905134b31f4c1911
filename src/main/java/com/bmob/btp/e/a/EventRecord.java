/*
 * Holds one event record, either built locally from event data, flag, file type and report time,
 * or parsed from a JSON object. The local constructor leaves ip, secondIp, eventType and eventId
 * at their defaults.
 */
package com.bmob.btp.e.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventRecord {
	private String ip;
	private String secondIp;
	private short eventType;
	private String eventData;
	private long eventFlag;
	private String fileType;// 文件类型
	private long reportTime;// 用户上报时间戳
	private long eventId;

	public final String getIp() {
		return ip;
	}

	public final String getSecondIp() {
		return secondIp;
	}

	public final short getEventType() {
		return eventType;
	}

	public final String getEventData() {
		return eventData;
	}

	public final long getEventFlag() {
		return eventFlag;
	}

	public final String getFileType() {
		return fileType;
	}

	public final long getReportTime() {
		return reportTime;
	}

	public EventRecord(String eventData, long eventFlag, String fileType,
			long reportTime) {
		this.eventData = eventData;
		this.eventFlag = eventFlag;
		this.fileType = fileType;
		this.reportTime = reportTime;
	}

	/**
	 * eid is optional and stays 0 when absent; ip, et, ed, ef, ft and rt are required, and a
	 * missing one throws JSONException.
	 */
	public EventRecord(JSONObject json) throws JSONException {
		eventId = 0;
		if (json.has("eid")) {
			eventId = json.getLong("eid");
		}
		ip = json.getString("ip");
		secondIp = json.getString("ip");
		// et is read as an int and cut to a short, so values outside the short range wrap.
		eventType = (short) json.getInt("et");
		eventData = json.getString("ed");
		eventFlag = json.getLong("ef");
		fileType = json.getString("ft");
		reportTime = json.getLong("rt");
	}

	public final long getEventId() {
		return eventId;
	}
}
