/*
 * Stand-in for Umeng's update service (an outside service not rebuilt here): the app asks it to
 * check for a new version; here there is none to offer.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}

	/**
	 * The flag is ignored here; in Umeng's agent, true limits update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}
}
