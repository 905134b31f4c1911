/*
 * An instance encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding under a 16-byte key that
 * also serves as the IV. Static helpers use Gson to convert between JSON and objects. toJson
 * writes a BmobACL as only its getAcl() contents and leaves out an empty BmobRelation. parseMap
 * parses text into a JsonObject, then toMap and toList call each other to turn nested objects into
 * HashMaps and arrays into ArrayLists.
 */
package cn.bmob.v3.util;

import cn.bmob.v3.BmobACL;
import cn.bmob.v3.datatype.BmobRelation;

import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonElement;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JsonUtil {

	private SecretKeySpec keySpec;

	private IvParameterSpec iv;

	/**
	 * The key bytes use the default charset and are padded with zeros or cut to 16, so "abc" gives
	 * 3 bytes plus 13 zeros, an AES-128 key.
	 */
	public JsonUtil(String key) {
		try {
			byte[] keyBytes = key.getBytes();
			byte[] finalKey = new byte[16];
			int i = 0;
			while (i < keyBytes.length && i < 16) {
				finalKey[i] = keyBytes[i];
				i++;
			}
			keySpec = new SecretKeySpec(finalKey, "AES");
			iv = new IvParameterSpec(finalKey);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final byte[] encrypt(byte[] data) {
		try {
			// A new Cipher is made on each call, so the instance keeps no cipher state between
			// calls; on failure the stack trace is printed and null is returned.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
			byte[] encrypted = cipher.doFinal(data);
			return encrypted;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final byte[] decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			byte[] original = cipher.doFinal(data);
			return original;
		} catch (Exception e) {
			// A failure here, such as bad padding from a wrong key, returns null without printing
			// anything.
			return null;
		}
	}

	/**
	 * 将json数据转换成对象
	 * 
	 * @param json
	 * @param cls
	 */
	public static <T> Object fromJson(String json, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(json, cls);
	}

	/**
	 * 将类转化为json数据
	 * 
	 * @param object 要转换的对象
	 */
	public static String toJson(Object object) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(BmobACL.class, new JsonSerializer() {
			@Override
			public JsonElement serialize(Object obj, Type arg1, JsonSerializationContext arg2) {
				BmobACL acl = (BmobACL) obj;
				// This plain Gson has neither custom adapter, so values nested inside are
				// serialised by default rules.
				Gson gson = new Gson();
				JsonElement o = gson.toJsonTree(acl.getAcl());
				return o;
			}
		});
		builder.registerTypeAdapter(BmobRelation.class, new JsonSerializer() {
			@Override
			public JsonElement serialize(Object obj, Type arg1, JsonSerializationContext arg2) {
				BmobRelation relation = (BmobRelation) obj;
				// A null from a serializer becomes JSON null, which default Gson settings leave
				// out of the object, so an empty relation field is not sent.
				if (relation.getObjects().size()==0) {
					return null;
				}
				Gson gson = new Gson();
				JsonElement o = gson.toJsonTree(relation);
				return o;
			}
		});

		Gson gson = builder.create();
		String json = gson.toJson(object);
		return json;
	}

	/**
	 * @Description:转换json数据成map
	 */
	public static Map<String, Object> parseMap(String obj) {
		JsonParser parser = new JsonParser();
		// getAsJsonObject throws IllegalStateException when the top-level JSON is an array or
		// primitive, as with "[1,2]".
		JsonObject object = parser.parse(new StringReader(obj)).getAsJsonObject();
		return toMap(object);
	}

	/**
	 * @Description:this_转map
	 * @param object
	 */
	public static Map<String, Object> toMap(JsonObject object) {
		Map<String, Object> map = new HashMap<String, Object>();

		Set<java.util.Map.Entry<String, JsonElement>> entry = object.entrySet();

		for (Iterator<java.util.Map.Entry<String, JsonElement>> iterator = entry
				.iterator(); iterator.hasNext();) {
			java.util.Map.Entry<String, JsonElement> e = iterator.next();
			String key = e.getKey();
			JsonElement o = e.getValue();
			if (o instanceof JsonArray) {

				List<Object> list = toList((JsonArray) o);
				map.put(key, list);

			} else if (o instanceof JsonObject) {

				map.put(key, toMap(((JsonObject) o)));

			} else {
				// Primitives and nulls stay Gson JsonElements rather than Java values:
				// {"a":1,"b":[2,{"c":3}]} gives a as JsonPrimitive 1 and b as a list holding
				// JsonPrimitive 2 and a map of c to JsonPrimitive 3.
				map.put(key, o);
			}
		}
		return map;
	}

	/**
	 * @Description:转换From成list
	 * @param array
	 */
	public static List<Object> toList(JsonArray array) {
		List<Object> list = new ArrayList<Object>();

		for (int i = 0; i < array.size(); i++) {

			JsonElement element = array.get(i);
			if (element instanceof JsonArray) {
				list.add(toList(((JsonArray) element)));
			} else if (element instanceof JsonObject) {
				list.add(toMap(((JsonObject) element)));
			} else {
				list.add(element);
			}

		}
		return list;
	}

}
