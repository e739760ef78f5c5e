/*
 * Drives the five bottom tabs of MainActivity. Each tab page is a child of the container view.
 * Choosing a tab clicks its button and idles the main looper, and shownTab returns the single
 * visible child. A tab counts as highlighted when its label alone is green and its page last
 * loaded SITE plus the matching PAGES entry. Other tests cover the error layout with tap and pull
 * reload, and the back key walking page history before a second press exits.
 */
package com.melrivik.legend;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.view.MyWebView2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends AppHarness {

	private static final String SITE = "http://www.novel-reader.example";
	/**
	 * TABS, LABELS and PAGES are parallel arrays indexed by tab position, from 0 (the store) to 4
	 * (the user center), so they must stay in the same order.
	 */
	private static final int[] TABS = {R.id.main_btn_book_store, R.id.main_btn_rank, R.id.main_btn_discover,
			R.id.main_btn_sort, R.id.main_btn_user};
	private static final int[] LABELS = {R.id.main_btn_book_store_text, R.id.main_btn_rank_text,
			R.id.main_btn_discover_text, R.id.main_btn_sort_text, R.id.main_btn_user_text};
	private static final String[] PAGES = {"/m/", "/m/rank/", "/m/discover/", "/m/book/cate/", "/m/user/center/"};

	/**
	 * Kept so a test can recreate the activity; after that, main and container must be read again
	 * from the controller.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ViewGroup container;

	@Before
	public void openMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		container = (ViewGroup) main.findViewById(R.id.container);
	}

	/** The tab page shown now: the one container child that is visible. */
	private View shownTab() {
		View shown = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				// A second visible child fails here, so every call also checks that showing one
				// tab hides the others.
				assertEquals(null, shown);
				shown = container.getChildAt(i);
			}
		}
		return shown;
	}

	private WebView shownPage() {
		// The tab's MyWebView2 wraps the real WebView, and that inner view is the one whose loads
		// the shadow records.
		return ((MyWebView2) shownTab().findViewById(R.id.my_webview)).getRefreshableView();
	}

	private void assertHighlighted(int tab) {
		for (int i = 0; i < TABS.length; i++) {
			int color = ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor();
			// The chosen label must be 0xFF2E9E5B and every other label 0xFF999999, compared as
			// full ARGB ints.
			assertEquals(i == tab ? 0xFF2E9E5B : 0xFF999999, color);
		}
		assertEquals(SITE + PAGES[tab], shadowOf(shownPage()).getLastLoadedUrl());
	}

	private void choose(int tab) {
		main.findViewById(TABS[tab]).performClick();
		// Idles so that any work the click posted to the main looper has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTabIsCreatedOnceLoadsItsStartPageAndIsHighlighted() {
		assertHighlighted(0);
		for (int tab = 1; tab < TABS.length; tab++) {
			choose(tab);
			assertHighlighted(tab);
		}
		choose(1);
		// A deeper page is loaded into the rank tab, then the test switches away and back. The
		// same WebView instance comes back, so tabs are kept, not rebuilt. assertHighlighted(1)
		// then expects /m/rank/ again, so choosing the tab reloads its start page. Five children
		// after visiting all tabs means each tab was created once.
		WebView rank = shownPage();
		rank.loadUrl(SITE + "/m/rank/week/");
		choose(0);
		choose(1);
		assertEquals(rank, shownPage());
		assertEquals(5, container.getChildCount());
		assertHighlighted(1);

		// recreated, e.g. on rotation: the store tab alone, once
		controller.recreate();
		main = controller.get();
		container = (ViewGroup) main.findViewById(R.id.container);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, container.getChildCount());
		assertHighlighted(0);
	}

	@Test
	public void bookcaseTextOpensTheShelf() {
		TextView left = (TextView) shownTab().findViewById(R.id.topbar_left_text);
		assertEquals("书架", left.getText().toString());
		left.performClick();
		assertEquals(BookStoreActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadShowsTheErrorLayoutAndATapOrAPullReloads() {
		// Feeds the client the callbacks of a failed load, with -2
		// (WebViewClient.ERROR_HOST_LOOKUP) as the error code. The tab must end with the error
		// layout and top bar shown and the refreshable view gone.
		WebView page = shownPage();
		WebViewClient client = shadowOf(page).getWebViewClient();
		View error = shownTab().findViewById(R.id.connect_error_lay);
		View topbar = shownTab().findViewById(R.id.topbar_layout);
		String url = SITE + "/m/book/list/";
		client.onPageStarted(page, url, null);
		client.onReceivedError(page, -2, "host lookup", url);
		client.onPageFinished(page, url);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.VISIBLE, topbar.getVisibility());
		assertEquals(View.GONE, shownTab().findViewById(R.id.my_webview).getVisibility());

		// Loading another URL first proves that the tap reloads the failed URL rather than
		// whatever was loaded last.
		page.loadUrl(SITE + "/m/other/");
		error.performClick();
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		client.onPageStarted(page, url, null);
		client.onPageFinished(page, url);
		// A later start and finish with no error in between hides the error layout and top bar
		// again.
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.GONE, topbar.getVisibility());

		MyWebView2 pull = (MyWebView2) shownTab().findViewById(R.id.my_webview);
		page.loadUrl(SITE + "/m/other/");
		// a pull down over the page, dispatched as the framework does while the page holds the touch
		pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 60, 0));
		for (int y = 70; y <= 600; y += 10) {
			pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(pull.isRefreshing());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		client.onPageStarted(page, url, null);
		client.onPageFinished(page, url);
		// Refreshing stops once the reloaded page finishes.
		assertFalse(pull.isRefreshing());
	}

	private void back() {
		// Calls onKeyDown directly, so only the activity's own back handling runs, without the
		// framework's key dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backWalksThePageHistoryThenNeedsASecondPressToExit() {
		WebView page = shownPage();
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Two history entries and a started book list page make the first back press call goBack
		// on the web view rather than show the exit prompt.
		shadowOf(page).pushEntryToHistory(SITE + "/m/");
		shadowOf(page).pushEntryToHistory(SITE + "/m/book/list/");
		client.onPageStarted(page, SITE + "/m/book/list/", null);
		back();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		// Reporting the start page as started makes the next press show the toast instead of going
		// back, which is why goBackInvocations stays at 1.
		client.onPageStarted(page, SITE + "/m/", null);

		back();
		assertEquals("再次点击返回退出！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		// After 1.6 simulated seconds the earlier press no longer counts. The next press only
		// prompts again, and the press right after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		back();
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}
}
