/*
 * Tests MyWebView on its own inside a bare Activity. onFinishInflate is called by hand, and the
 * site start page is loaded through loadAndroidUrl. load drives one page through the client and
 * checks that the view is hidden while it loads; a failure keeps it hidden, a success shows it.
 * The tests cover back history stopping at the start page, storing the session cookie, the shelf
 * link filling the favourites table, and location being granted to the site at once but asked
 * about in a MyDialog for other origins.
 */
package com.melrivik.legend.ui.view;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import com.melrivik.legend.AppHarness;
import com.melrivik.legend.R;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.util.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plain web view, inflated into an activity as a layout would place it. */
public class MyWebViewTest extends AppHarness {

	private static final String SITE = "http://www.novel-reader.example";
	private Activity activity;
	private MyWebView web;
	private WebViewClient client;

	@Before
	public void placeWebView() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		web = new MyWebView(activity);
		// Called by hand because the view is built in code rather than inflated; the client is
		// read only after this call.
		web.onFinishInflate();
		client = shadowOf(web).getWebViewClient();
		web.loadAndroidUrl(SITE + "/m/");
	}

	private void load(String url, boolean fail) {
		client.onPageStarted(web, url, null);
		// Every page start hides the view, whether or not the load then fails.
		assertEquals(View.GONE, web.getVisibility());
		if (fail) {
			client.onReceivedError(web, -2, "host lookup", url);
		}
		client.onPageFinished(web, url);
	}

	@Test
	public void backStopsAtTheFirstPageAndAFailedLoadHidesTheView() {
		shadowOf(web).pushEntryToHistory(SITE + "/m/");
		shadowOf(web).pushEntryToHistory(SITE + "/m/rank/");
		// Even with two history entries, canGoBack is false before any page has started. It is
		// true after the failed /m/rank/ load and false again once /m/ loads, so back stops at the
		// start page.
		assertFalse(web.canGoBack());
		load(SITE + "/m/rank/", true);
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(web.canGoBack());
		load(SITE + "/m/", false);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertFalse(web.canGoBack());
	}

	@Test
	public void keepsThePageCookieAndTheShelfLinkStoresTheShelfAndOpensIt() throws Exception {
		CookieManager.getInstance().setCookie(SITE + "/m/", "sessionid=plain1");
		load(SITE + "/m/", false);
		assertEquals("sessionid=plain1", AndroidUtils.getStringByKey(activity, Constant.SESSION_ID));
		signIn("plain1");
		// After signIn as plain1, the shelf link is taken over. By the time BookStoreActivity
		// starts, the favourites table holds that account's books 102 and 103, in that order.
		assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/m/favorite/book/"));
		assertEquals(BookStoreActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
		List<FavoriteModel> books = LegendApp.getDataHelper(activity).getFavouriteDao().queryForAll();
		assertEquals(2, books.size());
		assertEquals(102, books.get(0).getBook_id());
		assertEquals(103, books.get(1).getBook_id());
	}

	@Test
	public void locationIsAllowedToItsOwnSiteAndAskedForOthers() {
		final StringBuilder answers = new StringBuilder();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				answers.append(origin).append(' ').append(allow).append(';');
			}
		};
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(SITE, callback);
		// The site's own origin is allowed at once, with no dialog shown.
		assertEquals(SITE + " true;", answers.toString());
		assertNull(ShadowDialog.getLatestDialog());

		String other = "http://maps.example";
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(other, callback);
		MyDialog ask = (MyDialog) ShadowDialog.getLatestDialog();
		// Any other origin gets a MyDialog whose text begins with the question followed by the 拒绝
		// and 允许 buttons. The positive button answers true, the negative button answers false, and
		// the answered dialog closes.
		assertTrue(texts(ask.getWindow().getDecorView()).startsWith(other + " 请求获取您的位置信息\n拒绝\n允许"));
		ask.findViewById(R.id.dialog_positive_btn).performClick();
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(other, callback);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
		assertEquals(SITE + " true;" + other + " true;" + other + " false;", answers.toString());
		assertFalse(ask.isShowing());
	}
}
