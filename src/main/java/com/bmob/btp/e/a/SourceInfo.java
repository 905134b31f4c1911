/*
 * Holds where an event came from: ip, port, network type, platform type and version, and position.
 * EventDetail.toJSONObject reads these getters to fill its ip, p, pt, pv, nt and pos keys. encode
 * itself returns null, so in this code the fields reach the wire through EventDetail.
 */
package com.bmob.btp.e.a;

/**
 * 来源信息
 * 
 */
public final class SourceInfo extends MessageEntity {
	private static final long serialVersionUID = 1L;

	private String ip;
	/**
	 * port is a Java short, so its range is -32768 to 32767.
	 */
	private short port;
	private String networkType;
	private String platformType;
	private String platformVersion;
	private String position;// 位置信息

	public final String getIp() {
		return ip;
	}

	public final void setIp(String ip) {
		this.ip = ip;
	}

	public final short getPort() {
		return port;
	}

	public final void setPort(short port) {
		this.port = port;
	}

	public final String getNetworkType() {
		return networkType;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final String getPlatformType() {
		return platformType;
	}

	public final void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public final String getPlatformVersion() {
		return platformVersion;
	}

	public final void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	/**
	 * Position has no setter; only the six-argument constructor sets it.
	 */
	public final String getPosition() {
		return position;
	}

	public SourceInfo() {

	}

	public SourceInfo(String ip, short port, String networkType,
			String platformType, String platformVersion, String pos) {
		this.ip = ip;
		this.port = port;
		this.networkType = networkType;
		this.platformType = platformType;
		this.platformVersion = platformVersion;
		this.position = pos;
	}

	@Override
	public final byte[] encode() {
		return null;
	}

}
