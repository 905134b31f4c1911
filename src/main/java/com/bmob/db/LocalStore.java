/*
 * SQLite-backed singleton with four tables: upload records keyed by local path, download records
 * keyed by file name with the next chunk to fetch, persisted network tasks keyed by creation time,
 * and event details linked to a task by that time. Reads go through queryString, which returns the
 * first column of the first row or null, and each getter maps null to a default. Event details are
 * reported in two phases: markEventsReported flags rows, and clearEventDetails later deletes only
 * flagged rows, so details added in between survive.
 */
package com.bmob.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bmob.btp.e.a.EventDetail;
import com.bmob.btp.e.a.EventRecord;
import com.bmob.btp.e.a.SourceInfo;
import com.bmob.btp.g.BaseTask;
import com.bmob.btp.g.PingTask;
import com.bmob.utils.BtpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地记录（SQLite）：上传记录、下载记录（续传的包索引）、网络任务及其待上报的事件详情
 */
public final class LocalStore extends SQLiteOpenHelper {

	private static LocalStore instance;

	private LocalStore(Context context) {
		// Schema version 1 with an empty onUpgrade, so raising the version alone leaves the
		// existing tables as they are.
		super(context, "bmob_btp.db", null, 1);
	}

	public static synchronized LocalStore getInstance(Context context) {
		if (instance == null) {
			instance = new LocalStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE upload (path TEXT PRIMARY KEY, size INTEGER, name TEXT, url TEXT, extra TEXT)");
		db.execSQL("CREATE TABLE download (name TEXT PRIMARY KEY, path TEXT, chunk_size INTEGER, chunk_index INTEGER, status INTEGER)");
		// Tasks are keyed by creation time, so saving two tasks with the same time leaves only the
		// later one, because saveTask uses replace.
		db.execSQL("CREATE TABLE task (create_time INTEGER PRIMARY KEY, attempt INTEGER, count INTEGER, status INTEGER,"
				+ " eid INTEGER, ip TEXT, et INTEGER, ed TEXT, ef INTEGER, ft TEXT, rt INTEGER)");
		// detail has no primary key; rows are matched by task together with est.
		db.execSQL("CREATE TABLE detail (task INTEGER, reported INTEGER, est TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every column is read as a string and callers parse numbers themselves; no matching row gives
	 * null.
	 */
	private String queryString(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	// ---------- 上传记录 ----------

	public void saveUploadRecord(String path, long size, String name, String url, String extra) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("size", size);
		values.put("name", name);
		values.put("url", url);
		values.put("extra", extra);
		// replace overwrites any earlier record for the same path.
		getWritableDatabase().replace("upload", null, values);
	}

	public boolean hasUploadRecord(String path) {
		return queryString("SELECT path FROM upload WHERE path = ?", path) != null;
	}

	public long getUploadedSize(String path) {
		String size = queryString("SELECT size FROM upload WHERE path = ?", path);
		// A path with no record counts as 0 bytes uploaded.
		return size == null ? 0 : Long.parseLong(size);
	}

	public String getUploadFileName(String path) {
		return queryString("SELECT name FROM upload WHERE path = ?", path);
	}

	public String getUploadedUrl(String path) {
		return queryString("SELECT url FROM upload WHERE path = ?", path);
	}

	public String getUploadExtra(String path) {
		return queryString("SELECT extra FROM upload WHERE path = ?", path);
	}

	// ---------- 下载记录 ----------

	public void saveDownloadRecord(String name, String path, int chunkSize, int chunkIndex) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("chunk_size", chunkSize);
		values.put("chunk_index", chunkIndex);
		values.put("status", 0);
		// replace resets status to 0, so preparing a finished file again marks it unfinished.
		getWritableDatabase().replace("download", null, values);
	}

	/**
	 * For an unknown name, update changes no rows and reports nothing.
	 */
	public void updateDownloadIndex(String name, int chunkIndex) {
		ContentValues values = new ContentValues();
		values.put("chunk_index", chunkIndex);
		getWritableDatabase().update("download", values, "name = ?", new String[] { name });
	}

	public void finishDownload(String name) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		getWritableDatabase().update("download", values, "name = ?", new String[] { name });
	}

	public int getDownloadRecordCount(String name) {
		// COUNT(*) always returns exactly one row, so parseInt never receives null here.
		return Integer.parseInt(queryString("SELECT COUNT(*) FROM download WHERE name = ?", name));
	}

	public boolean hasDownloadRecord(String name) {
		return getDownloadRecordCount(name) > 0;
	}

	/** 上次使用的块大小，没有记录时为 8192 */
	public int getChunkSize(String name) {
		String size = queryString("SELECT chunk_size FROM download WHERE name = ?", name);
		return size == null ? 8192 : Integer.parseInt(size);
	}

	public int getDownloadIndex(String name) {
		String index = queryString("SELECT chunk_index FROM download WHERE name = ?", name);
		// A missing record resumes from chunk 0.
		return index == null ? 0 : Integer.parseInt(index);
	}

	/** 1 为已下载完成 */
	public int getDownloadStatus(String name) {
		String status = queryString("SELECT status FROM download WHERE name = ?", name);
		return status == null ? 0 : Integer.parseInt(status);
	}

	public String getDownloadPath(String name) {
		return queryString("SELECT path FROM download WHERE name = ?", name);
	}

	// ---------- 网络任务 ----------

	public void saveTask(BaseTask task) {
		EventRecord config = task.getConfig();
		ContentValues values = new ContentValues();
		values.put("create_time", task.getCreateTime());
		values.put("attempt", task.getAttempt());
		// count holds how many runs remain, seeded from the event flag and file type;
		// updateTaskCount later overwrites it.
		values.put("count", BtpUtils.computeRepeatCount(config.getEventFlag(), config.getFileType()));
		// Saving, including saving an existing task again, resets status to 0, which is the value
		// queryTasks filters on.
		values.put("status", 0);
		values.put("eid", config.getEventId());
		values.put("ip", config.getIp());
		values.put("et", config.getEventType());
		values.put("ed", config.getEventData());
		values.put("ef", config.getEventFlag());
		values.put("ft", config.getFileType());
		values.put("rt", config.getReportTime());
		getWritableDatabase().replace("task", null, values);
	}

	/** 状态为 status 的任务，按创建时间排序 */
	public List<BaseTask> queryTasks(Context context, boolean oldestFirst, int status) {
		List<BaseTask> tasks = new ArrayList<BaseTask>();
		// Only the sort direction is built into the SQL text, and the status is bound as an
		// argument. Columns 3 to 9 line up with the key array below, so the column order and that
		// array must change together.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT create_time, attempt, count, eid, ip, et, ed, ef, ft, rt FROM task"
				+ " WHERE status = ? ORDER BY create_time " + (oldestFirst ? "ASC" : "DESC"), new String[] { String.valueOf(status) });
		try {
			while (cursor.moveToNext()) {
				JSONObject config = new JSONObject();
				String[] keys = { "eid", "ip", "et", "ed", "ef", "ft", "rt" };
				for (int i = 0; i < keys.length; i++) {
					// Every value goes into the config as a string, whatever its column type.
					config.put(keys[i], cursor.getString(3 + i));
				}
				// Each row becomes a PingTask, whatever kind of task was saved.
				tasks.add(new PingTask(context, cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), new EventRecord(config)));
			}
		} catch (JSONException e) {
			// A JSON error ends the loop, but the tasks read before it are still returned.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return tasks;
	}

