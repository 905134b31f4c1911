/*
 * Keeps the state of the single current download in a process-wide singleton. setDownloadInfo and
 * setUploadInfo must both be called before prepare, which sizes the local file and stores a
 * LocalStore record. saveChunkIndex then advances the resume point and mirrors it to the database,
 * so a later prepare can resume from there. buildNotifyData frames the start and finish notices.
 */
package com.bmob.btp.download;

import android.content.Context;

import com.bmob.btp.e.a.DownloadHandshake;
import com.bmob.btp.e.a.UploadInfo;
import com.bmob.btp.h.Modes;
import com.bmob.db.LocalStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 当前下载任务：保存位置、文件握手信息和已写入的包索引（记录在 LocalStore 中以便续传）
 */
public final class DownloadManager {

	private static DownloadManager instance;

	private final Context context;
	private DownloadHandshake download;
	private UploadInfo fileInfo;
	private File file;
	/** 下一个要写入的包索引，即已连续写入的包数 */
	private int nextIndex;

	private DownloadManager(Context context) {
		this.context = context;
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setDownloadInfo(DownloadHandshake download) {
		this.download = download;
	}

	public void setUploadInfo(UploadInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	/** 建立本地文件（续传时保留已写入的内容）并记录下载 */
	public void prepare() throws IOException {
		String name = download.getFileName();
		file = new File(new File(context.getFilesDir(), "download"), name);
		file.getParentFile().mkdirs();
		LocalStore store = LocalStore.getInstance(context);
		// MODE_0 or a missing file restarts at chunk 0; otherwise the download resumes at the
		// stored index.
		nextIndex = download.getType() == Modes.MODE_0 || !file.exists() ? 0 : store.getDownloadIndex(name);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Sizing the file to its full length up front lets chunks land at their offsets, and on
		// resume the bytes already written are kept.
		raf.setLength(fileInfo.getFileSize());
		raf.close();
		store.saveDownloadRecord(name, file.getPath(), fileInfo.getBufferSize(), nextIndex);
	}

	public int getResumeIndex() {
		return nextIndex;
	}

	public UploadInfo getFileInfo() {
		return fileInfo;
	}

	public int getBufferSize() {
		return fileInfo.getBufferSize();
	}

	public int getChunkCount() {
		return fileInfo.getChunkCount();
	}

	public long getFileLength() {
		return fileInfo.getFileSize();
	}

	/** 1 表示数据块经过 GZIP 压缩 */
	public int getCompressType() {
		return fileInfo.getNetType();
	}

	public String getFilePath() {
		return file.getPath();
	}

	public void saveChunkIndex(int index) {
		// Stores index + 1, so after chunk 4 is written the resume point becomes 5.
		nextIndex = index + 1;
		LocalStore.getInstance(context).updateDownloadIndex(download.getFileName(), nextIndex);
	}

	public boolean isComplete() {
		return nextIndex >= fileInfo.getChunkCount();
	}

	/** 完成时告知服务器已收到的包数 */
	public int getCompleteStatus() {
		return nextIndex;
	}

	public void finish() {
		LocalStore.getInstance(context).finishDownload(download.getFileName());
	}

	/**
	 * 通知服务器：一字节 0x01（区别于文件握手的 0x00），一字节通知类型（Modes），四字节数值
	 * （开始时为起始包索引，完成时为已收到的包数）
	 */
	public byte[] buildNotifyData(int id, int status) {
		// The value is written big-endian, so status 300 gives the four bytes 0x00 0x00 0x01 0x2C.
		return new byte[] { 0x01, (byte) id, (byte) (status >> 24), (byte) (status >> 16), (byte) (status >> 8), (byte) status };
	}
}
