/*
 * Two public static short fields holding the values 0 and 1.
 */
package com.bmob.btp.h;

public final class Flags {
	
	public static short FLAG_0 = (short)0x0;
	public static short FLAG_1 = (short)0x1;
	

}
