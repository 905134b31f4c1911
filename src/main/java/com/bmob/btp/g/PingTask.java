/*
 * Runs repeated single pings to an external IP and reports the results. Each pass executes one
 * ping command, builds an EventDetail from the returned map and saves it under the task's creation
 * time, then decrements and saves the remaining count, sets status 1 once it hits zero and sleeps
 * for the event flag in milliseconds. When more than reportTime seconds have passed since the last
 * report and the connection is open, the stored details are marked and sent through
 * RequestManager; on success they are cleared, and the task row is deleted once the count is zero.
 */
package com.bmob.btp.g;

import android.content.Context;

import cn.bmob.v3.util.LocalSettings;
import cn.bmob.v3.util.common.CommonUtils;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.e.a.EventDetail;
import com.bmob.btp.e.a.EventRecord;
import com.bmob.btp.e.a.SourceInfo;
import com.bmob.btp.f.RequestManager;
import com.bmob.db.LocalStore;
import com.bmob.net.socket.Connection;
import com.bmob.utils.BmobLog;
import com.bmob.utils.BtpUtils;

import java.util.List;
import java.util.Map;

/**
 * 任务 - ICMP(ping)
 */
public final class PingTask extends BaseTask{
	
	private Connection connection;
	private boolean cancelled = false;
	/**
	 * Set only by the catch in run, after which any later run returns at once.
	 */
	private boolean failed = false;
    
    private long startTime ;
    private long endTime;

    /**
     * 外网IP
     */
    private String ipAddress;
    /**
     * Ping次数
     */
    int count;
    /**
     * Fresh task: the ping count is computed from the event flag and file type.
     */
    public PingTask(Context context,Connection connection,EventRecord config,String ipAddress) {
    	super(context,config);
    	this.connection = connection;
    	count = BtpUtils.computeRepeatCount(config.getEventFlag(), config.getFileType());
    	this.ipAddress = ipAddress;
	}
    /**
     * Restored task: the remaining count comes from the caller and the IP from the network_ip
     * setting, which defaults to an empty string that makes run return before pinging.
     */
    public PingTask(Context context,long createTime,int attempt,int count,EventRecord config) {
    	super(context,createTime,attempt,config);
    	this.count = count;
    	this.ipAddress = new LocalSettings(this.context).getValue("network_ip", "");
    	
	}
    
    
    @Override
    public void run() {
    	super.run();
        try {
        	if(failed || this.ipAddress.equals("")){
                BmobLog.i("PingTask-->外网ip为空");
        		return ;
        	}
        	startTime = System.currentTimeMillis();
        	while(count>0){
            	String eventStartTime = BtpUtils.formatTimestamp(System.currentTimeMillis());
    			String cmd = "ping -c 1 " + ipAddress;
    			// 执行命令
    			Map<String,String> map = CommonUtils.execCommand(new String[]{cmd});
    			SourceInfo source = BtpUtils.buildRequestInfo(context, ipAddress);
    			String msg = map.get("msg");
    			// A missing key or non-numeric text makes these parses throw, which ends the whole
    			// loop through the catch and sets failed.
    			int status = Integer.parseInt(map.get("status"));
    			long dataSize =Long.parseLong(map.get("datasize"));
    			int respTime =Integer.parseInt(map.get("responsetime"));
    			String date = BtpUtils.getCurrentTimeString();
    			EventDetail detail = new EventDetail(
    					source,
    					eventStartTime,
    					date,
    					msg,
    					status,
    					respTime,
    					dataSize);
    			//先存入本地
    			LocalStore.getInstance(context).saveEventDetail(getCreateTime(), detail);
    			count --;
    			LocalStore.getInstance(context).updateTaskCount(getCreateTime(), count);
    			if(count==0){//最后一次
    				LocalStore.getInstance(context).updateTaskStatus(getCreateTime(), 1);
    			}
    			
    			//休眠一段时间
    			try {
					// The sleep also follows the last ping, so a report window can still close
					// after it; an interrupt is only printed and the loop goes on.
					Thread.sleep(config.getEventFlag());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			endTime = System.currentTimeMillis();
    			//如果超过了配置文件设定的上报频率,则触发上报动作,重置startTime,并清空本地缓存的部分日志
    			if(endTime-startTime>config.getReportTime() * 1000L){
    				// With no open connection nothing is sent, yet startTime is still reset below,
    				// so the stored details wait for a later window.
    				if(connection!=null && connection.isOpen()){
    					List<EventDetail> items = LocalStore.getInstance(context).getEventDetails(getCreateTime());
    					// Details are marked before sending but cleared only in onSuccess; onError
    					// leaves them stored.
    					LocalStore.getInstance(context).markEventsReported(getCreateTime(), items);
    					RequestManager.getInstance(context).sendReport(connection,
    							config,
    							items,
    							new CommonListener() {
    								@Override
    								public void onSuccess() {
    									//清理日志
    									if (count == 0) {
    										LocalStore.getInstance(context).deleteTask(getCreateTime());
    									}
    									LocalStore.getInstance(context).clearEventDetails(getCreateTime());
    								}
    								@Override
    								public void onError(int statuscode, String errormsg) {
    								}
    							});
    				}
    				startTime = endTime;
    				endTime = 0L;
    			}
        	}
        	
    	}catch (Exception e) {
    		failed = true;
    		BmobLog.i("PingTask--->执行异常:" + e.getMessage());
		}
    	

	}

}
