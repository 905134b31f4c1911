/*
 * Static logging calls whose bodies do nothing, so nothing is printed, but callers still build
 * their argument strings first.
 */
package com.bmob.utils;

/**
 * SDK调试用的日志入口，当前所有方法均为空实现，不输出任何内容
 */
public class BmobLog {

	/**
	 * No method shown here reads this tag.
	 */
	public static final String Tag = "BmobPro";

	public static void i(Object obj, String str) 
	{
	}

	public static void w(Object obj, String str) 
	{
	}

	public static void i(String info) 
	{
	}

	public static void smile(String str) 
	{
	}

	public static void d(String message, Object... args) 
	{
	}
	
	public static void e(String msg, Object... args) 
	{
	}
	
}
