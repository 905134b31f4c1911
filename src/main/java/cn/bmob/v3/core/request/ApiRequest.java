/*
 * Describes one signed request. The constructor resolves the full URL against a stored base
 * address and fetches headers. It then adds common fields to the caller's params object: the app
 * signature, client info and a version tag, the session token for some paths, and a timestamp for
 * most. All fields are final and set in the constructor, and the signature is computed last, so it
 * covers every field added before it.
 */
package cn.bmob.v3.core.request;

import android.content.Context;
import android.os.Build;

import cn.bmob.v3.util.codec.ByteUtils;
import cn.bmob.v3.util.LocalSettings;
import cn.bmob.v3.util.RequestUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    public final String url;
    public final Map<String, Object> extras;
    public final int method;
    public final JSONObject params;
    public final Map<String, String> headers;
    public final String signature;
    public final String prefix;//api、file

    /**
     * NoSuchAlgorithmException is rethrown as an unchecked RuntimeException that keeps only the
     * message.
     */
    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Returns the hex form of the MD5 digest of the string's bytes, as converted by ByteUtils.
     */
    public static String md5Hex(String data) {
        byte[] bytes = ByteUtils.stringToBytes(data);
        return ByteUtils.toHexString(getDigest("MD5").digest(bytes));
    }

    public ApiRequest(Context context, int method, String requestTyp, String url, Map<String, Object> extras) {
        this.method = method;
        this.prefix=requestTyp;
        this.extras = extras;

        LocalSettings settings = new LocalSettings(context.getApplicationContext());
        if(requestTyp.equals("api")||requestTyp.equals("file")) {
            String bmob_api = settings.getValue("api", "http://open.bmob.cn");
            if(!url.contains("http://")) {
                this.url =bmob_api + url;
            }else{
                this.url=url;
            }
        }else{
            this.url=url;
        }
        // Headers and every path check below use the url argument, not the resolved this.url, so
        // relative paths such as "/8/update" match exactly.
        this.headers = RequestUtils.getHeaders(context,url);
        // This is the same JSONObject the caller put in extras, so every field added below also
        // appears in the caller's object.
        this.params = (JSONObject)extras.get("params");
        try {
            if (url.equals("http://open.bmob.cn/8/secret")) {
                this.params.put("appKey", RequestUtils.getAppKey(context));
            }
            //更新、删除、查询增加sessionToken key
            if(url.equals("/8/update")||url.equals("/8/delete")||url.equals("/8/find")||url.equals("/8/push") ||
                    url.endsWith("/8/update_user_password")){
                // Uses the token saved by the BmobApi login methods, or an empty string if none
                // was saved.
                this.params.put("sessionToken",new LocalSettings(context).getValue("sessionToken",""));
            }
            this.params.put("appSign", RequestUtils.getAppSign(context));
            JSONObject clientObj = new JSONObject();
            clientObj.put("caller", "Android");
            JSONObject exObj = new JSONObject();
            exObj.put("version", Build.VERSION.RELEASE);
            exObj.put("package", context.getPackageName());
            exObj.put("uuid", RequestUtils.getUuid(context));
            clientObj.put("ex", exObj);
            this.params.put("client", clientObj);
            this.params.put("v","v3.4.4");
            // Only the secret and init paths are sent without a timestamp.
            if(url.equals("http://open.bmob.cn/8/secret")||url.equals("http://open.bmob.cn/8/init")){

            }else{
                this.params.put("timestamp", RequestUtils.getTimeStamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Three signature modes apply. The secret path is signed together with the User-Agent
        // header. File upload paths append "&&" and the raw "file" string from extras to the
        // params signature. All other paths sign the params alone.
        if (url.contains("http://open.bmob.cn/8/secret")) {
            this.signature = signWithUserAgent(this.headers.get("User-Agent"));
        } else if (url.contains("/8/files") || url.contains("/8/bput") || url.contains("/8/mkfile")) {
            String body = (String) extras.get("file");
            this.signature = signParams() + "&&" + body;
        } else {
            this.signature = signParams();
        }
    }

    /**
     * Adds the same client fields as the constructor, but always adds sessionToken and never adds
     * appKey or timestamp. It mutates and returns the object passed in.
     */
    public static JSONObject addCommonParams(Context context,JSONObject params){
        try {
            params.put("sessionToken",new LocalSettings(context).getValue("sessionToken",""));
            params.put("appSign", RequestUtils.getAppSign(context));
            JSONObject clientObj = new JSONObject();
            clientObj.put("caller", "Android");
            JSONObject exObj = new JSONObject();
            exObj.put("version", Build.VERSION.RELEASE);
            exObj.put("package", context.getPackageName());
            exObj.put("uuid", RequestUtils.getUuid(context));
            clientObj.put("ex", exObj);
            params.put("client", clientObj);
            params.put("v","v3.4.4");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return params;
    }
    public String signWithUserAgent(String userAgent) {
        return RequestUtils.signWithUserAgent(userAgent, params.toString());
    }

    public String signParams() {
        return RequestUtils.signParams(params.toString());
    }

}
