/*
 * Handles the handshake response from the server. On a success code it requests the address and
 * task temp-table data, calls the listener's onTwoHands, and resends reports for tasks stored from
 * an interrupted transfer, deleting each task once its report succeeds. Error codes and parse
 * failures are passed to onTwoHands with a message. isFinished always returns true, and clear
 * removes the command from RequestManager.
 */
package com.bmob.btp.a;

import android.content.Context;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.e.Packet;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.ErrorCode;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.f.RequestState;
import com.bmob.btp.g.BaseTask;
import com.bmob.db.LocalStore;
import com.bmob.net.socket.Connection;
import com.bmob.utils.BmobLog;
import com.bmob.utils.BtpUtils;

import cn.bmob.v3.util.codec.ByteUtils;

import java.util.List;

/** 
 * 握手命令：握手成功后请求地址和任务的临时表数据，并继续执行上一次传输中断的任务
 */
public class HandShakeCommand extends BaseCommand {

	/**
	 * Kept so that clear can reach RequestManager after execute.
	 */
	private Context context;
	private ShakeHandListener listener;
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
	public final void execute(Context context, Connection channel, BaseRequest packet) {
		this.context = context;
		request = packet.getPacket();
		listener = (ShakeHandListener)packet.getListener();
		try {
			byte[] payload = request.getPayload();
			byte[] lengthBuff = new byte[2];
			for(int i = 0; i < 2; i++){
				lengthBuff[i] = payload[i];
			}
			int resp = 30000 + ByteUtils.bytesToInt(lengthBuff);
			BmobLog.i("command:Two hand返回码= "+resp);
			ErrorCode result = ErrorCode.fromValue(resp);
			//如果收到三次握手返回的success，则通知上一次传输中断的任务去继续执行，无论此时断网是否重联上
			if(result == ErrorCode.Success){
				//请求地址临时表数据
				BaseRequest addressTracker = RequestManager.getInstance(context).createAddressTracker();
				//请求任务临时表数据
				BaseRequest busiData = RequestManager.getInstance(context).createCommonBusiData(null);
				// Both requests are written only on an open channel; otherwise both are marked
				// ERROR.
				if(channel!=null&&channel.isOpen()){
					channel.write(addressTracker.buildPayload());
					channel.write(busiData.buildPayload());
				}else{
					addressTracker.setProgress(RequestState.ERROR);
					busiData.setProgress(RequestState.ERROR);
				}
				// The listener may be null and is then skipped.
				if(listener!=null)
					listener.onTwoHands(channel,resp,"success");
				// Pending tasks are replayed even if the two requests above could not be sent.
				executeTasks(context, channel);
			}else{
				BmobLog.i("command:Two hand返回错误："+resp);
				if(listener!=null)
					listener.onTwoHands(channel,resp,ErrorCode.messageOf(result));
			}
		} catch (Exception e) {
			BmobLog.i("command:Two hand："+e);
			if(listener!=null)
				listener.onTwoHands(channel,ErrorCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),e.getMessage());
		}
	}
	
	/**
	 * 开始执行上一次传输中断的任务
	 */
	private void executeTasks(final Context context,final Connection channel){
		final List<BaseTask> taskList = BtpUtils.getTasks(context,true);
		int task_size = taskList.size();
		if(task_size>0){
			for(int i=0;i<task_size;i++){
				final BaseTask task = taskList.get(i);
				List remoteAddrs = LocalStore.getInstance(context).getEventDetails(task.getCreateTime());
				// Events are marked reported before the report is sent, so they stay marked even
				// if it fails.
				LocalStore.getInstance(context).markEventsReported(task.getCreateTime(), remoteAddrs);
				RequestManager.getInstance(context).sendReport(channel, task.getConfig(),remoteAddrs,new CommonListener() {
					@Override
					public void onSuccess() {
						// Task and event details are deleted only on success; onError keeps them
						// for a later handshake.
						LocalStore.getInstance(context).deleteTask(task.getCreateTime());
						LocalStore.getInstance(context).clearEventDetails(task.getCreateTime());
					}
					@Override
					public void onError(int arg0, String arg1) {
					}
				});		
			}
		}
	}
	
	@Override
	public final boolean isFinished() {
		return true;
	}
	@Override
	public final void clear() {
		// Uses the context set in execute; calling clear before execute fails on the null context.
		RequestManager.getInstance(context).removeCommand(getCommandId(), getAddress());
	}

}
