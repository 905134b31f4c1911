/*
 * Date value formatted in the default time zone on a 24-hour clock, so 3 pm gives 15:00:00.
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期类型的列值，以 {"__type":"Date","iso":"yyyy-MM-dd HH:mm:ss"} 保存
 */
public class BmobDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String __type = "Date";
	private String iso;

	public BmobDate(Date date) {
		this.iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
