/*
 * Bundles an event's id, type, flag, file type and log type with its list of EventDetail entries,
 * and encodes them as one JSON message in bytes.
 */
package com.bmob.btp.e.a;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReport extends MessageEntity {

	private static final long serialVersionUID = 1L;

	private long eventId;// 事件ID
	private short eventType;// 事件类型
	private long eventFlag;// 事件标志
	private String fileType;// 文件类型

	private int logType;// 日志类型
	private List<EventDetail> eventDetails;// 详细的事件信息

	public EventReport(long eventId, short eventType, long eventFlag,
			String fileType, int logType,List<EventDetail> eventDetails) {
		this.eventId = eventId;
		this.eventType = eventType;
		this.eventFlag = eventFlag;
		this.fileType = fileType;
		this.logType = logType;
		this.eventDetails=eventDetails;
	}

	@Override
	public final byte[] encode() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("eid", eventId);
			json.put("et", eventType);
			json.put("ef", eventFlag);
			json.put("ft", fileType);
			json.put("lt", logType);
			JSONArray array=new JSONArray();
			//组装dr参数
			if (eventDetails!=null&&eventDetails.size()>0) {
				for (EventDetail eventDetail : eventDetails) {
					array.put(eventDetail.toJSONObject());
				}
			}
			// dr carries the detail array as a JSON string, not a nested array: two details give
			// [{...},{...}] as text, and a null or empty list gives [].
			json.put("dr", array.toString());
			return cn.bmob.v3.util.codec.ByteUtils.stringToBytes(json.toString());
		} catch (JSONException e) {

		}

		// Reached only when a put fails; the caller then gets the bytes of an empty string.
		return cn.bmob.v3.util.codec.ByteUtils.stringToBytes("");
	}

}
