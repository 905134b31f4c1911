/*
 * Sends push messages, either plain text or a JSONObject, through BmobApi using the context given
 * at construction. When a query has been set with setQuery, its where clause selects the target
 * installations. Otherwise the where clause is null and the message goes to every device in
 * _Installation.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.api.BmobApi;
import cn.bmob.v3.listener.PushListener;

import org.json.JSONObject;

/** 
 * 通过Bmob推送消息
 * 
 */
public class BmobPushManager<T> {
	
	/**
	 * Null until setQuery is called; while null, pushMessage falls back to pushMessageAll.
	 */
	private BmobQuery<T> query;
    private BmobApi pusher;
	private Context mContext = null;
	
	public BmobPushManager(Context context) {
		mContext=context;
		pusher = new BmobApi();
	}

	/**
	 * 依据查询条件发送消息文本
	 */
	public void pushMessage(String message) {
		pushMessage(message, null);
	}
	
	/**
	 * 依据查询条件发送消息文本
	 */
	public void pushMessage(String message,PushListener listener) {
		if (query != null) {
			// Only the query's where clause is passed on.
			pusher.pushMessage(mContext,message, query.getWhere(),listener);
		} else {
			pushMessageAll(message,listener);
		}
	}
	
	/**
	 * 依据查询条件发送消息JSONObject
	 */
	public void pushMessage(JSONObject json) {
		pushMessage(json, null);
	}
	
	/**
	 * 依据查询条件发送消息JSONObject，并获取结果 
	 */
	public void pushMessage(JSONObject json,PushListener listener) {
		if (query != null) {
			pusher.pushMessageWithData(mContext,json, query.getWhere(),listener);
		} else {
			pushMessageAll(json,listener);
		}
	}
	
	/**
	 * 发送一条消息给_Installation表中的所有设备
	 */
	public void pushMessageAll(String message) {
		pushMessageAll(message, null);
	}
	
	/**
	 * 发送一条消息JSONObject给_Installation表中的所有设备
	 */
	public void pushMessageAll(JSONObject json) {
		pushMessageAll(json, null);
	}
	
	/**
	 * 发送一条消息文本给_Installation表中的所有设备
	 * @param listener
	 */
	public void pushMessageAll(String message,PushListener listener) {
		// A null where clause sends the message without any filter.
		pusher.pushMessage(mContext,message, null,listener);
	}
	
	/**
	 * 发送一条消息JSONObject给_Installation表中的所有设备
	 */
	public void pushMessageAll(JSONObject json,PushListener listener) {
		pusher.pushMessageWithData(mContext,json, null,listener);
	}
	 
	
	/** 
	* 获取查询条件
	*/
	public BmobQuery<T> getQuery() {
		return query;
	}

	/**
	* 设置查询条件，指定多个Installation所对应实例
	*/
	public void setQuery(BmobQuery<T> query) {
		this.query = query;
	}
}
