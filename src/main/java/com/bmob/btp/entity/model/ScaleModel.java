/*
 * Thumbnail size spec parsed from JSON; toJSONObject writes the same three keys back.
 */
package com.bmob.btp.entity.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缩略图规格：{"id":1,"width":100,"height":80}
 */
public final class ScaleModel {

	private final int id;
	private final int width;
	private final int height;

	/**
	 * getInt throws JSONException when a key is missing or its value cannot be read as a number,
	 * so a partial spec is never built.
	 */
	public ScaleModel(JSONObject json) throws JSONException {
		id = json.getInt("id");
		width = json.getInt("width");
		height = json.getInt("height");
	}

	public int getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id).put("width", width).put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
