/*
 * Maps error and status conditions to numeric codes, and converts between codes, constants and
 * display messages. A caller can turn an int from elsewhere into a constant with fromValue, then
 * pass that constant to messageOf for text. Neither method throws when nothing matches; both fall
 * back to defaults. Video slicing statuses take a separate path: getVideoSlicesValue and
 * getVideoSlicesMessage turn the same small status integers into a code and a message through
 * parallel switch tables. Those two tables must stay in step when a status is added.
 */
package com.bmob.btp.h;

public enum ErrorCode {
	/**
	 * fromValue returns this constant for any int that no constant carries, so it also stands in
	 * for codes this enum does not list.
	 */
	Unknown_Err(30100),///未知异常
	Net_Err(30101),///网络异常
	Empty_Param_Err(30102),//参数异常
	Empty_IP_Err(30103),//无法获取到外网ip
	Empty_App_Key_Err(30104),//AppKey为空或者异常
	Empty_Token_Err(30105),
	Empty_App_Id_Err(30106),
	Empty_VERIFIED_Err(30107),//校验不通过
	
	
	File_Type_Err(30220),///文件类型不正确
	File_Shake_Decode_Json_Err(30221),///文件shake协议后，解析json失败
	File_Upload_Create_Tempfile_Err(30222),///上传文件时生成临时文件失败
	File_Upload_Shake_Err(30223),///上传文件shake失败
	File_Upload_File_Name_Miss(30224),///找不到上传文件的文件名
        File_Upload_File_Err(30225),
	File_Upload_Maxstore_Err(30226),///已经超过规定的文件空间大小
	File_Upload_UploadSize_Err(30227),///已经超过规定的每月文件上传流量

	File_Download_Shake_Err(30240),///下载文件shake失败
	File_Download_File_Err(30241),///下载文件传输失败
        File_Download_DownloadSize_Err(30242),///已经超过规定的每月文件下载流量
	
	/**
	 * Of the 303xx and 304xx handshake codes, only Shake_One_NO_Available_JobServer_Err has its
	 * own text in messageOf; the rest fall to its default.
	 */
	Shake_Two_Decrypt_Err(30301),///socket服务器端shakeTwo解密失败
	Shake_Two_Check_Ready_Err(30302),///socket服务器端shakeTwo检测Job服务器是否可用
	Shake_Two_Check_IP_Err(30303),///socket服务器检测ip是否存在
	
	
	Shake_One_Decrypt_Err(30401),///job服务器端shakeOne解密失败
	Shake_One_JobServer_ReadyAccess_Err(30402),
	Shake_One_NO_Available_JobServer_Err(30403),///没有可用的jobserver
        Shake_One_Over_Max_Filesize_Err(30404),///超过了文件从上传或者下载大小
        
        
        //缩略图
        THUMBNAIL_SUMBIT_TASK_FAIL(30501), 
        ///原图地址不存在
        THUMBNAIL_ORIGINAL_KEY_NOT_EXIST(30502), 
        ///缩略图请求次数过多
        THUMBNAIL_REQUEST_COUNT_LIMIT(30503), 
        ///Ts文件不存在
        THUMBNAIL_TS_NOT_EXISTS(30504),
        
        //获取源文件
        ///获取源文件地址错误
        GETDATA7_FILE_NOT_EXISTS(30510),
        ///删除文件失败
        GETDATA8_DELETE_FILE_FAILURE(30520),
        ///格式不对
        GETDATA8_DELETE_FILE_FORMAT(30521),
        ///没权限删除该文件
        GETDATA8_DELETE_FILE_PERMISSION(30522),
        ///restful返回json格式错误
        GETDATA_RESTFUL_JSON(30523),
        ///restful系统有错误，请稍后重试
        GETDATA_RESTFUL_BUSY(30524),
        
        ///成功
	Success(50001),
	
