/*
 * Static helpers shared by the upload, thumbnail and task code, holding no state between calls.
 * Device data flows through getNetworkType and getLocalIpAddress into buildRequestInfo, which
 * fills a SourceInfo for a request. Thumbnails are named by buildThumbnailName, loaded from disk
 * by loadBitmap, and written by saveThumbnail into the directory BmobProFile reports. ScaleModel
 * lists convert to and from a JSON array string. parseDurationMillis and computeRepeatCount read
 * the same "type,number" duration string, and getTasks splits tasks from LocalStore into pending
 * and retry lists while deleting expired ones.
 */
package com.bmob.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bmob.BmobProFile;
import com.bmob.btp.entity.model.ScaleModel;
import com.bmob.btp.e.a.SourceInfo;
import com.bmob.btp.g.BaseTask;
import com.bmob.db.LocalStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来将部分多出地方使用的部分方法抽离出来
 */
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat", "DefaultLocale" })
public final class BtpUtils 
{
	static
	{
		new X500Principal( "CN=Android Debug,O=Android,C=US" );
	}

	/**
	 * 获取本机第一个非回环的IPv4地址，参数useIPv4未被使用
	 */
	public static String getLocalIpAddress(boolean useIPv4) 
	{
		// Any exception during enumeration is swallowed, and the method falls through to return an
		// empty string.
		try
		{
			for (Iterator<NetworkInterface> enumeration = Collections.list( NetworkInterface.getNetworkInterfaces() ).iterator(); enumeration.hasNext();)
			{
				NetworkInterface networkInterface = enumeration.next();
				for (Iterator<InetAddress> enumerator = Collections.list( networkInterface.getInetAddresses() ).iterator(); enumerator.hasNext();) 
				{
					InetAddress inetAddr = enumerator.next();
					// Loopback addresses are skipped, and the first address that passes the IPv4
					// check wins, so IPv6 addresses on the same interface are passed over.
					if (inetAddr.isLoopbackAddress()) 
					{
						continue;
					}
					String ip = inetAddr.getHostAddress().toUpperCase();
					boolean isIPv4 = InetAddressUtils.isIPv4Address(ip);
					if (isIPv4) 
					{
						return ip;
					}
				}
			}
		} catch (Exception ex) 
		{
		}
		return "";
	}
	/**
	 * 获取应用程序版本
	 */
	public static String getAppVersion(Context context) 
	{
		String version = "";
		try 
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
			
			// A blank or missing versionName becomes "1.0.0". If the package lookup throws, the
			// result stays "" instead.
			if(version == null || version.length() <= 0)
			{
				version = "1.0.0";
			}
		} catch (Exception e) 
		{
		}
		return version;
	}
	
	/**
	 * 生成去掉"-"符号的UUID字符串
	 */
	public static String generateUuidString()
	{
		UUID uuid=UUID.randomUUID();
		String str = uuid.toString(); 
	// 去掉"-"符号 
		String temp= str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18) + str.substring(19, 23) + str.substring(24);  
		return temp; 
	}

	public static long generateRandomLong() 
	{
		UUID uuid = UUID.randomUUID(); 
		// This returns the low 64 bits of a random UUID, which may be negative.
		return uuid.getLeastSignificantBits();
	}
	/**
	 * 计算百分比
	 */
	public static int computePercent(int a,int b){
		// If a is greater than or equal to b, the result is 100. Otherwise the fraction is
		// truncated, so a=3, b=8 gives 0.375 and then 37.
		int percent = 100;
		if(a<b){
			double p = (double)a/(double)b;
			percent = (int)(p*100);
		}
		return percent;
	}
	/**
	 * 将list转为map，以对象的id为key
	 */
	public static Map<Integer,ScaleModel> mapById(List<ScaleModel> datas){
		Map<Integer,ScaleModel> map = new HashMap<Integer, ScaleModel>();
		if(datas!=null && datas.size()>0){
			for(ScaleModel item:datas){
				// When two items share an id, the later one replaces the earlier one in the map.
				map.put(item.getId(), item);
			}
		}
		return map;
	}
	
	/**
	 * 将信息列表转换为JSON字符串
	 */
	public static String toJsonString(List<ScaleModel> datas) 
	{
		// A null or empty list gives "" rather than "[]".
		String jsonStr = "";
		if (datas != null && datas.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0, size = datas.size(); i < size; i++) 
			{
				jsonArray.put(datas.get(i).toJSONObject());
			}
			jsonStr = jsonArray.toString();

		}
		return jsonStr;
	}
	/**
	 * 将本地保存的json数据转换为文件信息并返回
	 */
	public static List<ScaleModel> fromJsonString(String json) 
	{
		List<ScaleModel> datas = new ArrayList<ScaleModel>();
		try {
			// A parse failure stops the loop, and the items read before the failure are still
			// returned. Invalid or null input therefore yields an empty list.
			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ScaleModel item = new ScaleModel(jsonObject);
				datas.add(item);
			}
		} catch (Exception e) 
		{
		}

		return datas;
	}
	
	/**
	 * 从本地文件路径加载图片
	 */
	public static Bitmap loadBitmap(String url)
	{
		Bitmap bitmap = null;
		FileInputStream stream = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		// Purgeable and input-shareable decoding lets Android reclaim the pixel memory. The 64 KB
		// temp buffer is reused during decoding.
		options.inPurgeable = true;
		options.inInputShareable = true;

		options.inTempStorage = new byte[64 * 1024];
		File file = new File(url);
		try
		{
			stream = new FileInputStream(file);
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (stream != null)
			{
				// The bitmap stays null if the file was missing or could not be decoded. The
				// stream is closed in the finally block in every case.
				bitmap = BitmapFactory.decodeFileDescriptor(stream.getFD(), null, options);
			}
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 将图片以PNG格式保存到缩略图缓存目录，返回保存后的绝对路径
	 */
	public static String saveThumbnail(Context context,String fileName, Bitmap bitmap,int quality)
	{
		BmobProFile bmobPro = BmobProFile.getInstance(context);
		File f = new File(bmobPro.getCacheThumbnailDir(), fileName);
		if(!f.exists())
		{
			try
			{
				f.createNewFile();
			}catch (IOException e)
			{
			 e.printStackTrace();
			}
		}
		FileOutputStream fOut = null;
		try
		{
			fOut = new FileOutputStream(f);
			// PNG is lossless, so Android ignores the quality argument here.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, fOut);
			fOut.flush();
			fOut.close();
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		// The bitmap is recycled after saving, so callers must not draw it or use it again.
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		// The path is returned even when creating or writing the file failed.
		return f.getAbsolutePath();
	}

	
	/**
	 * 根据原图路径及裁剪后的高、宽从新修改名称
	 */
	public static String buildThumbnailName(String path,int mWidth,int mHeight, int width,int height)
	{
		// For "/a/pic.jpg" with 100, 80, 50 and 40, the result is "pic_100_80_50_40.jpg". The file
		// name must contain a dot.
		String name = path.substring(path.lastIndexOf("/")+1);
		String temp = name.substring(0, name.lastIndexOf("."));
		String subFix = name.substring(name.lastIndexOf(".")+1);
		String newName = temp+"_"+mWidth+"_"+mHeight+"_"+width+"_"+height+"."+subFix;
		BmobLog.i("BmobPro--->缩略图文件名："+newName);
		return newName;
	}
	/**
	 * 构造上传时候所需要的请求信息对象
	 */
	public static SourceInfo buildRequestInfo(Context context,String fallbackIp)
	{
		SourceInfo from=new SourceInfo();
		String version=Build.VERSION.RELEASE;
		String model=android.os.Build.MODEL;
			from.setNetworkType(getNetworkType(context));
			from.setPlatformType(model);
			from.setPlatformVersion(version);
			String ip = getLocalIpAddress(true);
			String port="0";
			// The fallback IP is used only when no non-loopback IPv4 address was found.
			from.setIp(ip==null||ip.equals("")?fallbackIp:ip);
			// The port is always 0.
			from.setPort(Short.parseShort(port));
		return from;
	}
	/**
	 * 获取当前网络连接类型
	 */
	public static String getNetworkType(Context context) 
	{
		String netType = "";
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) 
		{
			return netType;
		}
		// A mobile network reports its subtype name, such as "LTE", and Wi-Fi reports "wifi". Any
		// other type, or having no active network, yields "".
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) 
		{
			netType = networkInfo.getSubtypeName();
		} else if (nType == ConnectivityManager.TYPE_WIFI) 
		{
			netType = "wifi";
		}
		return netType;
	}
	
	public static String getCurrentTimeString()
	{
		long time = System.currentTimeMillis();
		// A new formatter is made on each call and uses the default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(time);
		return format.format(d);
	}
	public static String formatTimestamp(long time)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(time);
		return format.format(d);
	}
	/**
	 * 换算"类型,数值"格式的时间段，以毫秒为单位返回
	 */
	public static long parseDurationMillis(String duration)
	{
		long time = 0;
		// The format is "type,number". For example, "2,3" means 3 hours, which is 10,800,000 ms.
		// Null, empty or unknown types give 0.
		if(duration!=null && !duration.equals("")){
			String[] times = duration.split(",");
			int type = Integer.parseInt(times[0]);//0、立即执行;1、分钟;2、小时;3、天
			int numb = Integer.parseInt(times[1]);//数字大小
			switch (type) {
			case 0:
				time = 0;//立即执行的话
				break;
			case 1:
				time = 1000L*60*numb;//分钟的毫秒换算
				break;
			case 2:
				time = 1000L*60*60*numb;//小时的毫秒换算
				break;
			case 3:
				time = 1000L*60*60*24*numb;//天的毫秒换算
				break;
			default:
				break;
			}
		}
		return time;
	}
	
	/**
	 * 获取循环的周期次数
	 */
	public static int computeRepeatCount(long delay,String duration)
	{
		int count = 0;
		// The span in ms is divided by delay and truncated. For example, "1,5" with a delay of
		// 60000 gives 300000/60000 = 5, and type 0 always counts once.
		if(duration!=null && !duration.equals("")){
			String[] times = duration.split(",");
			int type = Integer.parseInt(times[0]);
			int numb = Integer.parseInt(times[1]);
			switch (type) {
			case 0:
				count = 1;//立即执行的话
				break;
			case 1:
				count = (int)(1000L*60*numb/delay);//分钟的次数除以持续的时间
				break;
			case 2:
				count = (int)(1000L*60*60*numb/delay);//小时的次数除以持续的时间
				break;
			case 3:
				count = (int)(1000L*60*60*24*numb/delay);//天的次数除以持续的时间
				break;
			default:
				count = (int)(0L/delay);//未知类型按0毫秒计算
				break;
			}
		}
		return count;
	}
	
	
	/**
	 * 获取任务队列，超时的任务会被删除
	 */
	public static List<BaseTask> getTasks(Context context,boolean retry)
	{
		List<BaseTask> cleans = new ArrayList<BaseTask>();
		List<BaseTask> tasks = new ArrayList<BaseTask>();
		List<BaseTask> localTasks = LocalStore.getInstance(context).queryTasks(context,true,0);
		if(localTasks.size()>0)
		{//判断任务是否已经超时，若超时则删除该任务
			for(BaseTask task:localTasks)
			{
				long startTime = task.getCreateTime();
				long now = System.currentTimeMillis();
				int attempt = task.getAttempt();
				long diff = now-startTime;
				// Tasks with attempt 0 are kept only while their age is within the delay. Expired
				// ones are deleted from the store, keyed by their creation time. Tasks with a
				// nonzero attempt go to the retry list and are never deleted here.
				if(attempt==0)
				{
					if(diff>task.getDelay()){//通过当前时间和创建时间判断是否已经超过任务的延时
						//删除任务
						LocalStore.getInstance(context).deleteTask(startTime);
					}else{
						tasks.add(task);
					}
				}else
				{
					cleans.add(task);
				}
			}
			
		}
		// The retry flag picks which list is returned, and the other list is discarded.
		if(retry){//若需要重试的任务，则返回cleans
			return cleans;
		}
		return tasks;
	}
	
	/**
	 * 显示音频或者视频时长
	 */
	public static String formatDuration(long time)
	{
		// For example, 3725000 ms gives h=1, m=2, s=5, which formats as "01:02:05". Below one hour
		// only minutes and seconds appear, so 65000 ms gives "01:05".
		int s=(int)(time/1000)%60;
		int m=(int)(time/1000/60)%60;
		int h=(int)(time/1000/60/60);
		if(h>0)
		{
			return String.format("%02d:%02d:%02d", h,m,s);
		}else
		{
			return String.format("%02d:%02d", m,s);
		}
		
	}
}
