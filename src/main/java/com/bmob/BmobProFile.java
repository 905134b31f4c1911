/*
 * Provides a singleton that uploads, downloads, deletes and signs remote files and builds
 * thumbnails, all over one socket inherited from BaseFileService. Each remote call first runs
 * checkConnection, then registers a request or command with the shared RequestManager, marks it
 * START, writes its payload and installs a fresh SocketResponseHandler. Replies reach the
 * listeners through those handlers. LocalStore records of earlier uploads and downloads let repeat
 * calls answer from local data without touching the network. Limits and scale models come from
 * LocalSettings keys, so getInstance must have set appContext and spUtil before any other call.
 */
package com.bmob;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.bmob.v3.util.LocalSettings;
import cn.bmob.v3.core.helper.BmobFileHelper;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.base.BaseFileService;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadBatchListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.e.a.FileInfo;
import com.bmob.btp.entity.model.ScaleModel;
import com.bmob.btp.handler.SocketResponseHandler;
import com.bmob.btp.f.AccessUrlCommand;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.DeleteFileRequest;
import com.bmob.btp.f.RequestState;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.f.ThumbnailCommand;
import com.bmob.btp.h.ErrorCode;
import com.bmob.btp.h.FileTypes;
import com.bmob.db.LocalStore;
import com.bmob.thumbnail.BmobThumbnailRequester;
import com.bmob.utils.BmobLog;
import com.bmob.utils.Charsets;
import com.bmob.utils.BtpUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Bmob 专属功能，基于Bmob对文件服务器基础之上的扩展
 * @ClassName: BmobProFile
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BmobProFile extends BaseFileService {

    /**
     * Set by start from the application context, so a short-lived Activity passed in is not held;
     * the cache directory and every LocalStore lookup use it.
     */
    Context appContext;
    /**
     * Shared registry that finds or creates upload and download requests and stores the commands
     * whose replies the socket handlers match.
     */
    RequestManager taskManager;
    /**
     * Source of the stored upload size limit, the scale-model JSON and the server time offset read
     * by signURL.
     */
    public LocalSettings spUtil;

    /**
     * Guards creation of the singleton.
     */
    private static Object sLock = new Object();
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private volatile static BmobProFile sInstance;

    /**
     * Double-checked locking: only a caller that finds the instance null takes the lock, so start
     * runs only while the instance is being first created. Later callers get the existing instance
     * even when they pass a different context.
     */
    public static BmobProFile getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new BmobProFile();
                }
                // start runs inside the lock, so a concurrent first caller cannot get the instance
                // before its context and settings are set.
                sInstance.start(context);
            }
        }
        return sInstance;
    }

    /**
     * Replaces the context and preference helper each time it is called, and fetches the shared
     * RequestManager for that context.
     */
    public void start(Context context) {
        this.appContext = context.getApplicationContext();
        this.spUtil = new LocalSettings(appContext);
        taskManager = RequestManager.getInstance(appContext);
    }

    /** 缩略图缓存目录 */
    public File getCacheThumbnailDir() {
        // Thumbnails live in a subfolder of the app cache directory, so the system may clear them.
        // Callers must treat a missing file as a cache miss.
        File dir = new File(appContext.getCacheDir(), "bmob_thumbnail");
        // Runs on every call so the folder is recreated if the cache was cleared. The boolean
        // result is not checked.
        dir.mkdirs();
        return dir;
    }

    /** 缓存目录中名为 name 的缩略图 */
    public File getThumbnail(String name) {
        return new File(getCacheThumbnailDir(), name);
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param uploadListener
     * @return BTPFileResponse
     * @Title: upload
     */
    public BTPFileResponse upload(final String filePath, final UploadListener uploadListener) {
        // checkFile fills the response returned to the caller. Its status code is changed below
        // for the size-limit and already-uploaded cases.
        final BTPFileResponse response = BmobFileHelper.checkFile(filePath);
        if (!response.isExists()) {
            this.postError(uploadListener, ErrorCode.SDK_ERROR_FILE_NOT_EXIST.getValue(), filePath + ErrorCode.messageOf(ErrorCode.SDK_ERROR_FILE_NOT_EXIST));
        } else {
            File file = new File(filePath);
            // 获取数据库该文件的状态
            boolean hasCache = LocalStore.getInstance(appContext).hasUploadRecord(filePath);
            long uploadedSize = LocalStore.getInstance(appContext).getUploadedSize(filePath);
            long localSize = file.length();
            // A new upload is needed when there is no record, or when the recorded uploaded size
            // differs from the current length. For example, a record of 500 bytes against a file
            // now 800 bytes long starts the transfer again.
            boolean needsUpload = !hasCache || (uploadedSize != localSize);
            if (needsUpload) {
                checkConnection(appContext, true, new CommonListener() {

                    @Override
                    public void onSuccess() {
                        File file = new File(filePath);
                        // The limit is stored as a decimal string. An unparseable value makes
                        // parseLong throw inside this callback.
                        String limit = spUtil.getValue("userFileLimit", "");
                        long maxSize = 0;
                        if (!TextUtils.isEmpty(limit)) {
                            maxSize = Long.parseLong(limit);
                        }
                        BmobLog.i("上传文件的最大限制：" + maxSize + ",当前大小：" + file.length());
                        // When no limit is stored, maxSize stays 0, so any file with content is
                        // rejected here with the size-limit error.
                        if (file.length() > maxSize) {
                            response.setStatusCode(ErrorCode.SDK_ERROR_FILE_SIZE_LIMIT.getValue());
                            postError(uploadListener, ErrorCode.SDK_ERROR_FILE_SIZE_LIMIT.getValue(), filePath + ErrorCode.messageOf(ErrorCode.SDK_ERROR_FILE_SIZE_LIMIT));
                        } else {
                            // Looks up an existing request for the same path and length, so a
                            // retried upload reuses the registered request and its listener
                            // instead of adding a second one.
                            BaseRequest request = taskManager.findUpload(filePath, file.length());
                            if (null == request) {
                                BmobLog.i(BmobProFile.class, "-----------新建upload request---------------------------");
                                request = taskManager.createUpload(filePath, uploadListener);
                            } else {
                                BmobLog.i(BmobProFile.class, "-----------已经存在upload request---------------------------");
                            }
                            // The request is marked START before the payload is built. Progress is
                            // then read after buildPayload, and that value decides whether
                            // anything is sent.
                            request.setProgress(RequestState.START);
                            ByteBuffer payload = request.buildPayload();
                            int progress = request.getProgress();

                            BmobLog.i(BmobProFile.class, "-----------upload request当前状态：" + progress);
                            // Only a fresh or failed request is written. Any other state means a
                            // transfer is already running, and writing again would duplicate it.
                            if (progress == RequestState.START || progress == RequestState.ERROR) {// 如果请求未开始或者当前为报错状态，要重新开始请求
                                mSocket.write(payload);
                                // Each write installs a new handler on the shared socket, so the
                                // reply goes to the handler of the most recent request.
                                mSocket.setResponseHandler(new SocketResponseHandler(appContext, mSocket));
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        postError(uploadListener, code, msg);
                    }
                });

            } else {
                BmobLog.i("---------------------该文件已经上传过，且文件大小一致-------------------");
                // Answers from the stored record alone: the file name, the stored URL and the
                // stored JSON extra saved by an earlier upload.
                String filename = LocalStore.getInstance(appContext).getUploadFileName(filePath);
                String group = LocalStore.getInstance(appContext).getUploadedUrl(filePath);
                String preCache = LocalStore.getInstance(appContext).getUploadExtra(filePath);
                BmobLog.i("本地存储的备用信息：" + preCache);
                BmobFile bmobFile = null;
                try {
                    // If the stored extra is missing or is not valid JSON, the exception is caught
                    // and bmobFile stays null, so the listener still gets the name and URL.
                    FileInfo fileInfo = new FileInfo(new JSONObject(preCache));
                    bmobFile = new BmobFile(fileInfo.getFilename(), fileInfo.getGroup(), fileInfo.getFullUrl());
                } catch (Exception e) {

                }
                postUploadSuccess(uploadListener, filename, group, bmobFile);
                // The already-uploaded code is set after the success callback, so a caller can
                // tell a cached answer from a started transfer.
                response.setStatusCode(ErrorCode.SDK_ERROR_FILE_UPLOADED.getValue());
            }
        }
        return response;
    }

    /** 批量上传
     * @Title: uploadBatch
     * @param filePaths
     * @param listener
     * @return void
     */
    public void uploadBatch(final String[] filePaths, final UploadBatchListener listener) {
        // Files are uploaded strictly one after another, starting at index 0 with empty result
        // lists that are shared by all steps.
        if (null != filePaths && filePaths.length > 0) {
            this.uploadBatchAt(0, filePaths, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<BmobFile>(), listener);
        } else {
            listener.onError(ErrorCode.SDK_ERROR_FILE_NOT_EXIST.getValue(), "the filePaths " + ErrorCode.messageOf(ErrorCode.SDK_ERROR_FILE_NOT_EXIST));
        }
    }

    /**
     * Works out whether this index is the final one. With three paths, indexes 0 and 1 pass
     * last=false and index 2 passes last=true.
     */
    private void uploadBatchAt(final int index, final String[] filePaths, final List<String> urls,
                               final List<String> fullUrls, final List<BmobFile> files, final UploadBatchListener listener) {

        BmobLog.i(BmobProFile.class, "正在上传第" + index + "个文件");
        final int total = filePaths.length;
        if (index + 1 < total) {
            this.uploadBatchStep(false, total, index, filePaths, urls, fullUrls, files, listener);
        } else {
            this.uploadBatchStep(true, total, index, filePaths, urls, fullUrls, files, listener);
        }
    }

    private void uploadBatchStep(final boolean last, final int total, final int index,
                                 final String[] filePaths, final List<String> urls, final List<String> fullUrls, final List<BmobFile> files,
                                 final UploadBatchListener listener) {
        // Each step relies on upload, so a file that was already uploaded completes at once from
        // its local record.
        String filePath = filePaths[index];
        this.upload(filePath, new UploadListener() {

            @Override
            public void onSuccess(String filename, String url, BmobFile file) {
                // The three lists grow in step, so position i of each list belongs to
                // filePaths[i].
                urls.add(filename);
                fullUrls.add(url);
                files.add(file);
                // The arrays are sized to the full batch, so slots for files not yet uploaded are
                // null. With three paths, after the first success each array is [first, null,
                // null].
                listener.onSuccess(last, urls.toArray(new String[total]), fullUrls.toArray(new String[total]), files.toArray(new BmobFile[total]));
                // The next file is started only from this success callback, so an error on any
                // file ends the batch and later files are never tried.
                if (!last) {
                    uploadBatchAt(index + 1, filePaths, urls, fullUrls, files, listener);
                }
            }

            @Override
            public void onProgress(int progress) {
                // Reports the 1-based file position, the progress of that file, the batch size and
                // a batch percentage computed from position and total.
                listener.onProgress(index + 1, progress, total, BtpUtils.computePercent(index + 1, total));
            }

            @Override
            public void onError(int statuscode, String errormsg) {
                // Errors are passed on unchanged and carry no index, so the listener cannot tell
                // which file failed from this call alone.
                listener.onError(statuscode, errormsg);
            }
        });
    }


    /**
     * 下载文件
     *
     * @param fileName 文件名
     * @param downloadListener
     * @return BTPFileResponse
     * @Title: download
     */
    public BTPFileResponse download(final String fileName, final DownloadListener downloadListener) {
        // Starts as a bare response. Only the cached-file branch gives it a status code.
        final BTPFileResponse response = new BTPFileResponse();

        //是否有缓存
        boolean hasCache = false;
        //是否需要重新下载
        boolean needsDownload = false;
        hasCache = LocalStore.getInstance(appContext).hasDownloadRecord(fileName);
        //本地是否已经下载了该文件
        int downloadStatus = LocalStore.getInstance(appContext).getDownloadStatus(fileName);
        //localPath：由本地记录文件中获得的保存在本地的绝对路径
        String localPath = null;
        localPath = LocalStore.getInstance(appContext).getDownloadPath(fileName);
        // A download counts as finished only when a stored path exists, a record exists and the
        // stored status is 1.
        if (localPath != null && hasCache && downloadStatus == 1) {
            //如果本地已有缓存文件且下载成功，记录在本地记录文件中的成功路径存在，则不下载
            File file = new File(localPath);
            // The record alone is not trusted. A file recorded as downloaded but missing on disk
            // is fetched again.
            needsDownload = !file.exists();
        } else {
            //如果本地没有记录的路径，或本地没有该缓存文件，或未下载成功，重新下载。
            needsDownload = true;
        }
        if (needsDownload) {
            // An existing request for the same name is reused, so repeated calls do not register
            // duplicate downloads.
            BaseRequest request = taskManager.findDownload(fileName);
            if (null == request) {
                BmobLog.i(BmobProFile.class, "-----------新建Download request---------------------------");
                request = taskManager.createDownload(fileName, downloadListener);
            } else {
                BmobLog.i(BmobProFile.class, "-----------已经存在Download request---------------------------");
            }
            request.setProgress(RequestState.START);
            // Unlike upload, the payload and progress are taken before the connection check, so
            // the request is registered and marked START even if the check fails.
            final ByteBuffer payload = request.buildPayload();
            final int progress = request.getProgress();

            BmobLog.i(BmobProFile.class, "-----------Download request当前状态：" + progress);
            this.checkConnection(appContext, false, new CommonListener() {

                @Override
                public void onSuccess() {
                    // Uses the progress captured before the check. A request already in flight is
                    // not written again.
                    if (progress == RequestState.START || progress == RequestState.ERROR) {// 如果请求未开始或者当前为报错状态，要重新开始请求
                        mSocket.write(payload);
                        mSocket.setResponseHandler(new SocketResponseHandler(appContext, mSocket));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    postError(downloadListener, code, msg);
                }
            });
        } else {
            // The path is read again from the store, and the listener gets it through the success
            // path with the already-downloaded code.
            String downloadedPath = LocalStore.getInstance(appContext).getDownloadPath(fileName);
            response.setStatusCode(ErrorCode.SDK_ERROR_FILE_DOWNLOADED.getValue());
            postDownloadSuccess(downloadListener, downloadedPath);
        }
        return response;
    }

    /**
     * 提交缩略图任务
     *
     * @param fileName
     * @param modelId
     * @param listener
     * @return void
     * @Title: submitThumnailTask
     */
    public void submitThumnailTask(final String fileName, final int modelId, final ThumbnailListener listener) {
        if (TextUtils.isEmpty(fileName)) {
            postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL));
        } else {
            // Only model ids 1 to 6 are accepted. For example, 0 and 7 both get the model-id error
            // before any connection check.
            if (modelId <= 0 || modelId > 6) {
                postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_MODEL_ID_0.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_MODEL_ID_0));
            } else {
                // The next value of the shared counter becomes this command's serial.
                // The request is registered before the connection check, so it is added even when
                // onError is reported.
                final BaseRequest request = taskManager.addCommand(new ThumbnailCommand(
                        RequestManager.nextSerial(), fileName, modelId, listener));
                checkConnection(appContext, true, new CommonListener() {
                    @Override
                    public void onSuccess() {
                        // The scale models are read from settings on each call. An empty or
                        // unparseable value gives an empty map and the scale-mode-null error.
                        String modelString = spUtil.getValue("userScaleModels", "");
                        List<ScaleModel> list = BtpUtils.fromJsonString(modelString);
                        Map<Integer, ScaleModel> maps = BtpUtils.mapById(list);
                        if (maps.size() > 0) {
                            // The id must also be one of the stored models; passing the 1-to-6
                            // range check alone is not enough.
                            if (maps.containsKey(modelId)) {
                                request.setProgress(RequestState.START);
                                final ByteBuffer payload = request.buildPayload();
                                mSocket.write(payload);
                                mSocket.setResponseHandler(new SocketResponseHandler(appContext, mSocket));
                            } else
                                postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NOT_EXIST.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NOT_EXIST));
                        } else {
                            postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NULL.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NULL));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        postError(listener, code, msg);
                    }
                });

            }
        }

    }

    /** 获取预设的缩略图
     * @Title: getLocalThumbnail
     * @param localPath
     * @param modelId
     * @param listener
     * @return void
     */
    public void getLocalThumbnail(final String localPath, final int modelId, final LocalThumbnailListener listener) {
        // The local image must exist before any type check or connection check.
        final BTPFileResponse response = BmobFileHelper.checkFile(localPath);
        if (!response.isExists()) {
            postError(listener, ErrorCode.SDK_ERROR_FILE_NOT_EXIST.getValue(), localPath + ErrorCode.messageOf(ErrorCode.SDK_ERROR_FILE_NOT_EXIST));
            return;
        }
        FileTypes.FileType type = FileTypes.getFileType(localPath);
        // A path whose type cannot be found is treated as type code 0 and checked as a non-image.
        boolean isImage = FileTypes.isImage(null == type ? 0 : type.typeCode);
        if (!isImage) {//仅支持图片缩略图
            postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT));
        } else {
            // The connection check is needed here only to have the current scale models; the
            // thumbnail is built locally by BmobThumbnailRequester.
            checkConnection(appContext, true, new CommonListener() {
                @Override
                public void onSuccess() {
                    String scaleString = spUtil.getValue("userScaleModels", "");
                    List<ScaleModel> scales = BtpUtils.fromJsonString(scaleString);
                    Map<Integer, ScaleModel> maps = BtpUtils.mapById(scales);
                    if (maps.size() > 0) {
                        if (maps.containsKey(modelId)) {
                            ScaleModel scale = maps.get(modelId);
                            // The cache name is built from the source path, model id, model size
                            // and a fixed quality of 100. A change to any of these misses the old
                            // cached file.
                            String localFile = BtpUtils.buildThumbnailName(
                                    localPath, modelId, scale.getWidth(), scale.getHeight(), 100);
                            File cacheThumbFile = getThumbnail(localFile);
                            // A zero-length cached file is treated as absent and built again, so a
                            // file left by an interrupted write is not returned.
                            if (cacheThumbFile.exists() && cacheThumbFile.length() > 0) {
                                postThumbnailSuccess(listener, cacheThumbFile.getAbsolutePath());
                            } else {

                                // The true flag selects scaling by the stored model; the
                                // custom-size overload passes false with the caller's own size.
                                BmobThumbnailRequester requester = BmobThumbnailRequester.create(localPath, listener).setScale(true, modelId, scale.getWidth(), scale.getHeight());
                                requester.request(appContext, localFile, 100);
                            }
                        } else
                            postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NOT_EXIST.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NOT_EXIST));
                    } else {
                        postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NULL.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_SCALE_MODE_NULL));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    postError(listener, code, msg);
                }
            });
        }
    }

    /** 获取自定义尺寸的缩略图
     * @Title: getLocalThumbnail
     * @param localPath
     * @param modelId
     * @param width
     * @param height
     * @param listener
     * @return void
     */
    public void getLocalThumbnail(final String localPath, final int modelId, final int width, final int height, LocalThumbnailListener listener) {
        // Uses quality 100, the same value the preset-model path uses.
        this.getLocalThumbnail(localPath, modelId, width, height, 100, listener);
    }

    /**
     * Builds directly with the given size and quality. It makes no file-existence, image-type or
     * connection check and does not look in the thumbnail cache here.
     */
    public void getLocalThumbnail(final String localPath, final int modelId, final int width, final int height, int quality, LocalThumbnailListener listener) {
        String targetPath = BtpUtils.buildThumbnailName(localPath, modelId, width, height, quality);
        BmobThumbnailRequester requester = BmobThumbnailRequester.create(localPath, listener).setScale(false, modelId, width, height);
        requester.request(appContext, targetPath, quality);
    }

    /** 本地拼接url
     *
     * @param fileName   文件名
     * @param fileUrl    原始URL
     * @param accessKey  访问用的key
     * @param effectTime 有效时长，单位 秒
     * @param secretKey  签名用的密钥，为空时不签名
     * @return 返回完整的URL连接
     */
    public String signURL(final String fileName, final String fileUrl, final String accessKey, final long effectTime, final String secretKey) {
        // Any exception during signing returns this empty string, because url is assigned only as
        // the last step of each branch.
        String url = "";
        try {
            // With no secret, only the access key is appended and no expiry or token is added.
            if(TextUtils.isEmpty(secretKey)){
                String ak = "?t=2&a=" + accessKey;
                url = fileUrl + ak;
            } else {
                long serverTime = spUtil.getLong("server_interval", 0L);
                long clientTime = System.currentTimeMillis() / 1000;
                // The expiry is the client time in seconds, minus the stored server_interval, plus
                // the lifetime. For example, a client time of 1000, an interval of 40 and a
                // lifetime of 300 give an expiry of 1260.
                long expire = clientTime - serverTime + effectTime;//过期时间，单位：秒
                // The signed text is a slash, the file name and the expiry with no separator, so
                // "a.jpg" with expiry 1260 signs "/a.jpg1260". The same expiry appears as the e
                // parameter.
                String text = "/" + fileName + expire;//签名内容
                String ak = "?t=2&a=" + accessKey + "&e=" + expire;
                byte[] b = BmobFileHelper.sign(text, secretKey);
                // NO_WRAP keeps the token on one line. Swapping '+' for '-' and '/' for '_' gives
                // the URL-safe Base64 alphabet, while '=' padding is left in place.
                String token = new String(Base64.encode(b, Base64.NO_WRAP), Charsets.UTF_8).replace("+", "-").replace("/", "_");
                url = fileUrl + ak + "&token=" + token;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /** 获取文件访问连接的接口
     * @Title: getAccessURL
     * @param fileName
     * @param listener
     * @return void
     */
    public void getAccessURL(final String fileName, final GetAccessUrlListener listener) {
        // An empty name reports the thumbnail file-name-null code, the same code used by
        // submitThumnailTask and deleteFile.
        if (TextUtils.isEmpty(fileName)) {
            postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL));
        } else {
            checkConnection(appContext, true, new CommonListener() {
                @Override
                public void onSuccess() {
                    // The command is created only after the connection check passes, so a failed
                    // check registers nothing. Each command takes the next value of the shared
                    // serial counter.
                    BaseRequest request = taskManager.addCommand(new AccessUrlCommand(
                            RequestManager.nextSerial(), fileName, listener));
                    request.setProgress(RequestState.START);
                    final ByteBuffer payload = request.buildPayload();
                    // The payload is written at once and never checked for progress, so every call
                    // sends a new request even for the same name.
                    mSocket.write(payload);
                    mSocket.setResponseHandler(new SocketResponseHandler(appContext, mSocket));
                }

                @Override
                public void onError(int code, String msg) {
                    postError(listener, code, msg);
                }

            });
        }

    }

    /**
    * @return void
    * @Title: deleteFile
    * @Description: 删除文件
    */
    public void deleteFile(final String fileName, final DeleteFileListener listener) {
        // Rejects an empty name before any network work, using the same code as the access-URL
        // lookup.
        if (TextUtils.isEmpty(fileName)) {
            postError(listener, ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL.getValue(), ErrorCode.messageOf(ErrorCode.SDK_ERROR_THUMBNAIL_FILE_NAME_NULL));
        } else {
            checkConnection(appContext, true, new CommonListener() {
                @Override
                public void onSuccess() {
                    // As with getAccessURL, the delete request is registered only once the
                    // connection is confirmed, with a fresh serial from the shared counter.
                    BaseRequest request = taskManager.addCommand(new DeleteFileRequest(
                            RequestManager.nextSerial(), fileName, listener));
                    request.setProgress(RequestState.START);
                    final ByteBuffer payload = request.buildPayload();
                    mSocket.write(payload);
                    // A new response handler replaces the previous one on the shared socket after
                    // every delete, as in the other network calls.
                    mSocket.setResponseHandler(new SocketResponseHandler(appContext, mSocket));
                }

                @Override
                public void onError(int code, String msg) {
                    postError(listener, code, msg);
                }

            });
        }
    }
}
