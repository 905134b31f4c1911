/*
 * Maps file extensions to numeric type codes and codes back to extensions, filling two static maps
 * from a static block. getFileType looks up the lower-cased text after the last dot, getExtension
 * returns the extension registered last for a code, and isImage treats codes 1 to 7 as images. The
 * MIME strings passed to register are accepted but never stored.
 */
package com.bmob.btp.h;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * 常见文件类型列表
 */
@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
public final class FileTypes {

	 // Only the code is kept; the typeName argument is dropped.
	 public static final class FileType {
	        public final int typeCode;
	        FileType(int typeCode, String typeName) {
	            this.typeCode = typeCode;
	        }
	    }
	
	private static HashMap<String, FileType> fileTypes = new HashMap<String, FileType>();
    private static HashMap<Integer, String> extensions = new HashMap<Integer, String>();

    // A later call with the same extension replaces that fileTypes entry, and a later call with
    // the same code replaces that extensions entry, so registration order decides both lookups.
    private static void register(String extension, int typeCode, String typeName) {
        fileTypes.put(extension, new FileType(typeCode, typeName));
        extensions.put(typeCode, extension);
    }

    static {
        // 音频
            register("mp3", 10 , "audio/mpeg");
            register("m4a", 11 , "audio/mp4");
            register("wav", 12 , "audio/x-wav");
            register("amr", 13 , "audio/amr");
            register("awb", 14 , "audio/amr-wb");
            // ogg and oga share code 16, and oga comes second, so getExtension(16) returns oga.
            register("ogg", 16 , "application/ogg");
            register("oga", 16 , "application/ogg");
            register("aac", 17, "audio/aac");
            // Repeats the aac key with the same code 17, so the maps end up unchanged.
            register("aac", 17, "audio/aac-adts");
            register("mka", 18 , "audio/x-matroska");
            register("mpga",19, "audio/mpeg");
        // 文档
            register("txt", 20 , "text/plain");
            // cpp takes 22 while doc takes 21, so codes in this block are not in line order.
            register("cpp", 22 , "text/plain");
            register("doc", 21 , "application/msword");
            register("html", 23 , "text/html");
            register("pdf", 24 , "application/pdf");
            register("ppt", 25, "application/vnd.ms-powerpoint");
            register("xls", 26 , "");
        // 图片
            register("JPG", 1, "image/jpeg");
            register("jpg", 1 , "image/jpeg");
            // jpeg has its own code 4, so getExtension(1) never returns jpeg.
            register("jpeg", 4, "image/jpeg");
            register("gif", 5 , "image/gif");
            register("png", 2 , "image/png");
            register("bmp", 3 , "image/x-ms-bmp");
            register("wbmp", 6, "image/vnd.wap.wbmp");
            register("webp", 7, "image/webp");
        // 视频
            register("mp4", 30 , "video/mp4");
            // mpeg and mpg get separate codes 34 and 33 although both are video.
            register("mpeg", 34 , "video/mpeg");
            register("mpg", 33 , "video/mpeg");
            register("m4v", 31 , "video/mp4");
            register("3gp", 32 , "video/3gpp");
            register("mkv", 37, "video/x-matroska");
            register("ts", 38 , "video/mp2ts");
            register("avi", 39 , "video/avi");
            register("webm", 40 , "video/webm");
            // The code sits in the video range 30 to 41 even though its MIME string is audio.
            register("rmvb", 41, "audio/x-pn-realaudio");
        // 程序
            register("apk", 50, "");
            register("ipa", 51, "");
            // 压缩
            register("tar", 52 , "application/x-tar");
            register("zip", 53 , "application/zip");
            register("rar", 54 , "application/x-rar-compressed");
            register("gz", 55,"application/x-gzip");
        // 日志
            register("log", 60 , "text/plain");
            register("exe", 61 , "application/octet-stream");
            register("xml", 62, "text/plain");
    }
	/**
	 * 是否是图片文件
	 */
	public static boolean isImage(int fileType){
		// Codes 1 to 7 match the image block, jpg 1 to webp 7; 0 for unknown and negative codes
		// give false.
		if(fileType >0 && fileType <=7){
			return true;
		}
		return false;
	}
	
    /**
     * 通过文件路径找到对应的类型
     *
     * @param fileName 文件所在路径
     */
    public static FileType getFileType(String fileName) {
        // Example: /sd/photo.PNG gives PNG, then png, then code 2; a name with no dot or with a
        // trailing dot gives null, and for /a.b/file the last dot is in the folder, so the key
        // b/file matches nothing.
        int i = fileName.lastIndexOf(".");
        if (i < 0) {
            return null;
        } else {
            return fileTypes.get(fileName.substring(i + 1).toLowerCase(Locale.US));
        }
    }

    /**
     * 通过类型获得文件的后缀
     *
     * @param fileType 文件类型(0为未定义类型)
     */
    public static String getExtension(int fileType) {
    	// Code 0 gives an empty string; a code never registered, such as 8, gives null from the
    	// map.
    	String ret = "";
        if (fileType == 0) {
            ret = "";
        }else{
            ret = extensions.get(fileType);
        }
        return ret;
    }
}
