/*
 * Static logging calls, each taking a tag and message or a bare message; none of the methods shown
 * reads debugEnabled or TAG.
 */
package cn.bmob.v3.c;

/** 
* @Description:日志打印（输出已关闭，始终返回 -1）
*/
public final class Log2 {
	private static boolean debugEnabled = false;
	private static String TAG = "bmob.v3";
	
	public static int error(String tag, String msg) {
		return -1;
	}
	
	public static int debug(String tag, String msg) {
		return -1;
	}
	
	public static int printVerbose(String msg){
		return -1;
	}
	
	public static int printWarn(String msg){
		return -1;
	}
	
	public static int printInfo(String msg){
		return -1;
	}
	
}
