/*
 * Drives each CustomHttpClient call against the SiteServer and checks what reaches the
 * OnResponseListener. Each call reports with its own flag, 1 through 17, and bundles carry the ids
 * the call was given. Responses are recorded as strings in heard, with the latest success JSON
 * kept in last. next waits for one more entry and compares it. The second test checks that an
 * error page and a missing network both end in onNetError with the same ids.
 */
package com.melrivik.legend;

import android.app.Activity;
import android.os.Bundle;

import com.melrivik.legend.api.CustomHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ApiClientTest extends AppHarness {

	/** What the listener heard: the flag, the answer (or the error) and the bundle's ids. */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Only onSuccess sets this, so after an onNetError it still holds the previous success.
	 */
	private JSONObject last;

	private final CustomHttpClient.OnResponseListener listener = new CustomHttpClient.OnResponseListener() {
		public void onSuccess(int flag, JSONObject response) {
			last = response;
			heard.add(flag + " " + response.optInt("code") + " " + response.optString("msg"));
		}

		// Lets the two-argument overload add the entry, then swaps that entry for itself plus the
		// ids, so one response makes exactly one entry. With no known ids a trailing space is
		// left, which next trims.
		public void onSuccess(int flag, JSONObject response, Bundle option) {
			onSuccess(flag, response);
			heard.add(heard.remove(heard.size() - 1) + " " + ids(option));
		}

		public void onNetError(int flag, String errMsg) {
			heard.add(flag + " " + errMsg);
		}

		public void onNetError(int flag, String errMsg, Bundle option) {
			heard.add(flag + " " + errMsg + " " + ids(option));
		}
	};

	private static String ids(Bundle option) {
		StringBuilder out = new StringBuilder();
		// Keys are written in this fixed order, not the bundle's, so journalAddFavoriteAPI(501,
		// 5002) reads "cid=5002 issue_id=501".
		for (String key : new String[] {"bookid", "cid", "issue_id", "chapter_id", "pid", "pk"}) {
			if (option.containsKey(key)) {
				out.append(key).append('=').append(option.getInt(key)).append(' ');
			}
		}
		return out.toString().trim();
	}

	private void awaitHeard(final int count) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heard.size() >= count;
			}
		});
	}

	private JSONObject next(String expected) throws Exception {
		int count = heard.size();
		awaitHeard(count + 1);
		// Runs of spaces are collapsed before comparing: a blank msg followed by ids gives "3 0
		// bookid=101 cid=1001", which matches "3 0 bookid=101 cid=1001".
		assertEquals(expected, heard.get(count).replaceAll(" +", " ").trim());
		// The data object of the latest success. It is null when data is an array, which is why
		// the queryShelfAllAPI and journal favorite checks read last directly.
		return last.optJSONObject("data");
	}

	@Test
	public void everyCallReachesItsEndpointAndReportsWithItsFlag() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomHttpClient client = new CustomHttpClient(activity, listener);
		// The session is set before the first call so every request carries its header.
		signIn("api1");

		client.queryShelfByPageAPI(1);
		assertEquals(2, next("1 0").optJSONArray("list").length());
		client.queryShelfAllAPI();
		next("2 0");
		assertEquals(103, last.optJSONArray("data").optJSONObject(1).optInt("book_id"));
		client.addBookToShelfAPI(101, 1001);
		// The fav id returned by the add goes straight into the delete, written as a one-element
		// JSON array string.
		int favId = next("3 0 bookid=101 cid=1001").optInt("fav_id");
		client.favoriteBookDeleteAPI("[" + favId + "]");
		next("4 0");
		client.queryChapterDetailAPI(101, 1001, false);
		assertEquals("第一章 出山", next("5 0 bookid=101 cid=1001").optJSONObject("chapter").optString("title"));
		client.moneyAddSubcsribeAPI("1", "0", 101, 1003);
		// A non-zero code such as 40001 still arrives through onSuccess, with its message and the
		// bundle's ids.
		next("6 40001 余额不足 bookid=101 cid=1003");
		client.queryCateListAPI(101);
		assertEquals(3, next("7 0 bookid=101").optJSONArray("chapter_list").length());
		client.payGetOrderInfoAPI(1);
		// The id of the created order is checked through payGetStatusAPI, whose bundle reports it
		// under pk.
		int orderId = next("8 0 pid=1").optInt("id");
		client.payGetStatusAPI(orderId);
		assertEquals(false, next("9 0 pk=" + orderId).optBoolean("is_pay"));

		client.journalFavoriteAllQueryAPI();
		next("10 0");
		int fid = last.optJSONArray("data").optJSONObject(0).optInt("fid");
		client.journalDeleteAPI("[" + fid + "]");
		next("11 0");
		client.journalCatalogQueryAPI(501);
		assertEquals(2, next("12 0 issue_id=501").optJSONArray("chapters").length());
		client.journalChapterDetailAPI(501, 5001, true);
		assertEquals("卷首语", next("13 0 issue_id=501 chapter_id=5001").optString("chapter_name"));
		client.journalAddFavoriteAPI(501, 5002);
		next("14 0 cid=5002 issue_id=501");
		client.journalBuyAPI(501, 5002);
		next("15 40001 余额不足 cid=5002 issue_id=501");
		client.commentBookAPI(101, "0", "标题", "内容");
		// No listed id appears in this entry, so only flag, code and message are compared.
		next("16 40001 验证码错误");
		client.commentJournalAPI(501, "内容");
		next("17 0");
	}

	@Test
	public void anErrorPageOrNoNetworkGivesTheErrorCallback() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomHttpClient client = new CustomHttpClient(activity, listener);
		// From here on the server answers with an error page instead of JSON.
		server.serveErrorPage(true);
		client.queryCateListAPI(101);
		awaitHeard(1);
		assertEquals("7 网络请求失败 bookid=101", heard.get(0));
		// The most recently created dialog must not be left showing once the error has been
		// reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		client.journalBuyAPI(501, 5002);
		awaitHeard(2);
		assertEquals("15 网络请求失败 cid=5002 issue_id=501", heard.get(1));

		// Without an active network both errors are recorded by the time each call returns, so
		// nothing waits before these asserts; indexes 2 and 3 follow the two earlier errors.
		offline();
		client.queryShelfAllAPI();
		client.queryCateListAPI(101);
		assertEquals("2 网络请求失败", heard.get(2));
		assertEquals("7 网络请求失败 bookid=101", heard.get(3));
	}
}
