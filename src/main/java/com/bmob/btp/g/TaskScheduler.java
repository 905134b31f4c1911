/*
 * Runs tasks on a fixed pool of two threads through a lazily created singleton. submit saves a new
 * task to the local store and starts it; run reloads stored tasks through BtpUtils.getTasks,
 * queues each on the pool and empties the pending list, so at most two tasks execute at once and
 * the rest wait in the executor's queue.
 */
package com.bmob.btp.g;

import android.content.Context;

import com.bmob.db.LocalStore;
import com.bmob.utils.BtpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地任务调度 
 */
public final class TaskScheduler implements Runnable{
	
	private final List<BaseTask> pendingTasks = new ArrayList<BaseTask>();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    
    //单例
    private static volatile TaskScheduler instance;
	private static Object lock = new Object();
	/**
	 * The context is assigned only inside the first null check, so later calls with another
	 * context keep the one given at creation.
	 */
	public static TaskScheduler getInstance(Context context){
		if(instance ==null){
			synchronized (lock) {
				if(instance ==null){
					instance = new TaskScheduler();
				}
				instance.context = context;
			}
		}
		return instance;
	}
	
	private Context context;
	
	public final void submit(BaseTask task){
		// Saving and executing happen under the pendingTasks lock, so concurrent submits persist
		// and start one at a time.
		synchronized (pendingTasks) {
			//数据库
			LocalStore.getInstance(context).saveTask(task);
			executor.execute(task);
		}
	}

	@Override
	public final void run() {
		List<BaseTask> tasks = BtpUtils.getTasks(context, false);
		pendingTasks.addAll(tasks);
        for(int i = 0;i<pendingTasks.size();i++){
        	BaseTask task = pendingTasks.get(i);
        	executor.execute(task);
        }
        pendingTasks.clear();
	}

}
