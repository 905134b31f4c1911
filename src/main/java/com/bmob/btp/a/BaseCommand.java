/*
 * Base for handlers of file-socket replies: a subclass names the command id and type it answers,
 * processes the reply in execute and reports completion through isFinished, as UploadCommand does
 * with the shared finished flag. The static helpers post every callback to the main looper through
 * a new Handler each time, so listeners run on the UI thread in posting order.
 */
package com.bmob.btp.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.IListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.f.BaseRequest;
import com.bmob.net.socket.Connection;

/**
 * 处理服务器应答的命令；回调都投递到主线程
 */
public abstract class BaseCommand {

	protected boolean finished;

	/** 应答包的命令字（即请求的序号） */
	public abstract int getCommandId();

	/** 应答包的描述字（即请求的类型） */
	public abstract CommandType getAddress();

	public abstract void execute(Context context, Connection channel, BaseRequest request);

	public abstract boolean isFinished();

	/** isFinished 之后由 SocketResponseHandler 调用 */
	public abstract void clear();

	public static void postResponse(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void postError(final IListener listener, final int code, final String msg) {
		// A null listener is skipped, so an error with no listener is dropped.
		if (listener != null) {
			postResponse(new Runnable() {
				@Override
				public void run() {
					listener.onError(code, msg);
				}
			});
		}
	}

	public static void postProcess(final IListener listener, final String path, final int percent) {
		postResponse(new Runnable() {
			@Override
			public void run() {
				// Only download and upload listeners get progress: downloads also receive the
				// path, uploads only the percent, and any other listener type gets nothing.
				if (listener instanceof DownloadListener) {
					((DownloadListener) listener).onProgress(path, percent);
				} else if (listener instanceof UploadListener) {
					((UploadListener) listener).onProgress(percent);
				}
			}
		});
	}
}
