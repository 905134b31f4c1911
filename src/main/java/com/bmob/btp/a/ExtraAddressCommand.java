/*
 * Parses a status-coded JSON array of event records received from the server. FLAG_0 records store
 * extra_ip and extra_port in LocalSettings; FLAG_1 records start a PingTask through the
 * TaskScheduler singleton. When no local IP is cached, a BusiDataRequest is sent first and the
 * task starts from its success callback. Failures are only logged and no listener is told.
 */
package com.bmob.btp.a;

import android.content.Context;

import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.e.Packet;
import com.bmob.btp.e.a.EventRecord;
import com.bmob.btp.h.Flags;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.ErrorCode;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.BusiDataRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.g.TaskScheduler;
import com.bmob.btp.g.PingTask;
import com.bmob.net.socket.Connection;
import com.bmob.utils.BmobLog;

import cn.bmob.v3.util.LocalSettings;
import cn.bmob.v3.util.codec.ByteUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * extra地址命令：保存收到的extra地址，或根据本机IP启动对应的任务
 */
public class ExtraAddressCommand extends BaseCommand {

	/**
	 * Packet from the last execute call; command id and address are read from it.
	 */
	private Packet request;
	@Override
	public final int getCommandId() {
		return request.getCommand();
	}
	@Override
	public final CommandType getAddress() {
		return request.getHeader();
	}
	@Override
	public final void execute(final Context context, final Connection channel, BaseRequest packet) {
		request = packet.getPacket();
		// A request without a packet is ignored.
		if(request != null){
			try {
				byte[] payload = request.getPayload();
				int codeLen = 2;
				byte[] lengthBuf = new byte[codeLen];
				for(int m = 0; m < codeLen; m++){
					lengthBuf[m] = payload[m];
				}
				int resp = 30000 + ByteUtils.bytesToInt(lengthBuf);
				ErrorCode code = ErrorCode.fromValue(resp);
				if(code==ErrorCode.Success){
					// Unlike the download packet, there is no type byte: the JSON starts right
					// after the 2-byte status.
					int jsonLen = payload.length - 2;
					byte[] jsonBuf = new byte[jsonLen];
					for(int m = 0; m < jsonLen; m++){
						jsonBuf[m] = payload[m+2];
					}
					String json = ByteUtils.bytesToString(jsonBuf);
					BmobLog.i("CommandExtraAddress接收到的json---->"+json);
					JSONArray jsonArray = new JSONArray(json);
					int size = jsonArray.length();
					// An empty array does nothing.
					if(size>0){
						for(int j=0;j<size;j++){
							JSONObject jo = jsonArray.getJSONObject(j);
							final EventRecord info = new EventRecord(jo);
							final LocalSettings sp = new LocalSettings(context);
							if(info.getEventType()==Flags.FLAG_0){
								String extra_ip = info.getIp();
								// The stored extra_port value comes from the record's getSecondIp.
								String extra_port = info.getSecondIp();
								sp.putValue("extra_ip", extra_ip);
								sp.putValue("extra_port", extra_port);
							}else if(info.getEventType()==Flags.FLAG_1){
								final TaskScheduler dispatcher = TaskScheduler.getInstance(context);
								String local_ip = sp.getValue("network_ip", "");
								// A missing network_ip returns the default empty string, which is
								// taken to mean the IP is not yet cached.
								if(local_ip.equals("")){
									//本机IP未缓存时先请求本机IP，收到后再启动任务
									RequestManager manager = RequestManager.getInstance(context);
									// On success it caches the IP and then starts the task;
									// onError does nothing, so no task is started.
									CommandListener ipListener = new CommandListener() {

										@Override
										public void onSuccess(Object arg0) {
											String local_ip = (String)arg0;
											sp.putValue("network_ip", local_ip);
											PingTask task = new PingTask(context,channel, info, local_ip);
											dispatcher.submit(task);
											// Each submitted task gets a new Thread running the
											// dispatcher.
											new Thread(dispatcher).start();
										}
										
										@Override
										public void onError(int arg0, String arg1) {
										}
									};
									// With a closed channel the IP request is neither registered
									// nor sent, so no task starts for this record.
									if(channel!=null&&channel.isOpen()){
										channel.write(manager.addCommand(
												new BusiDataRequest(RequestManager.nextSerial(), ipListener)).buildPayload());
									}
								}else{//如果已经缓存了本机IP则直接准备task
									PingTask task = new PingTask(context,channel, info, local_ip);
									dispatcher.submit(task);
									new Thread(dispatcher).start();
								}
							}
						}
					}
				}else{
					BmobLog.i("CommandExtraAddress-->状态码错误："+resp);
				}
			} catch (Exception e) {
				// A failing record stops processing of the records after it.
				BmobLog.i("CommandExtraAddress解析返回的数据出错："+e);
			} 
		}
	}
	@Override
	public final boolean isFinished() {
		// finished comes from BaseCommand and is never set in this class.
		return finished;
	}

	@Override
	public final void clear() {
		
	}

}
