/*
 * Gives the app one shared entry point for video server requests. getInstance creates the instance
 * and calls start, which binds the application context and the RequestManager client. Each request
 * first runs the inherited checkConnection. On success it registers a command with the client
 * under a fresh serial from RequestManager.nextSerial and writes that request's payload to the
 * inherited mSocket. On failure it passes the status and message to the caller's listener through
 * postError. context and client stay null until start has run.
 */
package com.bmob.video;

import android.content.Context;
import android.text.TextUtils;

import com.bmob.base.BaseFileService;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.VideoPlayListener;
import com.bmob.btp.h.ErrorCode;
import com.bmob.btp.e.a.PageDataRequest;
import com.bmob.btp.f.BaseRequest;
import com.bmob.btp.f.VideoPlayRequest;
import com.bmob.btp.f.RawPayloadCommand;
import com.bmob.btp.f.RequestManager;
import com.bmob.btp.f.SliceSubmitCommand;

/**
 * 视频类
 *
 */
public class BmobVideo extends BaseFileService {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static BmobVideo instance;
    private static Object lock = new Object();
    private Context context;
    RequestManager client;

    //获取单例
    public static BmobVideo getInstance(Context context){
        if(instance ==null){
            synchronized(lock){
                if(instance==null){
                    instance = new BmobVideo();
                }
                // Runs only for callers whose first check saw null. Once the instance exists,
                // later calls skip start and keep the context from the first caller.
                instance.start(context);
            }
        }
        return instance;
    }

    public void start(Context context) {
        // Keeps the application-wide context rather than the caller's, so an Activity passed in is
        // not held by the singleton.
        this.context = context.getApplicationContext();
        client = RequestManager.getInstance(this.context);
    }

    //提交视频切片任务
    public void submitSliceTask(final BmobSliceTask slice,final SubmitListener listener){
        // A null slice returns without calling the listener at all.
        if (slice != null){
            if(TextUtils.isEmpty(slice.getFileName())){
                postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_FILENAME_NULL.getValue(),
                        ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_FILENAME_NULL));
                return;
            }
            // The checks run in order, and only the first failure reaches the listener. For the
            // three optional rates, 0 means unset and passes as 0. An audio bitrate of 32000, for
            // example, is rejected.
            if (slice.getAudioBitrate()!=0 && slice.getAudioBitrate()<64*1000) {
                postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_ABR_LIMIT.getValue(),
                        ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_ABR_LIMIT));
                return;
            }
            if (slice.getVideoBitrate()!=0 && slice.getVideoBitrate()<128*1000) {
                postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_VBR_LIMIT.getValue(),
                        ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_VBR_LIMIT));
                return;
            }
            if (slice.getVideoFps()!=0 && slice.getVideoFps()<20) {
                postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_VFPS_LIMIT.getValue(),
                        ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_VFPS_LIMIT));
                return;
            }
            // Writes the default into the caller's slice object. A slice rejected by a later check
            // still keeps 22050 here.
            if(slice.getAsmp()==0){
                slice.setAsmp(22050);
            }else{
                if(slice.getAsmp()<8000){
                    postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_ASMP_LIMIT.getValue(),
                            ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_ASMP_LIMIT));
                    return;
                }
            }
            //width和height是必填参数，且不能小于50
            if(slice.getWidth()<50 || slice.getHeight()<50){
                postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_WIDTH_HEIGHT_50.getValue(),
                        ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_WIDTH_HEIGHT_50));
                return;
            }
            // Like the sample rate, a 0 interval is replaced in place with 10. Only nonzero values
            // are range-checked, and 5 and 100 are both accepted.
            if(slice.getTst() == 0){
                slice.setTst(10);
            }else{
                if(slice.getTst()<5||slice.getTst()>100){
                    postError(listener, ErrorCode.SDK_ERROR_VIDEO_SLICES_TS_LENGTH_5.getValue(),
                            ErrorCode.messageOf(ErrorCode.SDK_ERROR_VIDEO_SLICES_TS_LENGTH_5));
                    return;
                }
            }
            checkConnection(context, false, new CommonListener() {

                @Override
                public void onError(int statuscode, String errormsg) {
                    postError(listener, statuscode, errormsg);
                }

                @Override
                public void onSuccess() {
                    // Each submission takes a new serial. The request returned by addCommand
                    // builds the bytes written to mSocket, and the listener goes into the command.
                    BaseRequest request = client.addCommand(
                            new SliceSubmitCommand(RequestManager.nextSerial(), slice, listener));
                    mSocket.write(request.buildPayload());
                }

            });
        }
    }

    //请求播放某个视频的真实地址
    public void requestPlayUrl(final String fileName,final VideoPlayListener listener){
        // Unlike submitSliceTask, fileName is passed through without any check.
        checkConnection(context, false, new CommonListener() {
            @Override
            public void onError(int statuscode, String errormsg) {
                postError(listener, statuscode, errormsg);
            }

            @Override
            public void onSuccess() {
                BaseRequest request = client.addCommand(
                        new VideoPlayRequest(RequestManager.nextSerial(), fileName, listener));
                mSocket.write(request.buildPayload());
            }

        });
    }

    /** 发送播放统计信息
     */
    public void sendPlayStatistics(final PageDataRequest data,final CommonListener listener){
        checkConnection(context, false, new CommonListener() {

            @Override
            public void onError(int statuscode, String errormsg) {
                postError(listener, statuscode, errormsg);
            }

            @Override
            public void onSuccess() {
                // Same flow as the other requests, sending the caller's PageDataRequest inside a
                // RawPayloadCommand.
                BaseRequest request = client.addCommand(
                        new RawPayloadCommand(RequestManager.nextSerial(), data, listener));
                mSocket.write(request.buildPayload());
            }

        });
    }
}
