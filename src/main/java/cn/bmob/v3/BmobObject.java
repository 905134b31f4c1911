/*
 * Maps one row of a server table to a Java object and sends it to the server. The persistent
 * fields (objectId, timestamps, ACL, table name) sit beside two transient buffers of pending
 * changes: data, filled by setValue and the array and delete operations, and increments. save and
 * update build their payload with gjData, which serializes the object through JsonUtil, turns
 * object-typed fields into Pointer JSON and overlays data. The payload goes to RequestManager as a
 * /8/create, /8/update or /8/delete request. On success the reply's objectId, createdAt or
 * updatedAt is written back before the caller's listener runs, and the batch methods send several
 * objects in one /8/batch request.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.core.request.ApiRequest;
import cn.bmob.v3.util.LocalSettings;
import cn.bmob.v3.util.NameValidator;
import cn.bmob.v3.util.JsonUtil;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.google.gson.JsonElement;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 表实体对应的类，后台用户自定义表需继承的类
 * 
 */
public class BmobObject implements Serializable {

	private static final long serialVersionUID = 3265156078627207765L;
	private String objectId;// 对象ID
	private String createdAt;// 创建时间
	private String updatedAt;// 修改时间
	private BmobACL ACL;
	/**
	 * Table name sent as "c"; gjData and processBatch strip it from every body, so it never
	 * appears as a column.
	 */
	private String _c_ = "";// 表名

	public BmobObject() {
		// The table name defaults to the runtime class's simple name, so a subclass GameScore maps
		// to table GameScore.
		this._c_ = this.getClass().getSimpleName();
		data = new JSONObject();
	}

	public BmobObject(String table) {
		this._c_ = table;
		data = new JSONObject();
	}

	/**
	 * 设置表名
	 */
	public void setTableName(String table) {
		this._c_ = table;
	}

	/**
	 * 获取表名
	 */
	public String getTableName() {
		return this._c_;
	}

	/**
	 * 获取ObjectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * 设置ObjectId
	 * 
	 * @param objectId
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * 获取创建时间
	 */
	public String getCreatedAt() {
		return createdAt;
	}

	/**
	 * 设置创建时间
	 */
	protected void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * 获取更新的时间
	 */
	public String getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * 设置更新的时间
	 */
	protected void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * 获取ACL信息
	 */
	public BmobACL getACL() {
		return ACL;
	}

	/**
	 * 设置ACL信息
	 */
	public void setACL(BmobACL aCL) {
		ACL = aCL;
	}

	/**
	 * This object's pending Increment operations; update sends them and then clears the list, so
	 * each is sent once. save does not send them.
	 */
	protected transient List<JSONObject> increments = new ArrayList<JSONObject>();
	/**
	 * Column name to pending value or operation JSON; gjData lays it over the serialized fields,
	 * so an entry here wins over a field of the same name.
	 */
	private transient JSONObject data;

	/** 反序列化得到的对象重新建立自己的待发送列数据 */
	protected Object readResolve() {
		// Transient fields are null after Java deserialization, so without recreating them
		// increment and setValue would throw NullPointerException; changes queued before
		// serialization are not restored.
		increments = new ArrayList<JSONObject>();
		data = new JSONObject();
		return this;
	}

	/**
	 * 会对当前列做加1处理
	 * 
	 * @param key 字段名称
	 */
	public void increment(String key) {
		increment(key, 1);
	}

	/**
	 * 会对当前列做自增处理，可以是正数或负数
	 * 
	 * @param key 字段名称
	 * @param amount 自增数量
	 */
	public void increment(String key, Number amount) {
		// Each call appends its own entry. update writes them under their key in order, so for a
		// repeated key the later entry replaces the earlier one.
		JSONObject adds = new JSONObject();
		try {
			adds.put("__op", "Increment");
			adds.put("amount", amount);
			adds.put("key", key);
			increments.add(adds);
		} catch (JSONException e) {
			// Reached when put rejects the value, for example a non-finite double amount; nothing
			// is queued then.
			e.printStackTrace();
		}
	}

