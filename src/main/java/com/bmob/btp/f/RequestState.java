/*
 * Integer codes for a request's lifecycle, from IDLE 0 to FINISHED 4.
 */
package com.bmob.btp.f;

/**
 * 请求状态
 */
public final class RequestState {
	public static int IDLE =0;
	public static int START =1;
	public static int PROCESSING =2;
	public static int ERROR =3;
	public static int FINISHED =4;
}
