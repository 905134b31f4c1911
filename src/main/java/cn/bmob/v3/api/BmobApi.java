/*
 * Wraps the server's "/8/..." endpoints for third-party login, email verification, password
 * resets, push, SMS codes, table schema lookups and password change, and reports each result
 * through a listener. Most methods follow the same path. They build a JSON body with a "data"
 * object and often a class name under "c", and put it in an extras map under "params". They then
 * build an ApiRequest, which adds the common and signing fields, and hand it to RequestManager
 * with an XListener. That XListener turns the server's JsonElement into the caller's callback. The
 * three login methods also store the returned user JSON and session token in LocalSettings.
 */
package cn.bmob.v3.api;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.core.request.ApiRequest;
import cn.bmob.v3.util.LocalSettings;
import cn.bmob.v3.datatype.BmobSmsState;
import cn.bmob.v3.datatype.BmobTableSchema;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.GetAllTableSchemaListener;
import cn.bmob.v3.listener.GetTableSchemaListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.OtherLoginListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.QuerySMSStateListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BmobApi {

    /**
     * These three fields hold the last request built by any method. Every call overwrites them,
     * and every public method is synchronized on this instance while it does so.
     */
    private ApiRequest apiRequest;
    private JSONObject params;
    private RequestManager requestCommand;
    /**第三方账号登陆
     * @param authData
     */
    public final synchronized void loginWithAuthData(final Context context, final JSONObject authData, final OtherLoginListener listener) {
        try {
            // Sends {"data":{"authData":authData},"c":"_User"}, with authData embedded exactly as
            // the caller built it.
            params=new JSONObject();
            JSONObject user = new JSONObject();
            user.put("authData",authData);
            params.put("data", user);
            params.put("c","_User");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("params", params);
        // Uses method 1 and request type "api", so ApiRequest prefixes this relative path with the
        // stored base address. Every method here passes these same two arguments.
        apiRequest = new ApiRequest(context, 1,"api", "/8/login_or_signup", extras);
        // The manager is fetched again on every call and stored in the shared field.
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){

            @Override
            public void onSuccess(JsonElement json) {
                // Caches the raw response as the current user and saves its sessionToken.
                // ApiRequest later attaches that token to update, delete, find, push and
                // password-change requests.
                new LocalSettings(context).putValue("user", json.toString());
                new LocalSettings(context).putValue("sessionToken", json.getAsJsonObject().get("sessionToken").getAsString());
                // Reports success with the caller's own authData, not the server response. The
                // returned user survives only in the cached "user" setting.
                listener.onSuccess(authData);
            }

            @Override
            public void onFailure(int code, String msg){
                // The server's code and message are passed through unchanged.
                listener.onFailure(code, msg);
            }

        });
    }

    /**发送验证邮件
     * @param email
     */
    public final synchronized void requestEmailVerify(final Context context, String email, final EmailVerifyListener listener){
        try {
            // Sends {"data":{"email":email},"c":"_User"}.
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("email",email);
            params.put("data",user);
            params.put("c","_User");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/email_verify", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // The response body is ignored, so success carries no data.
                listener.onSuccess();
            }
            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

        });
    }
    /**通过邮箱来重置密码
     * @param email
     */
    public final synchronized void resetPasswordByEmail(final Context context, String email, final ResetPasswordByEmailListener listener){
        try {
            // Unlike requestEmailVerify, no "c" class name is added, so the body is just
            // {"data":{"email":email}}.
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("email",email);
            params.put("data",user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/reset", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                listener.onSuccess();
            }
            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

        });
    }

    /**请求时间戳
     * @param listener
     */
    public final synchronized void requestTimestamp(final Context context, final XListener listener){
        // Starts with an empty object, but ApiRequest still fills in appSign, client, v and
        // timestamp before sending.
        params=new JSONObject();
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1, "api","/8/timestamp", extras);
        requestCommand=RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // Forwards only the response's "S" member to the caller's XListener. If "S" is
                // absent, Gson's get returns null and the listener receives null.
                listener.onSuccess(json.getAsJsonObject().get("S"));
            }
            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    /**推送消息
     * @param alert
     * @param where
     */
    public final synchronized void pushMessage(final Context context, String alert, JSONObject where, final PushListener listener){
        try {
            // Builds {"data":{"data":{"alert":alert},"where":where}}, nesting a second "data"
            // inside the push object. When where is null, the "where" key is left out.
            params=new JSONObject();
            JSONObject pushObj=new JSONObject();
            JSONObject userObj=new JSONObject();
            userObj.put("alert",alert);
            pushObj.put("data",userObj);
            if(where!=null){
                pushObj.put("where",where);
            }
            params.put("data",pushObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        // "/8/push" is one of the paths for which ApiRequest adds the stored sessionToken.
        apiRequest = new ApiRequest(context, 1,"api", "/8/push", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // The listener is optional here, unlike most methods. Without one, success is
                // silent and failures are only logged under the "BmobPush" tag.
                if (listener != null)
                    listener.onSuccess();
            }
            @Override
            public void onFailure(int code, String msg) {
                if (listener != null)
                    listener.onFailure(code, msg);
                else
                    Log.e("BmobPush","Push Message Error: "+msg);
            }

        });
    }

    /**推送消息
     * @param data
     * @param where
     * @param listener
     */
    public final synchronized void pushMessageWithData(final Context context, JSONObject data, JSONObject where, final PushListener listener){
        try {
            // Works like pushMessage, but the caller's data object becomes the inner "data"
            // directly, so fields other than alert can be pushed.
            params=new JSONObject();
            JSONObject pushObj=new JSONObject();
            pushObj.put("data",data);
            if(where!=null){
                pushObj.put("where",where);
            }
            params.put("data",pushObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/push", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                if (listener != null)
                    listener.onSuccess();
            }
            @Override
            public void onFailure(int code, String msg) {
                if (listener != null)
                    listener.onFailure(code, msg);
                else
                    Log.e("BmobPush","Push Message Error: "+msg);
            }

        });
    }

    /**申请发送短信
     * @param template
     */
    public final synchronized void requestSMS(final Context context, String phoneNumber, String template, String sendTime,
                                 final RequestSMSCodeListener listener){
        try {
            // The template text goes under "content", together with sendTime. requestSMSCode
            // instead sends it under "template" to a different path.
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("mobilePhoneNumber",phoneNumber);
            user.put("content",template);
            user.put("sendTime",sendTime);
            params.put("data",user);
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/request_sms", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // Success gives done(smsId, null) and failure gives done(null, exception), so
                // exactly one argument is non-null. The integer smsId is the value querySMSState
                // accepts.
                int smsId=json.getAsJsonObject().get("smsId").getAsInt();
                listener.done(smsId,null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**申请发送短信验证码
     * @param template
     */
    public final synchronized void requestSMSCode(final Context context, String phoneNumber, String template,
                                        final RequestSMSCodeListener listener){
        try {
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("mobilePhoneNumber",phoneNumber);
            // Here the template is sent under "template", not "content", and no sendTime is
            // included.
            user.put("template",template);
            params.put("data",user);
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/request_sms_code", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                int smsId=json.getAsJsonObject().get("smsId").getAsInt();
                listener.done(smsId,null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**验证码是否正确
     * @param phoneNumber
     * @param code
     */
    public final synchronized void verifySMSCode(final Context context, String phoneNumber, String code, final VerifySMSCodeListener listener){
        try {
            // Both phone number and code go in one body, and the server's answer decides the
            // outcome.
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("mobilePhoneNumber",phoneNumber);
            user.put("smsCode",code);
            params.put("data",user);
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1, "api", "/8/verify_sms_code", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // A null exception is the only signal of a correct code; no response data is
                // forwarded.
                listener.done(null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(new BmobException(code,msg));
            }

        });
    }

    /**查询短信状态
     * @param smsId
     * @param listener
     */
    public final synchronized void querySMSState(Context context, int smsId, final QuerySMSStateListener listener){
        try {
            params=new JSONObject();
            JSONObject data=new JSONObject();
            // smsId is sent as a JSON number, matching the integer read by requestSMS and
            // requestSMSCode.
            data.put("smsId",smsId);
            params.put("data",data);
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/query_sms", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // Both states are read as strings and wrapped together in one BmobSmsState.
                String sms_state = json.getAsJsonObject().get("sms_state").getAsString();
                String verify_state = json.getAsJsonObject().get("verify_state").getAsString();
                BmobSmsState state = new BmobSmsState(sms_state, verify_state);
                listener.done(state,null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**通过短信修改密码
     * @param smsCode
     * @param newPwd
     */
    public final synchronized void resetPasswordBySMSCode(final Context context, String smsCode, String newPwd,
                                          final ResetPasswordByCodeListener listener){
        try {
            // Only smsCode and the new password go in "data", with class "_User"; no phone number
            // or objectId is sent.
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("smsCode",smsCode);
            user.put("password",newPwd);
            params.put("data",user);
            params.put("c","_User");
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1, "api", "/8/phone_reset", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                listener.done(null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(new BmobException(code,msg));
            }

        });
    }

    /**登录：通过调用login接口进行回调
     * @param username
     * @param password
     */
    public final synchronized <T> void loginByUsername(final Context context, String username, String password,
                                       final Class<T> clazz, final LogInListener<T> listener){
        try {
            // Sends {"data":{"username":...,"password":...},"c":"_User"} to "/8/login".
            params= new JSONObject();
            JSONObject user=new JSONObject();
            user.put("username",username);
            user.put("password",password);
            params.put("data",user);
            params.put("c","_User");
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/login", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // Stored the same way as in loginWithAuthData, so later requests pick up the new
                // sessionToken.
                new LocalSettings(context).putValue("user", json.toString());
                new LocalSettings(context).putValue("sessionToken", json.getAsJsonObject().get("sessionToken").getAsString());
                // A new Gson maps response members onto same-named fields of clazz. For example,
                // {"username":"a","sessionToken":"x"} fills those two fields if clazz declares
                // them and leaves other fields at their defaults.
                Gson convernter = new GsonBuilder().create();
                T user = convernter.fromJson(json, clazz);
                listener.done(user, null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**
     * @param path
     * @param mobilePhoneNumber
     * @param smsCode
     * @param clazz
     * @param listener
     * @param <T>
     */
    public final synchronized <T> void loginBySMSCode(final Context context, String path, String mobilePhoneNumber,
                                         String smsCode, final Class<T> clazz, final LogInListener<T> listener){
        try {
            params= new JSONObject();
            JSONObject user=new JSONObject();
            user.put("mobilePhoneNumber",mobilePhoneNumber);
            user.put("smsCode",smsCode);
            params.put("data",user);
            params.put("c","_User");
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        // The endpoint path comes from the caller, so this body can serve more than one login
        // route. ApiRequest still prefixes it when it is relative.
        apiRequest = new ApiRequest(context, 1,"api", path, extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                // Stored and converted exactly as in loginByUsername.
                new LocalSettings(context).putValue("user", json.toString());
                new LocalSettings(context).putValue("sessionToken", json.getAsJsonObject().get("sessionToken").getAsString());
                Gson convernter = new GsonBuilder().create();
                T user = convernter.fromJson(json, clazz);
                listener.done(user, null);
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**查询所有的表结构
     * @param listener
     */
    public final synchronized void getAllTableSchemas(final Context context, final GetAllTableSchemaListener listener){
        try {
            // Sends {"data":{}} to the same "/8/schemas" path as getTableSchema; the two differ
            // only in the value sent under "c".
            params=new JSONObject();
            //规定发送{'data':{}}数据结构
            JSONObject dataObj=new JSONObject();
            params.put("data",dataObj);
            params.put("c","");
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/schemas", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                try{
                    // Gson's array is re-serialized into an org.json JSONArray so the loop and
                    // parseFields can use org.json accessors.
                    JsonArray results=json.getAsJsonObject().getAsJsonArray("results");
                    JSONArray array = new JSONArray(results.toString());
                    List<BmobTableSchema> list =  new ArrayList<>();
                    // An empty results array skips the loop, and the listener gets an empty list
                    // rather than null.
                    if (array.length()>0){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject	jsonObj = array.getJSONObject(i);
                            String className = jsonObj.getString("className");// 表名
                            JSONObject fieldsObj = jsonObj.getJSONObject("fields");//返回表结构具体内容
                            Map<String, Map<String, Object>> fields = parseFields(fieldsObj);//解析表结构具体字段
                            BmobTableSchema schema = new BmobTableSchema(className,fields);
                            list.add(schema);
                        }
                    }
                    listener.done(list, null);
                }catch (Exception ex){
                    // Any parse failure is reported through the listener as code 9015 with the
                    // exception's message instead of being thrown. Causes include a missing
                    // "results", "className" or "fields".
                    listener.done(null, new BmobException(9015, ex.getLocalizedMessage()));
                }
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**查询指定表的表结构
     *
     * @param className
     * @param listener
     */
    public final synchronized void getTableSchema(final Context context, String className, final GetTableSchemaListener listener){
        try {
            params=new JSONObject();
            //规定发送{'data':{}}数据结构
            JSONObject dataObj=new JSONObject();
            params.put("data",dataObj);
            params.put("c",className);
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/schemas", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                try{
                    // For a single table the response object itself carries className and fields,
                    // with no "results" wrapper.
                    JsonObject results=json.getAsJsonObject();
                    JSONObject jsonObj = new JSONObject(results.toString());
                    String className = jsonObj.getString("className");// 表名
                    JSONObject fieldsObj = jsonObj.getJSONObject("fields");//返回表结构具体内容
                    Map<String, Map<String, Object>> fields = parseFields(fieldsObj);//解析表结构具体字段
                    BmobTableSchema schema = new BmobTableSchema(className,fields);
                    listener.done(schema, null);
                }catch (Exception ex){
                    // Parse failures are reported as code 9015, as in getAllTableSchemas.
                    listener.done(null, new BmobException(9015, ex.getLocalizedMessage()));
                }
            }
            @Override
            public void onFailure(int code,String msg) {
                listener.done(null,new BmobException(code,msg));
            }

        });
    }

    /**解析表的结构
     * @param fieldObj
     * @return
     */
    private static Map<String, Map<String, Object>> parseFields(JSONObject fieldObj){
        // Copies each field's attribute object into a plain map. For example,
        // {"title":{"type":"String"}} becomes {title={type=String}}. Attribute values keep their
        // org.json types, so nested objects stay JSONObject.
        Map<String, Map<String, Object>> map = new HashMap<String,Map<String, Object>>();
        try {
            // If a field's value is not a JSON object, getJSONObject throws. The catch below then
            // ends parsing, and the fields collected so far are returned.
            Iterator<String> names = fieldObj.keys();
            while(names.hasNext()){
                String name = names.next();
                JSONObject attributes = fieldObj.getJSONObject(name);
                Map<String, Object> field = new HashMap<String,Object>();
                if (attributes!=null){
                    Iterator<String> it = attributes.keys();
                    while(it.hasNext()){
                        String key = it.next();
                        field.put(key, attributes.get(key));
                    }
                    map.put(name, field);
                }
            }
        } catch (Exception e) {

        }
        return map;
    }

    /**修改用户密码
     * @param objectId
     * @param oldPwd
     * @param newPwd
     */
    public final synchronized void updateUserPassword(final Context context, String objectId, String oldPwd, String newPwd, final UpdateListener listener){
        try {
            // The old and new passwords go in "data", and objectId goes at the top level next to
            // "c". ApiRequest matches this path with endsWith and adds the sessionToken.
            params=new JSONObject();
            JSONObject user=new JSONObject();
            user.put("oldPassword",oldPwd);
            user.put("newPassword",newPwd);
            params.put("data",user);
            params.put("objectId",objectId);
            params.put("c","_User");
        } catch (JSONException e) {
        }
        Map<String,Object> extras=new HashMap<String,Object>();
        extras.put("params",params);
        apiRequest = new ApiRequest(context, 1,"api", "/8/update_user_password", extras);
        requestCommand = RequestManager.getInstance(context);
        requestCommand.sendRequest(apiRequest, new XListener(){
            @Override
            public void onSuccess(JsonElement json) {
                listener.onSuccess();
            }
            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

        });
    }
}
