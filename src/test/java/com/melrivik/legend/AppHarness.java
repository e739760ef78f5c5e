package com.melrivik.legend;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivik.legend.api.HttpManager;
import com.melrivik.legend.context.ActivityManager;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.util.AndroidUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import sitestub.SiteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric with external storage mounted and the stand-in site server up,
 * and clears what the app keeps in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected SiteServer server;

	@Before
	public void startApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = SiteServer.start();
		delete(new File(Constant.PROJECT_FODLER));
	}

	@After
	public void stopApp() throws Exception {
		ActivityManager.getInstance().popAllActivity();
		LegendApp.destroyDataHelper();
		Field instance = HttpManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Signs in the way the app keeps a web login: the session preference and the API header. */
	protected void signIn(String sessionid) {
		AndroidUtils.saveStringByKey(LegendApp.getInstance(), Constant.SESSION_ID, "sessionid=" + sessionid);
		HttpManager.getInstance().setHeader("sessionid=" + sessionid);
	}

	/** Runs the main looper until the condition holds (the client answers on the main looper). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static Intent awaitStarted(final Activity from) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	protected static File file(String path) {
		return new File(path);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
