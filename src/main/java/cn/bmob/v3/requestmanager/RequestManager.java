/*
 * Sends each ApiRequest as an HTTP POST on a shared two-thread pool and turns the JSON reply into
 * XListener callbacks on the main looper. sendRequest posts onStart first, then runs post on a
 * worker thread. The reply's result.code and result.message decide the outcome, and only code 200
 * counts as success. Any exception while posting or parsing, including a missing result member,
 * becomes NETWORK_ERROR with the exception's message. Success or failure is followed by onFinish
 * in the same main-thread task.
 */
package cn.bmob.v3.requestmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.core.request.ApiRequest;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.util.codec.ByteUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 传输：把 ApiRequest 的参数以 POST 发往其 url，
 * 应答 {"result":{"code":200,"message":".."},"data":..} 在主线程回调 XListener
 */
public final class RequestManager {

	/** 网络不可用或应答无法解析 */
	public static final int NETWORK_ERROR = 9016;

	/**
	 * Created lazily under the class lock in getInstance and shared by every caller, so all
	 * requests use one pool.
	 */
	private static RequestManager instance;

	/**
	 * With two worker threads at most two requests are in flight; later ones wait in the pool's
	 * queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void sendRequest(final ApiRequest request, final XListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		// onStart is posted before the work is queued, so on the main thread it runs before the
		// outcome, which is posted later to the same looper.
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String message;
				JsonElement data = null;
				try {
					JsonObject reply = JsonParser.parseString(post(request)).getAsJsonObject();
					JsonObject result = reply.getAsJsonObject("result");
					code = result.get("code").getAsInt();
					message = result.get("message").getAsString();
					// data is null when the reply has no data member, and onSuccess then receives
					// null.
					data = reply.get("data");
				} catch (Exception e) {
					code = NETWORK_ERROR;
					// String.valueOf turns a null exception message into the text "null" instead
					// of passing null to onFailure.
					message = String.valueOf(e.getMessage());
				}
				final int replyCode = code;
				final String replyMessage = message;
				final JsonElement replyData = data;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (replyCode == 200) {
							listener.onSuccess(replyData);
						} else {
							listener.onFailure(replyCode, replyMessage);
						}
						listener.onFinish();
					}
				});
			}
		});
	}

	private static String post(ApiRequest request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		for (Map.Entry<String, String> header : request.headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		// Set after the other headers, so it replaces any header with the same name.
		connection.setRequestProperty("X-Bmob-Signature", request.signature);
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(ByteUtils.stringToBytes(request.params.toString()));
		out.close();
		// A status of 400 or more is read from the error stream so that the server's JSON error
		// body still yields a code and message; if there is no such stream, the read fails and
		// maps to NETWORK_ERROR.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		connection.disconnect();
		return ByteUtils.bytesToString(body.toByteArray());
	}
}
