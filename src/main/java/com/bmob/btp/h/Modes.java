/*
 * Five public static byte fields holding the values 0 through 4, in order.
 */
package com.bmob.btp.h;

public final class Modes {
	
	public static byte MODE_0 = (byte)0x0;
	public static byte MODE_1 = (byte)0x1;
	public static byte MODE_2 = (byte)0x2;
	public static byte MODE_3 = (byte)0x3;
	public static byte MODE_4 = (byte)0x4;

	

}