        //api错误
        SDK_ERROR_APP_NULL(31000),
        /**
         * The SDK-side codes run consecutively from 31000 to 31035, then 31040. Success, declared
         * just above this group, is the only constant in the 50000 range.
         */
        SDK_ERROR_NO_NETWORK(31001),
        SDK_ERROR_PARSE_EXCEPTION(31002),
        SDK_ERROR_CONNECT_JOB_SERVER_FAIL(31003),
        SDK_ERROR_FILE_NOT_EXIST(31004),
        SDK_ERROR_FILE_SIZE_LIMIT(31005),
        SDK_ERROR_FILE_UPLOADED(31006),
        SDK_ERROR_FILE_DOWNLOADED(31007),
        SDK_ERROR_CONNECT_SOCKET_FAIL(31008),
        SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL(31009),
        SDK_ERROR_THUMBNAIL_SCALE_MODE_NOT_EXIST(31010),
        SDK_ERROR_THUMBNAIL_SCALE_MODE_NULL(31011), 
        SDK_ERROR_THUMBNAIL_CREATE_FAIL(31012),
        SDK_ERROR_REPORT_FAIL(31013),
        SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT(31014),
        SDK_ERROR_THUMBNAIL_FILE_NAME_NULL(31015),
        SDK_ERROR_THUMBNAIL_MODEL_ID_0(31016),
        
        SDK_ERROR_UPLOADING_EXCEPTION(31017),
        
        SDK_ERROR_UPLOAD_FINISH_EXCEPTION(31018),
        
        ///删除文件失败
        SDK_ERROR_FILE_DELETE_FAIL(31019),
        
        ///提交任务失败
        SDK_ERROR_VIDEO_SLICES_FAIL(31020),
        /**
         * Despite the error-style name, getVideoSlicesValue yields this code for status 1, and
         * getVideoSlicesMessage describes that status as a successful submission now being sliced.
         */
        SDK_ERROR_VIDEO_SLICES_SUBMIT_SUCCESS(31021),
        SDK_ERROR_VIDEO_SLICES_EXCUTE_FAIL(31022),
        SDK_ERROR_VIDEO_SLICES_REPEAT(31023),
        SDK_ERROR_VIDEO_SLICES_DATA_INCORRECT(31024),
        SDK_ERROR_VIDEO_SLICES_FILENAME_NOT_EXISTS(31025),
        SDK_ERROR_VIDEO_SLICES_USER_PERMISSION(31026),
        SDK_ERROR_VIDEO_SLICES_TASK_LIMIT(31027),
        SDK_ERROR_VIDEO_SLICES_TASK_PARAMS_ERROR(31028),
        /**
         * getVideoSlicesValue never produces codes 31029 to 31035; messageOf gives each of them
         * text stating the limit it checks.
         */
        SDK_ERROR_VIDEO_SLICES_FILENAME_NULL(31029), 
        SDK_ERROR_VIDEO_SLICES_WIDTH_HEIGHT_50(31030),
        SDK_ERROR_VIDEO_SLICES_TS_LENGTH_5(31031),
        
        SDK_ERROR_VIDEO_SLICES_ASMP_LIMIT(31032),
        SDK_ERROR_VIDEO_SLICES_ABR_LIMIT(31033),
        SDK_ERROR_VIDEO_SLICES_VBR_LIMIT(31034),
        SDK_ERROR_VIDEO_SLICES_VFPS_LIMIT(31035),
        
        SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL(31040)
	;
        
	/**
	 * Each constant's constructor argument fixes this numeric code. The declared values are all
	 * distinct, so fromValue finds at most one match.
	 */
	private int value;

	private ErrorCode(int value) {
		this.value = value;
	}
	/**
	 * Returns the code unchanged, e.g. Net_Err.getValue() is 30101, and fromValue(getValue())
	 * gives back the same constant for every constant.
	 */
	public final int getValue(){
		return value;
	}
	
	//未匹配的错误码返回Unknown_Err
	public static final ErrorCode  fromValue(int value){
		// values() builds a new array on each call, so every lookup costs a copy plus a linear
		// scan in declaration order; e.g. 31040 is compared against every constant before it
		// matches the last one.
		for (ErrorCode code : ErrorCode.values()) {
			if (value == code.value) {
				return code;
			}
		}
		// Reached for any int no constant carries, such as 0 or 99999; no exception is thrown.
		return Unknown_Err;
	}
	
        //获取切片任务的错误码
        public static final int getVideoSlicesValue(int status){
            // Stays 0 for statuses with no case, such as 3, 9 or negatives. No constant has the
            // value 0, so passing it to fromValue yields Unknown_Err.
            int code = 0;
            switch (status) {
                case 0:
                    code = SDK_ERROR_VIDEO_SLICES_FAIL.value;
                    break;
                case 1:
                    code = SDK_ERROR_VIDEO_SLICES_SUBMIT_SUCCESS.value;
                    break;
                case 2:
                    code = SDK_ERROR_VIDEO_SLICES_EXCUTE_FAIL.value;
                    break;
                case 4:
                    code = SDK_ERROR_VIDEO_SLICES_REPEAT.value;
                    break;
                case 5:
                    code = SDK_ERROR_VIDEO_SLICES_DATA_INCORRECT.value;
                    break;
                case 6:
                    code = SDK_ERROR_VIDEO_SLICES_FILENAME_NOT_EXISTS.value;
                    break;
                case 7:
                    code = SDK_ERROR_VIDEO_SLICES_USER_PERMISSION.value;
                    break;
                case 8:
                    code = SDK_ERROR_VIDEO_SLICES_TASK_LIMIT.value;
                    break;
                case 10:
                    code = SDK_ERROR_VIDEO_SLICES_TASK_PARAMS_ERROR.value;
                    break;
            } 
            return code;
        }
        
