/*
 * Stand-in for Umeng's push service (an outside service not rebuilt here): enabling it
 * registers nothing and no message ever arrives.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}
}
