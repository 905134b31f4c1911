/*
 * Sends collected event details as a business request: the constructor tags it GetBusiData, and
 * buildPayload copies id, type, flag and file type from the EventRecord, adds the item count and
 * list, and passes the resulting EventReport to buildBusiPacket with business number 2.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.EventDetail;
import com.bmob.btp.e.a.EventReport;
import com.bmob.btp.e.a.EventRecord;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 请求 - 事件上报,如ping或者tcp等的结果
 */
public final class EventReportRequest extends BaseRequest {

	private EventRecord config;
	private List<EventDetail> items;
	public EventReportRequest(int serial,EventRecord config,List<EventDetail> items,CommonListener listener) {
		super(serial,CommandType.GetBusiData,listener);
		this.config = config;
		this.items = items;
	}

	@Override
	public final ByteBuffer buildPayload() {
		EventReport report = new EventReport(config.getEventId(),
				config.getEventType(),
				config.getEventFlag(),
				config.getFileType(),
				items.size(),
				items);
		return buildBusiPacket(getSerial(),2,report);
	}
}
