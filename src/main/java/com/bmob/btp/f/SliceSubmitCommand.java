/*
 * Submits a slice's transcoding settings as a GetBusiData command. The constructor copies the file
 * name and numeric settings from the BmobSliceTask, and buildPayload packs them into a
 * TranscodeRequest framed by buildBusiPacket with the number 4.
 */
package com.bmob.btp.f;

import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.constant.CommandType;
import com.bmob.btp.e.a.TranscodeRequest;
import com.bmob.video.BmobSliceTask;

import java.nio.ByteBuffer;

public final class SliceSubmitCommand extends BaseRequest {
    private String fileName;// 檔案名稱

    private int audioBitrate;

    private int audioSampleRate;

    private int width;

    private int height;

    private int videoBitrate;

    private int videoFps;

    private int reserved;

    private int timestamp;

    /**
     * Values are copied at construction, so later changes to the task are not sent.
     */
    public SliceSubmitCommand(int serial, BmobSliceTask slice, SubmitListener submitListener) {
        super(serial, CommandType.GetBusiData, submitListener);
        this.fileName = slice.getFileName();
        this.audioBitrate = slice.getAudioBitrate();
        this.audioSampleRate = slice.getAsmp();
        this.width = slice.getWidth();
        this.height = slice.getHeight();
        this.videoBitrate = slice.getVideoBitrate();
        this.videoFps = slice.getVideoFps();
        this.reserved = 0;
        this.timestamp = slice.getTst();
    }

    @Override
    public final ByteBuffer buildPayload() {
        // Width and height are joined with an x: 1280 and 720 give "1280x720".
        String resolution = width + "x" + height;
        TranscodeRequest request = new TranscodeRequest(fileName, audioBitrate, audioSampleRate, resolution, videoBitrate, videoFps, reserved, timestamp);
        return buildBusiPacket(getSerial(), 4, request);
    }
}