	/** 更新剩余执行次数，并记一次执行 */
	public void updateTaskCount(long createTime, int count) {
		// Raw SQL lets attempt be incremented in place while count is set.
		getWritableDatabase().execSQL("UPDATE task SET count = ?, attempt = attempt + 1 WHERE create_time = ?",
				new Object[] { count, createTime });
	}

	public void updateTaskStatus(long createTime, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("task", values, "create_time = ?", new String[] { String.valueOf(createTime) });
	}

	public void deleteTask(long createTime) {
		getWritableDatabase().delete("task", "create_time = ?", new String[] { String.valueOf(createTime) });
	}

	// ---------- 事件详情 ----------

	public void saveEventDetail(long createTime, EventDetail detail) {
		ContentValues values = new ContentValues();
		values.put("task", createTime);
		// New details start unreported (0).
		values.put("reported", 0);
		values.put("est", detail.getEventStartTime());
		// The whole detail is kept as JSON, and est is also stored in its own column so
		// markEventsReported can match on it.
		values.put("json", detail.toJSONObject().toString());
		getWritableDatabase().insert("detail", null, values);
	}

	public List<EventDetail> getEventDetails(long createTime) {
		List<EventDetail> details = new ArrayList<EventDetail>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM detail WHERE task = ?", new String[] { String.valueOf(createTime) });
		try {
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject(cursor.getString(0));
				// Missing keys yield the opt defaults rather than errors. The short cast keeps the
				// low 16 bits, so a stored p of 40000 comes back as -25536.
				SourceInfo source = new SourceInfo(json.optString("ip"), (short) json.optInt("p"), json.optString("nt"),
						json.optString("pt"), json.optString("pv"), json.optString("pos"));
				details.add(new EventDetail(source, json.optString("est"), json.optString("eet"), json.optString("er"),
						json.optInt("rs"), json.optInt("rt"), json.optLong("eds")));
			}
		} catch (JSONException e) {
			// As in queryTasks, a malformed row ends the scan but keeps the details already read.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return details;
	}

	/** 标记为正在上报，上报成功后由 clearEventDetails 删除 */
	public void markEventsReported(long createTime, List<EventDetail> details) {
		// One update per detail; each one flags every row of this task with the same start time,
		// so details that share an est are flagged together.
		for (EventDetail detail : details) {
			ContentValues values = new ContentValues();
			values.put("reported", 1);
			getWritableDatabase().update("detail", values, "task = ? AND est = ?",
					new String[] { String.valueOf(createTime), detail.getEventStartTime() });
		}
	}

	public void clearEventDetails(long createTime) {
		// Deletes only flagged rows, so details saved after markEventsReported stay for the next
		// report.
		getWritableDatabase().delete("detail", "task = ? AND reported = 1", new String[] { String.valueOf(createTime) });
	}
}
