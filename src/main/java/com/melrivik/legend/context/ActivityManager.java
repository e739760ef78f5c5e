/*
 * Keeps one process-wide stack of activities so they can be finished one at a time or all at once.
 * getInstance creates the single instance on first use under the class lock.
 */
package com.melrivik.legend.context;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的页面栈，用于逐个关闭或一次关闭全部页面
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}
	}

	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			// Each pass takes the newest activity, and the loop ends because popActivity also
			// removes it from the stack.
			popActivity(activityStack.peek());
		}
	}
}
