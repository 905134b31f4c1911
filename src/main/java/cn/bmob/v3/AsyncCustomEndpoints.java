/*
 * Calls a named server-side function asynchronously. The function name under "_e" and any caller
 * parameters are copied into a "data" object, wrapped in the shared params field, and posted
 * through the request manager to "/8/functions". On success, the reply's "results" member becomes
 * a string: objects and arrays as JSON text, anything else as a primitive string. That string goes
 * to the listener, while failures pass straight through.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.core.request.ApiRequest;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncCustomEndpoints {

    /**
     * Each call replaces it with a fresh object before the request is built; calls are
     * synchronized, so one call's payload is not replaced while it is built and sent.
     */
    private JSONObject params;

    /**
     * 异步调用自定义云端逻辑
     *
     * @param context  上下文
     * @param function 方法名，必填
     * @param listener 回调，必填
     */
    public void callEndpoint(Context context, String function, CloudCodeListener listener) {
        // Delegates with null parameters, so the payload carries only the function name.
        callEndpoint(context, function, null, listener);
    }

    /**
     * 异步调用自定义云端逻辑
     *
     * @param context  上下文
     * @param function 方法名，必填
     * @param object   参数，可以为null
     * @param listener 回调，必填
     */
    public synchronized void callEndpoint(Context context,
                             String function,
                             JSONObject object,
                             final CloudCodeListener listener) {

        try {
            JSONObject data;
            params = new JSONObject();
            data = new JSONObject();

            // Written before the caller's keys, so a caller key named "_e" overwrites the function
            // name.
            data.put("_e", function);
            if (object != null) {
                Iterator iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    data.put(key, object.get(key));
                }
            }

            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checked only after the payload is built, so params is replaced even when no request is
        // sent. With a null listener this is a silent return.
        if (context == null) {
            if (listener != null) {
                listener.onFailure(9012, "context is null.");
            }
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("params", params);

        ApiRequest task = new ApiRequest(context,
                1, "api", "/8/functions", map);

        RequestManager queueManager = RequestManager.getInstance(context);
        queueManager.sendRequest(task, new XListener() {
            @Override
            public void onSuccess(JsonElement response) {
                JsonElement results;
                String result;
                try {
                    // If "results" is absent, get returns null and neither instanceof test
                    // matches. getAsString then throws a NullPointerException, which lands in the
                    // catch below.
                    results = response.getAsJsonObject().get("results");

                    if (results instanceof JsonObject) {
                        result = results.getAsJsonObject().toString();
                    } else if (results instanceof JsonArray) {
                        result = results.getAsJsonArray().toString();
                    } else {
                        result = results.getAsString();
                    }
                } catch (Exception e) {
                    // Fall back to the raw response, stripping surrounding quotes if present
                    result = response.toString();
                    // For example, the text "ok" in quotes (four characters) is cut to three, then
                    // from index 1, leaving ok.
                    if (result.startsWith("\"")) {
                        result = result.substring(0,
                                result.length()-1).substring(1);
                    }
                }
                listener.onSuccess(result);

            }

            @Override
            public void onFailure(int code, String msg) {
                // The request layer's code and message reach the listener unchanged.
                listener.onFailure(code, msg);
            }
        });
    }

}
