/*
 * Base for the Robolectric tests. Before each test it mounts external storage, starts a SiteServer
 * and wipes the app's project folder. After each test it finishes the tracked activities, drops
 * the database helper and clears the HttpManager singleton, so no session header carries over.
 * Subclasses use await and its wrappers to pump the main looper while background work finishes,
 * and storeBook and storeIssue to seed the local shelf.
 */
package com.melrivik.legend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrivik.legend.api.HttpManager;
import com.melrivik.legend.context.ActivityManager;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.model.FavJournalModel;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.util.AndroidUtils;

import org.geometerplus.android.fbreader.FBReader;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric with external storage mounted and the stand-in site server up,
 * and clears what the app keeps in statics between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected SiteServer server;
	/**
	 * Shared by storeBook and storeIssue and never reset, so it keeps counting across tests in one
	 * run; it only sets relative open times.
	 */
	private static int stored;

	@Before
	public void startApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = SiteServer.start();
		// Runs after storage is mounted, so cached catalogs or epubs left by an earlier test
		// cannot change what the next one sees.
		delete(new File(Constant.PROJECT_FODLER));
	}

	@After
	public void stopApp() throws Exception {
		// Finishes every activity on the app's ActivityManager stack; the singleton itself stays.
		ActivityManager.getInstance().popAllActivity();
		LegendApp.destroyDataHelper();
		// The private static instance is set to null by reflection, so the next getInstance builds
		// a fresh HttpManager without the previous test's header.
		Field instance = HttpManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Signs in the way the app keeps a web login: the session preference and the API header. */
	protected void signIn(String sessionid) {
		// The stored preference keeps the sessionid= prefix, the same string that goes into the
		// header.
		AndroidUtils.saveStringByKey(LegendApp.getInstance(), Constant.SESSION_ID, "sessionid=" + sessionid);
		HttpManager.getInstance().setHeader("sessionid=" + sessionid);
	}

	/** Runs the main looper until the condition holds (the client answers on the main looper). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Fifteen-second cap. The condition is checked before any sleep, so one that already holds
		// returns without idling.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The sleep gives background threads time to post; idle then runs whatever they posted
			// to the main looper.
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
		// getNextStartedActivity consumes the intent, so the next awaitStarted waits for a newer
		// start.
		return shadowOf(from).getNextStartedActivity();
	}

	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Only each TextView's own visibility is checked, and buttons are TextViews, so their
		// labels count. ViewGroup children are always visited depth first, and each text is
		// followed by a newline.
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

	protected static void offline() {
		// Clearing the active network info is what the offline cases in these tests rely on.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static FavoriteModel storeBook(int bookId, String name, int favId) throws Exception {
		FavoriteModel book = new FavoriteModel();
		book.setBook_id(bookId);
		book.setBook_name(name);
		book.setImage("/media/cover/" + bookId + ".png");
		book.setFav_id(favId);
		// Each call lowers the seconds by one: the first store gets 50, the second 49, and so on.
		book.setOpen_time("2026-01-01 00:00:" + (50 - stored++)); // shown in the order stored
		// createOrUpdate, so storing the same book id twice replaces the row.
		LegendApp.getDataHelper(app()).getFavouriteDao().createOrUpdate(book);
		return book;
	}

	protected static FavJournalModel storeIssue(int issueId, String name, int fid) throws Exception {
		FavJournalModel issue = new FavJournalModel();
		issue.setIssue_id(issueId);
		issue.setIssue_name(name);
		issue.setImage("/media/journal/" + issueId + ".png");
		issue.setFid(fid);
		issue.setOpen_time("2026-01-01 00:00:" + (50 - stored++));
		LegendApp.getDataHelper(app()).getFavJournalDao().createOrUpdate(issue);
		return issue;
	}

	/** The reader the activity started last: its book, chapter and the epub it opens. */
	protected static String awaitReader(Activity from) throws Exception {
		// Asserts that the started activity is FBReader and that its epub file exists, then reads
		// book, chapter and kind from FBReader's statics, for example 101/1002/true.
		Intent intent = awaitStarted(from);
		assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());
		String path = intent.getStringExtra(FBReader.BOOK_PATH);
		assertTrue(path, new File(path).exists());
		return FBReader.current_bookid + "/" + FBReader.current_cid + "/" + FBReader.current_is_Book;
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
