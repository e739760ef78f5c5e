/*
 * Wraps android.util.Log under the tag legend, or legend-<flag> for the two-argument forms; every
 * method writes only when IS_DEBUG is true.
 */
package com.melrivik.legend.util;

import android.util.Log;

public class Logs {
	
	public final static String LOG_TAG = "legend";	
	
	/**
	 * A compile-time false, so every method here currently logs nothing.
	 */
	public static final boolean IS_DEBUG = false;	
	
	/**
	 * 调试日志
	 * */
	public static void v(String msg){
		if(IS_DEBUG){
			Log.v(LOG_TAG,msg);
		}
	}
	/**
	 * 异常日志
	 * */
	public static void e(String msg){
		if(IS_DEBUG){
			Log.e(LOG_TAG,msg);
		}
	}	
	
	/**
	 * 调试日志
	 * */
	public static void v(String flag,String msg){
		if(IS_DEBUG){
			Log.v(LOG_TAG + "-"+flag,msg);
		}
	}
	/**
	 * 异常日志
	 * */
	public static void e(String flag,String msg){
		if(IS_DEBUG){
			Log.e(LOG_TAG + "-"+flag,msg);
		}
	}	
	
	public static void i(String msg){
		if(IS_DEBUG){
			Log.i(LOG_TAG,msg);
		}
	}
	/**
	 * 信息日志
	 * */
	public static void i(String flag,String msg){
		if(IS_DEBUG){
			Log.i(LOG_TAG + "-"+flag,msg);
		}
	}		
	
}
