/*
 * Handles one incoming download packet, whose first two payload bytes carry a status code and
 * whose third byte picks between a JSON handshake (0x00) and a file data chunk. A handshake sets
 * up the shared DownloadManager and asks the server to start sending from index 0 or from the
 * saved resume index. Each chunk is written at its index's offset in the local file,
 * GZIP-decompressed when the compress type is 1, and progress is posted. Once the manager reports
 * completion, the listener gets success, the server is sent a MODE_3 notice, and the command is
 * removed from RequestManager.
 */
package com.bmob.btp.a;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.download.DownloadManager;
import com.bmob.btp.e.EncodedPacket;
import com.bmob.btp.e.Packet;
import com.bmob.btp.e.a.DownloadHandshake;
import com.bmob.btp.e.a.UploadInfo;
import com.bmob.btp.h.Modes;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.h.ErrorCode;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.f.RequestState;
import com.bmob.net.socket.Connection;
import com.bmob.utils.BmobLog;

import cn.bmob.v3.util.codec.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/** 
 * 下载命令：处理文件握手信息和文件数据块
 */
public class DownloadCommand extends BaseCommand {
	private Context context;
	private Connection channel;
	private DownloadManager downloadTask;
	private DownloadListener listener;
	/**
	 * Request passed to execute; its state is moved to PROCESSING, ERROR or FINISHED by this
	 * class.
	 */
	private BaseRequest stateMachine;
	private Packet session;
	private DownloadHandshake request;
	@Override
	public final int getCommandId() {
		// Reads from session, so it works only after execute has set that field; before that it
		// throws a NullPointerException.
		return session.getCommand();
	}
	@Override
	public final CommandType getAddress() {
		return session.getHeader();
	}
	@Override
	public final void execute(Context context, Connection channel,
			BaseRequest packet) {
		this.context = context;
		// The manager is a per-context singleton, so download state persists across the separate
		// packets of one download.
		downloadTask = DownloadManager.getInstance(context);
		stateMachine = packet;
		session = packet.getPacket();
		listener = (DownloadListener)packet.getListener();
		request = (DownloadHandshake) packet.getData();
		downloadTask.setDownloadInfo(request);
		this.channel = channel;
		try {
			// Layout: bytes 0-1 status, byte 2 packet type, rest body; a payload shorter than 3
			// bytes throws and is reported as a parse error below.
			byte[] payload = session.getPayload();
			byte[] lengthBuff = new byte[2];
			for(int i = 0; i < 2; i++){
				lengthBuff[i] = payload[i];
			}
			byte type = payload[2];
			// The two status bytes are added to 30000 to form the value looked up in ErrorCode.
			int resp = 30000 + ByteUtils.bytesToInt(lengthBuff);
			ErrorCode result = ErrorCode.fromValue(resp);
			if(result == ErrorCode.Success){
				if(type==0x00){
					/**
					 * 文件握手信息：解析握手信息内容，初始化下载任务并通知服务器
					 */
					int jsonLen = payload.length - 3;
					byte[] jsonBuf = new byte[jsonLen];
					for(int j = 0; j < jsonLen; j++){
						jsonBuf[j] = payload[j+3];
					}
					String json = ByteUtils.bytesToString(jsonBuf);
					BmobLog.i("CommandDownload 接收到的文件握手信息："+json);
					UploadInfo info = new UploadInfo(new JSONObject(json));
					downloadTask.setUploadInfo(info);
					// prepare is called only after the upload info from this handshake has been
					// set.
					downloadTask.prepare();
					downloadType = request.getType();
					stateMachine.setProgress(RequestState.PROCESSING);
					// MODE_1 and MODE_2 resume from the saved index; MODE_0 and any other type
					// start from 0.
					int notiedID = 0;
					if(downloadType==Modes.MODE_0){
						notiedID = 0;
					}else if(downloadType==Modes.MODE_1){
						notiedID = downloadTask.getResumeIndex();
					}else if(downloadType==Modes.MODE_2){
						notiedID = downloadTask.getResumeIndex();
					}
					// The id sent is always Modes.MODE_0; only the start index depends on
					// the download type.
					notifyServer(Modes.MODE_0, notiedID);
				}else{
					// Every non-zero type byte is treated as a data chunk.
					writeFileChunk(payload);
				}
			}else{
				BmobLog.i("CommandDownload-->状态码错误："+resp);
				postError(listener,resp,ErrorCode.messageOf(result));
			}
		} catch (Exception e) {
			BmobLog.i("CommandDownload-->解析数据包错误："+e);
			// Any exception, such as malformed JSON or a short payload, is reported as a parse
			// exception.
			postError(listener,ErrorCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),e.getMessage());
		}
	}
	private int downloadType = 0;
	@Override
	public final boolean isFinished() {
		return finished;
	}
	@Override
	public final void clear() {
		
	}
	/**
	 * 本次接收到的是数据块信息，需要根据数据块中的包索引写入到文件指定位置
	 */
	private void writeFileChunk(byte[] payload){
		// Index width: type 1 gives 4 bytes, type 0 or any other value gives 2 bytes.
		int sizeType = downloadTask.getFileInfo().getIndexType();
		int sizeIndexLen = sizeType==0?2:sizeType==1?4:2;
		byte[] sizeIndexBuff = new byte[sizeIndexLen];
		for(int i = 0; i < sizeIndexLen; i++){
			sizeIndexBuff[i] = payload[i+3];
		}
		int pktId = ByteUtils.bytesToInt(sizeIndexBuff);
		int fileBuffer = downloadTask.getBufferSize();
		RandomAccessFile raf = null;
		try {
			// An out-of-range index is dropped without an error, but the finally block still runs
			// the completion check.
			if(pktId < 0 || pktId >= downloadTask.getChunkCount()){
				BmobLog.i("CommandDownload-->包索引超出范围："+pktId);
				return;
			}
			raf = new RandomAccessFile(downloadTask.getFilePath(),"rw");
			// The chunk is written at pktId * bufferSize, so index 3 with an 8192-byte buffer
			// starts at byte 24576, whatever the file holds so far.
			long skipLen = (long)pktId * fileBuffer;
			raf.seek(skipLen);
			// Example: a 1000-byte payload with a 2-byte index leaves 1000 - 3 - 2 = 995 data
			// bytes.
			int binLength = payload.length - 3 - sizeIndexLen;//数据块长度
			byte[] binBuff = new byte[binLength];//二进制数据块
			for(int i = 0; i < binLength; i++){
				binBuff[i] = payload[i+3+sizeIndexLen];
			}
			if(downloadTask.getCompressType()==1){
				//数据块经过GZIP压缩，解压后写入
				byte[] buff = new byte[downloadTask.getBufferSize()];
				int count;
				InputStream compressedDataStream = null;
				GZIPInputStream uncompressedDataStream = null;
				compressedDataStream = new ByteArrayInputStream(binBuff);
				uncompressedDataStream = new GZIPInputStream(compressedDataStream);
				// Decompressed bytes are written one after another from the chunk offset, up to
				// fileBuffer bytes per read.
				while ((count = uncompressedDataStream.read(buff, 0, fileBuffer)) != -1) {
					raf.write(buff,0,count);
				}
				uncompressedDataStream.close();
			}else{
				//如果不用GZIP解压
				raf.write(binBuff,0,binBuff.length);
			}
			//写入完成
			
			/**保存已写入的包索引，并计算进度：
			 * 最后一个包写入后进度为完成，否则按包索引*缓冲/文件总长度计算，未完成时最多为99
			 */
			downloadTask.saveChunkIndex(pktId);
			double comcount = 0;
			double comp=0;
			int porc = 0;
			if((pktId+1)==downloadTask.getChunkCount()){
				comp = 1;
			}else{
				// Example: index 5, buffer 8192, length 100000 gives 40960 / 100000 = 0.4096, so
				// progress 40.
				comcount = (double)pktId*downloadTask.getBufferSize();
				comp = comcount/downloadTask.getFileLength();
			}
			porc = (int)((comp)*100);
			// Capped at 99 so that 100 is posted only by onDownloadComplete.
			porc = porc>=100?99:porc;
			this.postProcess(listener, downloadTask.getFilePath(), porc);
		} catch (Exception e) {
			//写入或解压失败：报告错误并注销请求，之后的数据块不再写入，下载也不会报告完成
			stateMachine.setProgress(RequestState.ERROR);
			postError(listener,ErrorCode.File_Download_File_Err.getValue(),ErrorCode.messageOf(ErrorCode.File_Download_File_Err));
			RequestManager.getInstance(context).removeCommand(getCommandId(), getAddress());
		}finally{
			// Runs after success, the out-of-range return and the error path alike, so any packet
			// can trigger completion once the manager reports complete.
			if(downloadTask.isComplete()){
				onDownloadComplete();
			}
			if(raf!=null){
				try {
					raf.close();
				} catch (IOException ie) {
				}
			}
		}
	}
	
	private void onDownloadComplete(){
		this.postProcess(listener, downloadTask.getFilePath(), 100);
		String filePath =downloadTask.getFilePath();
		// The path is read before finish() is called below, and the listener gets it through
		// postResponse.
		this.postResponse(new Runnable(){
			@Override
			public void run() {
				listener.onSuccess(filePath);
			}
		});
		//返回一个完成文件的数据包到服务器
		notifyServer(Modes.MODE_3, downloadTask.getCompleteStatus());
		downloadTask.finish();
		// Makes isFinished return true for this instance.
		finished = true;
		stateMachine.setProgress(RequestState.FINISHED);		
		RequestManager.getInstance(context).removeCommand(getCommandId(), getAddress());
	}
	
	/**
	 * Sends a notify packet with this command's id and header; when the channel is closed it marks
	 * the request ERROR and reports a socket failure, while exceptions are only logged.
	 */
	private void notifyServer(int id,int status){
		EncodedPacket packet;
		try {
			packet = new EncodedPacket((short)getCommandId(),session.getHeader(),
					downloadTask.buildNotifyData(id,status));
			ByteBuffer buff = packet.toByteBuffer();
			if(channel!=null&&channel.isOpen()){
				channel.write(buff);
			}else{
				stateMachine.setProgress(RequestState.ERROR);
				postError(listener,ErrorCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(),ErrorCode.messageOf(ErrorCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
			}
		} catch (Exception e) {
			BmobLog.i("notifyServer--->type = "+id+"错误异常："+e.getMessage());
		}
	}
}
