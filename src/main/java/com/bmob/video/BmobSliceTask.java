/*
 * Holds the parameters of one video slicing job as a plain value object with getters and setters.
 * BmobVideo.submitSliceTask reads these values, rejects out-of-range ones, and writes defaults
 * back into the same object for the audio sample rate and the slice interval when they are left at
 * 0.
 */
package com.bmob.video;

import com.bmob.btp.e.ProtocolEntity;

/**
 * 视频的切片信息
 */
public class BmobSliceTask extends ProtocolEntity {

    private static final long serialVersionUID = 1L;

    //视频名称，必填参数
    private String fileName;
    //音频采样率，可不填，默认22050，不小于8000
    private int audioSampleRate;
    //音频码率，可不填，不小于64000
    private int audioBitrate;
    //视频宽，必填参数，不小于50
    private int width;
    //视频高，必填参数，不小于50
    private int height;
    //视频码率，可不填，不小于128000
    private int videoBitrate;
    //视频帧率，可不填，不小于20
    private int videoFps;
    //切片时间间隔，可不填，默认10s，范围5~100
    private int tsLength;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads audioSampleRate. A value of 0 means unset, and submitSliceTask then stores 22050 here
     * before sending. A nonzero value below 8000, such as 4000, is rejected.
     */
    public int getAsmp() {
        return audioSampleRate;
    }

    public void setAsmp(int asmp) {
        this.audioSampleRate = asmp;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    /**
     * Reads tsLength. A value of 0 is replaced by 10 on submit. Otherwise 5 through 100 inclusive
     * pass, while 3 or 120 are rejected.
     */
    public int getTst() {
        return tsLength;
    }

    public void setTst(int tst) {
        this.tsLength = tst;
    }
}
