package cn.bmob.v3.c;

import cn.bmob.v3.BmobACL;
import cn.bmob.v3.datatype.BmobRelation;

import com.b.a.From;
import com.b.a.I;
import com.b.a.The;
import com.b.a.V;
import com.b.a.acknowledge;
import com.b.a.madness;
import com.b.a.there;
import com.b.a.this_;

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

public class AesJsonUtil {

	private SecretKeySpec keySpec;

	private IvParameterSpec iv;

	public AesJsonUtil(String key) {
		try {
			byte[] keyBytes = key.getBytes();
			byte[] finalKey = new byte[16];
			int i = 0;
			while (i < keyBytes.length && i < 16) {
				finalKey[i] = keyBytes[i];
				i++;
			}
			keySpec = new SecretKeySpec(finalKey, "AES");
			iv = new IvParameterSpec(keyBytes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final byte[] encrypt(byte[] data) {
		try {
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
		I gson = new I();
		return gson.V(json, cls);
	}

	/**
	 * 将类转化为json数据
	 * 
	 * @param context 要转换的对象
	 */
	public static String toJson(Object context) {
		acknowledge builder = new acknowledge();
		builder.Code(BmobACL.class, new there() {
			@Override
			public V Code(Object obj, Type arg1, The arg2) {
				BmobACL acl = (BmobACL) obj;
				I gson = new I();
				V o = gson.S(acl.getAcl());
				return o;
			}
		});
		builder.Code(BmobRelation.class, new there() {
			@Override
			public V Code(Object obj, Type arg1, The arg2) {
				BmobRelation relation = (BmobRelation) obj;
				if (relation.getObjects().size()==0) {
					return null;
				}
				I gson = new I();
				V o = gson.S(relation);
				return o;
			}
		});

		I gson = builder.cf();
		String json = gson.F(context);
		return json;
	}

	/**
	 * @Description:转换json数据成map
	 */
	public static Map<String, Object> parseMap(String obj) {
		madness parser = new madness();
		this_ object = parser.Code(new StringReader(obj)).cm();
		return toMap(object);
	}

	/**
	 * @Description:this_转map
	 * @param object
	 */
	public static Map<String, Object> toMap(this_ object) {
		Map<String, Object> map = new HashMap<String, Object>();

		Set<java.util.Map.Entry<String, V>> entry = object.entrySet();

		for (Iterator<java.util.Map.Entry<String, V>> iterator = entry
				.iterator(); iterator.hasNext();) {
			java.util.Map.Entry<String, V> e = iterator.next();
			String key = e.getKey();
			V o = e.getValue();
			if (o instanceof From) {

				List<Object> list = toList((From) o);
				map.put(key, list);

			} else if (o instanceof this_) {

				map.put(key, toMap(((this_) o)));

			} else {
				map.put(key, o);
			}
		}
		return map;
	}

	/**
	 * @Description:转换From成list
	 * @param array
	 */
	public static List<Object> toList(From array) {
		List<Object> list = new ArrayList<Object>();

		for (int i = 0; i < array.size(); i++) {

			V element = array.l(i);
			if (element instanceof From) {
				list.add(toList(((From) element)));
			} else if (element instanceof this_) {
				list.add(toMap(((this_) element)));
			} else {
				list.add(element);
			}

		}
		return list;
	}

}
