package com.bmob.btp.f;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.h.BusiCmd;
import com.bmob.btp.e.a.EventDetail;
import com.bmob.btp.e.a.EventReport;
import com.bmob.btp.packet.body.LocalConfig;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 请求 - 事件上报,如ping或者tcp等的结果
 */
public final class EventReportRequest extends BaseRequest {

	private LocalConfig config;
	private List<EventDetail> items;
	public EventReportRequest(int serial,LocalConfig config,List<EventDetail> items,CommonListener listener) {
		super(serial,BusiCmd.GetBusiData,listener);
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
		return encodeRequest(getSerial(),2,report);
	}
}
