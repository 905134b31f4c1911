/*
 * Parses a server upload plan. The JSON constructor reads the file size, upload id and start time,
 * then turns each object of the "sma" array into a SliceInfo, keeping the array order. Any missing
 * key or malformed entry throws JSONException out of the constructor.
 */
package com.bmob.btp.e.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadPlan {
    private String uploadId;

    private long fileSize;

    private long startTime;

    private List<SliceInfo> slices;

    public UploadPlan() {
    }

    public UploadPlan(JSONObject json) throws JSONException {
        super();
        fileSize = json.getLong("fzl");
        uploadId = json.getString("ud");
        startTime = json.getLong("st");
        slices = new ArrayList<SliceInfo>();
        slices.clear();
        JSONArray jsonArray = json.getJSONArray("sma");
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            SliceInfo sliceinfo = new SliceInfo(object);
            slices.add(sliceinfo);
        }
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final String getUploadId() {
        return uploadId;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up here; after the
     * no-argument constructor it is null.
     */
    public final List<SliceInfo> getSlices() {
        return slices;
    }

    public final long getStartTime() {
        return startTime;
    }

}
