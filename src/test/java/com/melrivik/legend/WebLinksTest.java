/*
 * Feeds URLs and callbacks straight to the WebViewClient and WebChromeClient of MainActivity's
 * page. A true return from shouldOverrideUrlLoading means the app handled the link itself, by
 * starting an activity or showing a toast or dialog. A false return leaves the web view to load
 * it. Other tests check that a finished page copies its session cookie into preferences, that a
 * later order call works with it, and that the two buttons of the location prompt answer the
 * page's callback.
 */
package com.melrivik.legend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrivik.legend.context.Constant;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.view.MyDialog;
import com.melrivik.legend.ui.view.MyWebView2;
import com.melrivik.legend.util.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebLinksTest extends AppHarness {

	private static final String SITE = "http://www.novel-reader.example";
	private MainActivity main;
	private WebView page;
	private WebViewClient client;

	@Before
	public void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = ((MyWebView2) main.findViewById(R.id.my_webview)).getRefreshableView();
		client = shadowOf(page).getWebViewClient();
	}

	@Test
	public void shelfLinkOpensTheBookshelfAndOtherBookPagesLoad() {
		// The shelf link is taken over and opens BookStoreActivity.
		assertTrue(client.shouldOverrideUrlLoading(page, SITE + "/m/favorite/book/"));
		assertEquals(BookStoreActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Book, category and issue pages are left to the web view and start nothing. The final
		// null check holds because the shelf intent was already consumed above.
		assertFalse(client.shouldOverrideUrlLoading(page, SITE + "/m/book/101/"));
		assertFalse(client.shouldOverrideUrlLoading(page, SITE + "/m/book/cate/list"));
		assertFalse(client.shouldOverrideUrlLoading(page, SITE + "/m/journal/issue/501/"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void weiboLinkStartsTheAppOrAsksToInstallIt() {
		// With checkActivities on, an intent that no installed activity handles cannot start, so
		// the first link ends in the install toast. Adding an activity with a VIEW filter for the
		// sinaweibo scheme makes the same link start an intent carrying the link as its data.
		shadowOf(main.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(page, "sinaweibo://share?text=hi"));
		assertEquals("安装新浪微博客户端！", ShadowToast.getTextOfLatestToast());

		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("sinaweibo");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.sina.weibo", "Main"));
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.sina.weibo", "Main"), filter);
		assertTrue(client.shouldOverrideUrlLoading(page, "sinaweibo://share?text=hi"));
		assertEquals(Uri.parse("sinaweibo://share?text=hi"), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void finishedPageKeepsTheSessionForTheNextApiCall() throws Exception {
		String url = SITE + "/m/user/center/";
		// The cookie set on the CookieManager ends up under SESSION_ID once onPageFinished runs
		// for that URL.
		CookieManager.getInstance().setCookie(url, "sessionid=web9");
		client.onPageStarted(page, url, null);
		client.onPageFinished(page, url);
		assertEquals("sessionid=web9", AndroidUtils.getStringByKey(main, Constant.SESSION_ID));

		// No signIn is done in this test, so reaching the 3000-coin confirmation for order 2
		// relies on the session stored from the finished page.
		assertTrue(client.shouldOverrideUrlLoading(page, SITE + "/m/pay/weixin/order/2/jgcq/"));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof MyDialog && texts(dialog.getWindow().getDecorView()).contains("充值3000传奇币");
			}
		});
	}

	@Test
	public void locationPromptAsksAndAnswersThePage() {
		final StringBuilder answers = new StringBuilder();
		GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
			@Override
			public void invoke(String origin, boolean allow, boolean retain) {
				// Each answer records origin, allow and retain. The expected string is therefore
				// allow then deny, neither retained.
				answers.append(origin).append(' ').append(allow).append(' ').append(retain).append(';');
			}
		};
		shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(SITE, callback);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SITE + " 请求获取您的位置信息", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles between prompts so that anything the click posted has run before the next prompt
		// is shown.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(SITE, callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SITE + " true false;" + SITE + " false false;", answers.toString());
	}
}
