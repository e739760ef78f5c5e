/*
 * Static helpers around one private preferences file, plus short toasts, a connectivity check
 * delegated to CustomHttpClient, starting an activity by class, and the current time as text. Each
 * read gives a fixed default for a missing key, and each save commits at once.
 */
package com.melrivik.legend.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.melrivik.legend.api.CustomHttpClient;
import com.melrivik.legend.context.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：偏好设置、提示、网络检查和页面跳转
 */
public class AndroidUtils {

	/**
	 * Every helper reads and writes this one private file named by
	 * Constant.SHAREDPREFERENCES_NAME.
	 */
	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(Constant.SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static String getStringByKey(Context context, String key) {
		// A missing key reads as an empty string; getIntByKey gives 0 in the same case.
		return getPref(context).getString(key, "");
	}

	public static void saveStringByKey(Context context, String key, String value) {
		// commit writes before returning, so a read right after sees the new value.
		getPref(context).edit().putString(key, value).commit();
	}

	public static int getIntByKey(Context context, String key) {
		return getPref(context).getInt(key, 0);
	}

	public static void saveIntByKey(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	/**
	 * 默认值为 true：没有记录过的首次启动标志即为首次启动
	 */
	public static boolean getBooleanByKey2(Context context, String key) {
		return getPref(context).getBoolean(key, true);
	}

	public static void saveBooleanByKey(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the same short toast as toast.
	 */
	public static void custToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean checkConnection(Context context) {
		return CustomHttpClient.checkConnection(context);
	}

	public static void goToActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static String getSystemTime() {
		// The current time, formatted with Constant.JSON_STANDARD_DATE_FORMAT in the device's
		// default locale.
		return new SimpleDateFormat(Constant.JSON_STANDARD_DATE_FORMAT,
				Locale.getDefault()).format(new Date());
	}
}
