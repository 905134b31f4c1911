/*
 * Geographic point value; the constructor takes longitude first, then latitude, the reverse of the
 * field order.
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;

/**
 * 地理位置类型的列值，以 {"__type":"GeoPoint","latitude":..,"longitude":..} 保存
 */
public class BmobGeoPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String __type = "GeoPoint";
	private double latitude;
	private double longitude;

	public BmobGeoPoint(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
