/*
 * Defines the command codes passed to EncodedPacket when requests are built, and turns a raw code
 * back into its constant through fromValue; any code without a case, including 0, decodes to
 * BTP_NULL.
 */
package com.bmob.btp.constant;

/**
 * 业务号
 *
 */
public enum CommandType {
    BTP_NULL(0),
    /**
     * 第一次握手
     */
    ShakeHands_One(11),
    /**
     * 第二次握手
     */
    ShakeHands_Two(12),
    /**
     * 接入应答
     */
    Ready_Access(13),
    /**
     * 事件汇报
     */
    Report(14),
    /**
     * 获取外网ip以及就近端口
     */
    Extra_Address_Tracker(15),
    /**
     * 文件上传
     */
    UpLoad(16),
    /**
     * 文件下载
     */
    Download(17),
    /**
     * 业务请求回应
     */
    GetBusiData(18);

    /**
     * Numeric command code returned by getValue; the constants use 0 and 11 to 18.
     */
    private int value;

    CommandType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Decodes with an explicit switch, so a new constant also needs a case here or it will decode
     * as BTP_NULL; for example fromValue(16) gives UpLoad and fromValue(99) gives BTP_NULL.
     */
    public static final CommandType fromValue(int value) {
        CommandType ret;
        switch (value) {
            case 11:
                ret = ShakeHands_One;
                break;
            case 12:
                ret = ShakeHands_Two;
                break;
            case 13:
                ret = Ready_Access;
                break;
            case 14:
                ret = Report;
                break;
            case 15:
                ret = Extra_Address_Tracker;
                break;
            case 16:
                ret = UpLoad;
                break;
            case 17:
                ret = Download;
                break;
            case 18:
                ret = GetBusiData;
                break;
            default:
                ret = CommandType.BTP_NULL;
                break;
        }
        return ret;
    }
}
