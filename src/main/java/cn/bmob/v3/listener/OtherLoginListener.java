/*
 * Third-party login callbacks: auth data as JSON on success, or code and message on failure.
 */
package cn.bmob.v3.listener;

import org.json.JSONObject;

public abstract class OtherLoginListener {

	public abstract void onSuccess(JSONObject authData);

	public abstract void onFailure(int code, String msg);
}
