/*
 * Base for locally queued tasks run by TaskScheduler; it keeps the context, the EventRecord
 * config, a creation time and an attempt count. The first constructor restores a stored task with
 * its saved values, the second stamps the current time with zero attempts, and run does nothing
 * until a subclass overrides it.
 */
package com.bmob.btp.g;

import android.content.Context;

import com.bmob.btp.e.a.EventRecord;
import com.bmob.utils.BtpUtils;

/**
 * 本地任务队列基类
 */
public class BaseTask implements Runnable{
	
	Context context;
	
	/**
	 * 任务创建时间
	 */
	private long createTime;
	/**
	 * 该任务被执行的次数
	 */
	private int attempt;
	
    EventRecord config;
    
	public BaseTask(Context context,long createTime,int attempt,EventRecord config) {
		this.context = context;
		this.createTime = createTime;
		this.attempt = attempt;
		this.config = config;
	}
	public BaseTask(Context context,EventRecord config) {
		this.context = context;
		createTime = System.currentTimeMillis();
		attempt = 0;
		this.config = config;
	}
	
	/**
	 * Delay is the config's file type parsed as a duration by BtpUtils.
	 */
	public final long getDelay(){
		return BtpUtils.parseDurationMillis(config.getFileType());
	}
	
	public final EventRecord getConfig() {
		return config;
	}
	
	public final int getAttempt(){
		return attempt;
	}
	
	public final long getCreateTime(){
		return createTime;
	}
	
	@Override
	public void run() {
	}
}
