/*
 * Installation entity: deviceType is fixed to "android", and installationId is the stored id from
 * RequestUtils.getUuid, so every instance on one install shares it.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.util.RequestUtils;

/**
 * 设备表 _Installation 的实体；deviceType 和 installationId 在更新时不发送
 */
public class BmobInstallation extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String deviceType = "android";
	private String installationId;

	public BmobInstallation(Context context) {
		setTableName("_Installation");
		this.installationId = RequestUtils.getUuid(context);
	}
}