        //获取切片任务状态的提示信息
        public static final String getVideoSlicesMessage(int status){
            // The empty string is the result for the same unlisted statuses (3, 9 and any outside
            // the cases) that make getVideoSlicesValue return 0.
            String message = "";
            switch (status) {
                case 0:
                    message = "切片任务提交失败";
                    break;
                case 1:
                    message = "切片任务提交成功，正在进行切片...";
                    break;
                case 2:
                    message = "切片任务执行失败";
                    break;
                case 4:
                    message = "重复提交了切片任务";
                    break;
                case 5:
                    message = "提交切片的数据不正确或者原文件名为空";
                    break;
                case 6:
                    message = "提交的切片任务的文件名不存在或者没上传过此文件";
                    break;
                case 7:
                    message = "用户类型不对，没有权限提交切片任务";
                    break;
                case 8:
                    message = "提交的切片任务已经达到上限";
                    break;
                case 10:
                    message = "提交的切片任务参数出现错误";
                    break;
            } 
            return message;
        }
        
	//获取错误码对应的提示信息
	public static final String messageOf(ErrorCode code) {
		// Each branch compares by identity, which works for enum constants since each exists once;
		// a null argument matches nothing and falls through to the final default.
		if (code == Success) {
			return "成功";
		} else if (code == Unknown_Err) {
			return "未知异常";
		} else if (code == Empty_Param_Err) {
			return "空参数异常";
		} else if (code == Empty_App_Key_Err) {
			return "App key为空或者无效";
		} else if (code == Empty_VERIFIED_Err) {
			return "验证不通过";
		} else if (code == Empty_IP_Err) {
			return "无法获取到外网ip";
		} else if (code == File_Type_Err) {
			return "文件类型不正确";
		} else if (code == File_Shake_Decode_Json_Err) {
			return "文件握手解析json失败";
		} else if (code == File_Upload_Create_Tempfile_Err) {
			return "上传文件时生成临时文件失败";
		} else if (code == File_Upload_Shake_Err) {
			return "上传文件shake失败";
		} else if (code == File_Upload_File_Name_Miss) {
			return "找不到上传文件的文件名";
		} else if (code == File_Upload_File_Err) {
			return "上传文件失败";
		} else if (code == File_Upload_Maxstore_Err) {
			return "已经超过规定的文件空间大小";
		} else if (code == File_Upload_UploadSize_Err) {
			return "已经超过规定的每月文件上传流量";
		} else if (code == Shake_One_NO_Available_JobServer_Err) {
			return "没有可用的jobserver";
		} else if (code == File_Download_Shake_Err) {
			return "下载文件握手失败";
		} else if (code == File_Download_File_Err) {
			return "下载文件传输失败";
		} else if (code == File_Download_DownloadSize_Err) {
			return "已经超过规定的每月文件下载流量";
		} else if (code == THUMBNAIL_SUMBIT_TASK_FAIL) {
			return "生成缩略图失败";
		} else if (code == THUMBNAIL_REQUEST_COUNT_LIMIT) {
			return "缩略图的请求次数已超过系统的限制";
		} else if(code == THUMBNAIL_TS_NOT_EXISTS) {
                        return "Ts文件不存在";
                }else if (code == THUMBNAIL_ORIGINAL_KEY_NOT_EXIST) {
			return "该缩略图的原图不存在";
		} else if (code == GETDATA7_FILE_NOT_EXISTS) {
			return "获取源文件地址错误";
		} else if (code == GETDATA8_DELETE_FILE_FAILURE) {
			return "删除文件失败";
		} else if (code == GETDATA8_DELETE_FILE_FORMAT) {
			return "待删除文件的格式不对";
		} else if (code == GETDATA8_DELETE_FILE_PERMISSION) {
			return "没权限删除该文件或该文件已被删除";
		} else if (code == GETDATA_RESTFUL_JSON) {
			return "解析restful返回的json错误";
		} else if (code == GETDATA_RESTFUL_BUSY) {
			return "restful返回It is busy...Try it later!";
		} 
                else if (code == SDK_ERROR_APP_NULL) {
			return "App key is null,please Initialize your key.";
		} else if (code == SDK_ERROR_PARSE_EXCEPTION) {
			return "解析出错";
		} else if (code == SDK_ERROR_CONNECT_JOB_SERVER_FAIL) {
                        return "job server has been disconnect";
                } else if (code == SDK_ERROR_NO_NETWORK) {
			return "The network is not available,please check your network!";
		} else if (code == SDK_ERROR_CONNECT_JOB_SERVER_FAIL) {
			return "connect failed to job server";
		} else if (code == SDK_ERROR_FILE_NOT_EXIST) {
			// This message and the three after it begin with a space and carry no file name,
			// unlike the other messages.
			return " does not exist,please check your filepath(s).";
		} else if (code == SDK_ERROR_FILE_UPLOADED) {
			return " has been uploaded.";
		} else if (code == SDK_ERROR_FILE_SIZE_LIMIT) {
			return " size must be less than the max Upload size.";
		} else if (code == SDK_ERROR_FILE_DOWNLOADED) {
			return " has been downloaded";
		} else if (code == SDK_ERROR_CONNECT_SOCKET_FAIL) {
			return "socket has been disconnected when uploading or downloading";
		} else if (code == SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL) {
			return "the thumbnail task submit failed";
		} else if (code == SDK_ERROR_THUMBNAIL_SCALE_MODE_NOT_EXIST) {
			return "the thumbnail scale mode id does not exist.";
		} else if (code == SDK_ERROR_THUMBNAIL_SCALE_MODE_NULL) {
			return "开发者未在后台配置缩略图规格";
		} else if (code == SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT) {
			return "文件后缀不存在或者该文件不为图片类型";
		} else if (code == SDK_ERROR_THUMBNAIL_CREATE_FAIL) {
			return "缩略图生成失败";
		} else if (code == SDK_ERROR_THUMBNAIL_SUFFIX_NOT_CONRRECT) {
			return "请检查缩略图的文件类型是否为图片类型";
		} else if (code == SDK_ERROR_THUMBNAIL_FILE_NAME_NULL) {
			return "请填写文件名称";
		} else if (code == SDK_ERROR_THUMBNAIL_MODEL_ID_0) {
			// The text states the accepted thumbnail spec ID range as greater than 0 and less than
			// 7, that is 1 to 6.
			return "缩略图规格ID必须大于0且小于7";
		} else if (code == SDK_ERROR_REPORT_FAIL) {
			return "上报失败";
		} else if (code == SDK_ERROR_VIDEO_SLICES_FILENAME_NULL) {
			// This message ends with a tab character, which is part of the returned string.
			return "提交切片任务时文件名不能为空\t";
		} else if (code == SDK_ERROR_VIDEO_SLICES_WIDTH_HEIGHT_50) {
			return "提交切片任务时视频宽/高>=50";
		} else if (code == SDK_ERROR_VIDEO_SLICES_ABR_LIMIT) {
			// These four messages carry the minimum value behind each limit code; the enum itself
			// stores only the code, not the threshold.
			return "音频的码率必须>=64000";
		} else if (code == SDK_ERROR_VIDEO_SLICES_ASMP_LIMIT) {
			return "音频的采样频率必须>=8000";
		} else if (code == SDK_ERROR_VIDEO_SLICES_VBR_LIMIT) {
			return "视频码率必须>=128000";
		} else if (code == SDK_ERROR_VIDEO_SLICES_VFPS_LIMIT) {
			return "视频帧率必须>=20";
		} else if (code == SDK_ERROR_VIDEO_SLICES_TS_LENGTH_5) {
			return "分片后ts文件的长度必须大于等于5小于100";
		} else if (code == SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL) {
			return "文件地址转换失败";
		} else if (code == SDK_ERROR_FILE_DELETE_FAIL) {
			return "文件删除失败";
		} 

		// Reached for null and for constants with no branch above, e.g. Net_Err, Empty_Token_Err,
		// the Shake_Two codes, SDK_ERROR_UPLOADING_EXCEPTION, and the video slicing codes 31020 to
		// 31028, whose wording getVideoSlicesMessage gives only by status.
		return "other exception";
	}
}