	/**
	 * 转换指针类型
	 */
	protected JSONObject disposePointerType(BmobObject obj, JSONObject json) throws JSONException {
		// Only fields declared on the runtime class itself are inspected. The User and Role
		// branches are tested before the general one, so a field type matching more than one
		// branch gets the fixed class name _User or _Role.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			//User类型
			if (BmobUser.class.isAssignableFrom(field.getType())) {
				// Absent or JSON-null entries are left untouched, so unset references are not
				// turned into pointers.
				if (!json.isNull(field.getName())) {
					JSONObject jo = new JSONObject();
					jo.put("__type", "Pointer");
					jo.put("objectId", json.optJSONObject(field.getName()).optString("objectId", "null"));
					jo.put("className", "_User");
					json.put(field.getName(), jo);
				}
			//Role类型
			}else if(BmobRole.class.isAssignableFrom(field.getType())){
				if (!json.isNull(field.getName())) {
					JSONObject jo = new JSONObject();
					jo.put("__type", "Pointer");
					jo.put("objectId", json.optJSONObject(field.getName()).optString("objectId", "null"));
					jo.put("className", "_Role");
					json.put(field.getName(), jo);
				}
			//普通的自定义类型
			} else if (BmobObject.class.isAssignableFrom(field.getType())) {
				if (!json.isNull(field.getName())) {
					JSONObject jo = new JSONObject();
					jo.put("__type", "Pointer");
					jo.put("objectId", json.optJSONObject(field.getName()).optString("objectId", "null"));
					// className comes from the field's declared type, for example a field Author
					// author gives className "Author", not from the referenced object's
					// getTableName.
					jo.put("className", field.getType().getSimpleName());
					json.put(field.getName(), jo);
				}
			}
		}
		return json;
	}

	/**
	 * 保存BmobObject对象到后台,最简单的使用
	 */
	public void save(Context context) {
		save(context, null);
	}

	/**
	 * 保存BmobObject对象到后台
	 */
	public void save(Context context, final SaveListener insertListener) {
		// The payload is built before the context check and has the shape {"data": <gjData
		// result>, "c": <table>}.
		JSONObject json = new JSONObject();
		try {
			json.put("data", gjData());
			json.put("c", getTableName());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (context == null) {
			if (insertListener != null) {
				insertListener.onFailure(9012, "context is null.");
			}
			return;
		}
		// Names that fail the validator are rejected with 9013 and no request is sent, unless the
		// name is exactly _Installation or _Role.
		if(NameValidator.isValid(getTableName(), 1, 49)||"_Installation".equals(getTableName())||"_Role".equals(getTableName())){//校验表名格式，_Installation和_Role除外
			HashMap<String, Object> taskParams = new HashMap<String, Object>();
			taskParams.put("params", json);
			ApiRequest bmobRequest = new ApiRequest(context, 1, "api", "/8/create", taskParams);
			RequestManager requestManager = RequestManager.getInstance(context);
			requestManager.sendRequest(bmobRequest, new XListener() {
						@Override
						public void onSuccess(JsonElement jsonObject) {
							// The reply must carry objectId and createdAt. They are stored before
							// the caller's onSuccess, so the listener can already read
							// getObjectId.
							setObjectId(jsonObject.getAsJsonObject().get("objectId").getAsString());
							setCreatedAt(jsonObject.getAsJsonObject().get("createdAt").getAsString());
							if (insertListener != null) {
								insertListener.onSuccess();
							}
						}
	
						@Override
						public void onFailure(int arg0, String arg1) {
							if (insertListener != null) {
								insertListener.onFailure(arg0, arg1);
							}
						}
						@Override
						public void onStart() {
							if (insertListener != null) {
								insertListener.onStart();
							}
						}
						@Override
						public void onFinish() {
							if (insertListener != null) {
								insertListener.onFinish();
							}
						}
					});
		}else{
			if (insertListener != null) {
				insertListener.onFailure(9013,"BmobObject Object name(database table name) format is not correct.");
			}
		}
	}

	/**
	 * 把属性变成json数据并转换关联类型
	 * 
	 * @return
	 */
	protected JSONObject gjData() {
		JSONObject jsondata = null;
		try {
			// Order matters: the pointer rewrite and removal of _c_ run on the serialized fields
			// first, then data is copied over them. So after setValue("score", 5) on an object
			// whose score field holds 3, the payload sends 5.
			jsondata = new JSONObject(JsonUtil.toJson(this));
			jsondata = disposePointerType(this, jsondata);
			jsondata.remove("_c_");
			if (data.length() > 0) {
				Iterator<String> iterator = data.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					jsondata.put(key, data.opt(key));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsondata;
	}
	
	
	
	/**
	 * 批量添加
	 */
	public void insertBatch(Context context, List<BmobObject> objects, final SaveListener listener) {
		// This instance's own fields are not used, only the list. The listener is called without a
		// null check, so it must be non-null.
		processBatch(context, objects, "POST",
				new XListener() {
					@Override
					public void onSuccess(JsonElement jsonObject) {
						listener.onSuccess();
					}
					@Override
					public void onFailure(int arg0, String arg1) {
						listener.onFailure(arg0, arg1);
					}
				});
	}

	/**
	 * 批量更新
	 */
	public void updateBatch(Context context, List<BmobObject> objects, final UpdateListener listener) {
		processBatch(context, objects, "PUT", new XListener() {
			@Override
			public void onSuccess(JsonElement jsonObject) {
				listener.onSuccess();
			}
			@Override
			public void onFailure(int arg0, String arg1) {
				listener.onFailure(arg0, arg1);
			}
		});
	}

	/**
	 * 批量删除
	 */
	public void deleteBatch(Context context, List<BmobObject> objects, final DeleteListener listener) {
		processBatch(context, objects, "DELETE", new XListener() {
			@Override
			public void onSuccess(JsonElement jsonObject) {
				listener.onSuccess();
			}
			@Override
			public void onFailure(int arg0, String arg1) {
				listener.onFailure(arg0, arg1);
			}
		});
	}

	/**
	 * 批量任务处理，每次只能执行50条数据
	 */
	private void processBatch(final Context context, List<BmobObject> batchObjects, String method,XListener listener) {
		// A null list, or one with more than 50 objects, fails with 9005 and sends nothing. An
		// empty list still sends a batch with an empty requests array.
		if (batchObjects != null && batchObjects.size() <= 50) {
			JSONObject taskParams = new JSONObject();
			JSONArray array = new JSONArray();
			try {
				for (BmobObject bp : batchObjects) {
					// One BmobUser anywhere in the list aborts the whole batch before any request
					// is sent.
					if(bp instanceof BmobUser){
						listener.onFailure(9011, "BmobUser does not support batch operations");
						return;
					}
					// Bodies come straight from JsonUtil, so pending data operations and
					// increments queued on each object are not included.
					JSONObject json = new JSONObject(JsonUtil.toJson(bp));
					JSONObject params = new JSONObject();
					params.put("method", method);
					if(method.equals("PUT")||method.equals("DELETE")){
						// PUT and DELETE address the existing row and carry the session token from
						// LocalSettings, or "" when none is stored. For table GameScore and
						// objectId abc, the path is /1/classes/GameScore/abc, and the system
						// columns are stripped from the body.
						params.put("token", new LocalSettings(context).getValue("sessionToken", ""));
						params.put("path", "/1/classes/" + bp.getTableName()+"/"+bp.getObjectId());
						json.remove("createdAt");
						json.remove("updatedAt");
						json.remove("objectId");
					}else{//POST
						params.put("path", "/1/classes/" + bp.getTableName());
					}
					json.remove("_c_");
					params.put("body", disposePointerType(bp, json));
					array.put(params);
				}
				// Final shape: {"data":{"requests":[{"method":..., "path":..., "body":...,
				// "token":...}, ...]}}.
				taskParams.put("data", new JSONObject().put("requests", array));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (context == null) {
				listener.onFailure(9012, "context is null.");
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("params", taskParams);
			ApiRequest bmobRequest = new ApiRequest(context, 1, "api", "/8/batch", params);
			RequestManager requestManager = RequestManager.getInstance(context);
			requestManager.sendRequest(bmobRequest, listener);
		}else{
			listener.onFailure(9005, "A batch operation can not be more than 50");
		}
	}
	
	
	/**
	 * 更新BmobObject对象 例： p1.setValue("isBoolean", true); p1.update(context);
	 */
	public void update(Context context) {
		update(context, null);
	}
	
	/**
	 * 更新BmobObject对象
	 */
	public void update(Context context, UpdateListener updateListener) {
		String objectId = getObjectId();
		update(context, objectId, updateListener);
	}

	
	/**
	 * 更新BmobObject对象
	 * 
	 * @param objectId
	 * @param updateListener
	 */
	public void update(Context context, String objectId, final UpdateListener updateListener) {
		JSONObject taskParams = new JSONObject();
		try {
			// Server-managed columns are stripped because update sends only user data. The
			// subclass checks below also drop the unique Installation columns and the Role name.
			JSONObject jsonData = gjData();
			jsonData.remove("createdAt");
			jsonData.remove("updatedAt");
			jsonData.remove("objectId");
			if(BmobInstallation.class.isAssignableFrom(getClass())){//case _Installation to remove unique property
				jsonData.remove("deviceType");
				jsonData.remove("installationId");
			}else if(BmobRole.class.isAssignableFrom(getClass())){//_Role表不更新name
				jsonData.remove("name");
			}
			taskParams.put("c", getTableName());
			// Each queued op loses its "key" entry and is written over any plain value for that
			// column. For example, increment("score", 2) becomes
			// "score":{"__op":"Increment","amount":2}.
			if (increments.size() > 0) {// 处理自增
				for (JSONObject adds : increments) {
					String key = adds.optString("key");
					adds.remove("key");
					jsonData.put(key, adds);
				}
				// The queue is cleared while the request is built, before any reply arrives, so a
				// failed update does not put these increments back.
				increments.clear();
			}
			taskParams.put("data", jsonData);
			// The explicit objectId lets this object's data be applied to a different row; the
			// overloads without it pass getObjectId().
			taskParams.put("objectId", objectId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (context == null) {
			if (updateListener != null) {
				updateListener.onFailure(9012, "context is null.");
			}
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("params", taskParams);
		ApiRequest bmobRequest = new ApiRequest(context, 1, "api", "/8/update", params);
		RequestManager requestManager = RequestManager.getInstance(context);
		requestManager.sendRequest(bmobRequest, new XListener() {
					@Override
					public void onSuccess(JsonElement object) {
						// Only updatedAt is copied back from the reply; the other fields keep
						// their local values.
						setUpdatedAt(object.getAsJsonObject().get("updatedAt").getAsString());
						if (updateListener != null) {
							updateListener.onSuccess();
						}
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						if (updateListener != null) {
							updateListener.onFailure(arg0, arg1);
						}
					}
					@Override
					public void onStart() {
						if (updateListener != null) {
							updateListener.onStart();
						}
					}
					@Override
					public void onFinish() {
						if (updateListener != null) {
							updateListener.onFinish();
						}
					}
				});
	}

	/**
	 * 删除BmobObject对象
	 * 
	 * @param context
	 */
	public void delete(Context context) {
		delete(context, null);
	}
	
	/**
	 * 删除BmobObject对象
	 * 
	 * @param context
	 * @param deleteListener
	 */
	public void delete(Context context, final DeleteListener deleteListener) {
		delete(context, getObjectId(), deleteListener);
	}

	/**
	 * 删除指定objectId的对象
	 */
	public void delete(final Context context, final String objectId, final DeleteListener deleteListener) {
		JSONObject taskParams = new JSONObject();
		try {
			// Only the row id and table are sent. Local fields, including objectId, are left as
			// they were after a successful delete.
			taskParams.put("objectId", objectId);
			taskParams.put("c", getTableName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (context == null) {
			if (deleteListener != null) {
				deleteListener.onFailure(9012, "context is null.");
			}
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("params", taskParams);
		ApiRequest bmobRequest = new ApiRequest(context, 1, "api", "/8/delete", params);
		RequestManager requestManager = RequestManager.getInstance(context);
		requestManager.sendRequest(bmobRequest, new XListener() {
					@Override
					public void onSuccess(JsonElement object) {

						if (deleteListener != null) {
							deleteListener.onSuccess();
						}
					}

					@Override
					public void onFailure(int arg0, String arg1) {

						if (deleteListener != null) {
							deleteListener.onFailure(arg0, arg1);
						}

					}
					@Override
					public void onStart() {
						if (deleteListener != null) {
							deleteListener.onStart();
						}
					}
					@Override
					public void onFinish() {
						if (deleteListener != null) {
							deleteListener.onFinish();
						}
					}
				});
	}
	
	
	
	/**
	 * 向数组列添加一个数据
	 * 
	 * @param key
	 *            字段名称
	 * @param object
	 * 
	 */
	public void add(String key, Object object) {
		// Arrays.asList on the single Object parameter always yields a one-element list.
		addAll(key, Arrays.asList(object));
	}

	/**
	 * 向数组列添加多个数据
	 * 
	 * @param key
	 * @param objects
	 * 
	 */
	public void addAll(String key, Collection<?> objects) {
		try {
			// data holds one entry per key, so a later add, addUnique, removeAll, remove or
			// setValue on the same key replaces this pending operation. Use addAll to send several
			// values in one operation.
			data.put(key, buildArrayOperation("Add", objects));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向数组列添加一个唯一数据
	 * 
	 * @param key
	 * @param object
	 * 
	 */
	public void addUnique(String key, Object object) {
		addAllUnique(key, Arrays.asList(object));
	}

	/**
	 * 向数组列添加多个唯一数据
	 * 
	 * @param key
	 * @param objects
	 * 
	 */
	public void addAllUnique(String key, Collection<?> objects) {
		try {
			data.put(key, buildArrayOperation("AddUnique", objects));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从数组列删除多个数据
	 * 
	 * @param key
	 * @param objects
	 * 
	 */
	public void removeAll(String key, Collection<?> objects) {
		try {
			data.put(key, buildArrayOperation("Remove", objects));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除该列数据
	 * 
	 * @param key
	 * 
	 */
	public void remove(String key) {
		try {
			// The Delete op clears the whole column on the next save or update; it is not an
			// array-element removal.
			data.put(key, new JSONObject().put("__op", "Delete"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造数组操作的JSON，字符串直接放入，其他对象转为JSON
	 */
	private static JSONObject buildArrayOperation(String type, Collection<?> objects) throws JSONException {
		// Strings are added as they are. Other values are serialized with JsonUtil and parsed back
		// with JSONTokener, so 3 becomes a JSON number and a bean becomes a JSONObject; for
		// example, ["a", 3] gives "objects":["a",3].
		JSONObject json = new JSONObject();
		json.put("__op", type);
		JSONArray array = new JSONArray();
		for (Object o : objects) {
			if (o instanceof String) {
				array.put(o);
			} else {
				array.put(new JSONTokener(JsonUtil.toJson(o)).nextValue());
			}
		}
		json.put("objects", array);

		return json;
	}

	/**
	 * 存放列值
	 */
	public void setValue(String key, Object object) {
		try {
			Object value = object;
			// Bmob datatypes are stored as their serialized JSONObject form.
			if (value instanceof BmobDate || value instanceof BmobFile || value instanceof BmobGeoPoint || value instanceof BmobRelation) {
				value = new JSONObject(JsonUtil.toJson(value));
			} else if (value instanceof BmobObject) {
				BmobObject fpv = (BmobObject) value;
				JSONObject jo = new JSONObject();
				jo.put("__type", "Pointer");
				// An unsaved object gives an empty objectId. className here comes from
				// getTableName, unlike disposePointerType, which uses the declared field type.
				jo.put("objectId", fpv.getObjectId() == null ? "" : fpv.getObjectId());
				jo.put("className", fpv.getTableName());
				value = jo;
			} else if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Boolean) {
				value = object;
			} else if (value instanceof Collection) {
				Collection<?> objects = (Collection<?>) value;
				JSONArray array = new JSONArray();
				for (Object o : objects) {
					if (o instanceof String) {
						array.put(o);
					} else {
						array.put(new JSONTokener(JsonUtil.toJson(o)).nextValue());
					}
				}
				value = array;
			} else {// 其他对象转为JSON
				// Other types, for example Float or a plain bean, are serialized with JsonUtil and
				// parsed back into a JSON number, string, object or array.
				value = new JSONTokener(JsonUtil.toJson(value)).nextValue();
			}
			// The value is held in data and sent by gjData on the next save or update.
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
