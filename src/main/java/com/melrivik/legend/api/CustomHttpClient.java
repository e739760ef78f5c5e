/*
 * Wraps the app's JSON web API for one screen. Each public ...API method builds a path, filling
 * {placeholders} in an LUrl template, plus form parameters, then goes through a doGet or doPost
 * overload into doHttpRequest. doHttpRequest checks connectivity, may show the shared progress
 * dialog, prefixes the base host and sends the call through the HttpManager singleton. Replies
 * reach the single OnResponseListener asynchronously, tagged with the call's integer flag and,
 * when given, an option Bundle echoing the caller's ids. The context must be an Activity, because
 * the dialog helpers cast it to one.
 */
package com.melrivik.legend.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.melrivik.legend.context.Constant;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.Logs;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One instance owns one progress dialog, so overlapping requests share it: whichever reply arrives
 * first dismisses it.
 */
public class CustomHttpClient {

	// Dialog
	private CustomProgressDialog progressDialog;
	private Context context;
	/**
	 * Public, so it can be swapped after construction; every callback checks it for null, and a
	 * null listener means replies are logged but not delivered.
	 */
	public OnResponseListener onResponseListener;

	/**
	 * The Bundle overloads carry the option a request was made with; the plain ones are used when
	 * there was none. On an HTTP failure, doHttpRequest always calls the Bundle form of
	 * onNetError, so that overload must accept a null option.
	 */
	public interface OnResponseListener {
		void onSuccess(int flag, JSONObject response);

		void onSuccess(int flag, JSONObject response, Bundle option);

		void onNetError(int flag, String errMsg);

		void onNetError(int flag, String errMsg, Bundle option);
	}
	
	public CustomHttpClient(Context context, OnResponseListener onResponseListener) {
		this.context = context;
		this.onResponseListener = onResponseListener;

		// Built once per client and reused by every request; it can be dismissed with the back key
		// but not by touching outside it.
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * The doGet and doPost overloads only fill in defaults: no option means null, and the dialog
	 * is shown unless isShow is passed as false.
	 */
	private void doGet(final int flag, String url, HashMap<String, String> params) {
		doGet(flag, url, params, true);
	}

	private void doGet(final int flag, String url, HashMap<String, String> params, Bundle option) {
		doHttpRequest(flag, url, "get", params, option, true);
	}

	private void doGet(final int flag, String url, HashMap<String, String> params, Bundle option, boolean isShow) {
		doHttpRequest(flag, url, "get", params, option, isShow);
	}

	private void doGet(final int flag, String url, HashMap<String, String> params, boolean isShow) {
		doHttpRequest(flag, url, "get", params, null, isShow);
	}

	private void doPost(final int flag, String url, HashMap<String, String> params, boolean isShow) {
		doHttpRequest(flag, url, "post", params, null, isShow);
	}

	private void doPost(final int flag, String url, HashMap<String, String> params, Bundle option) {
		doHttpRequest(flag, url, "post", params, option, true);
	}

	private void doPost(final int flag, String url, HashMap<String, String> params) {
		doPost(flag, url, params, true);
	}
	
	/*
	 * flag 请求接口代号 params 要提交的参数 isShowDlg 是否显示dlg
	 */
	private void doHttpRequest(final int flag, String url, String requestType, HashMap<String, String> params, final Bundle option, boolean isShowDlg) {
		// When offline, nothing is sent and no dialog appears; the listener gets onNetError at
		// once on the calling thread, with the Bundle overload only when option is non-null.
		if (checkConnection(context)) {
			showDialog(isShowDlg);
			// A null map is replaced with an empty one, so RequestParams always has a map to wrap.
			if (params == null) {
				params = new HashMap<String, String>();
			}
			// url is a path appended to the fixed base host. For example, CHAPTER_DETAIL_QUERY
			// with bookid 12 and cid 3 becomes the host followed by "/api/book/12/3/".
			StringBuffer stringBuffer = new StringBuffer("https://www.bookapi.example");
			stringBuffer = stringBuffer.append(url);

			// requestType is compared exactly; a string other than "get" or "post" sends nothing
			// and triggers no callback.
			if (requestType.equals("get")) {
				HttpManager.getInstance().get(stringBuffer.toString(), new RequestParams(params), new JsonResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Logs.v("onFailure---"+throwable.toString());
						if (onResponseListener != null ) {
							onResponseListener.onNetError(flag, "网络请求失败", option);
						}
						finishDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Logs.v("onSuccess--response="+response.toString());
						if (onResponseListener != null ) {
							if (option != null ) {
								onResponseListener.onSuccess(flag, response, option);
							}else {
								onResponseListener.onSuccess(flag, response);
							}
						}
						finishDialog();
						super.onSuccess(statusCode, headers, response);
					}
				});
			} else if (requestType.equals("post")) {
				// Same handling as the GET branch; only the HTTP method differs, and params travel
				// as the form body instead of the query string.
				HttpManager.getInstance().post(stringBuffer.toString(), new RequestParams(params), new JsonResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Logs.v("onFailure---"+throwable.toString());
						if (onResponseListener != null ) {
							onResponseListener.onNetError(flag, "网络请求失败", option);
						}
						finishDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Logs.v("onSuccess--response="+response.toString());
						if (onResponseListener != null ) {
							if (option != null ) {
								onResponseListener.onSuccess(flag, response, option);
							}else {
								onResponseListener.onSuccess(flag, response);
							}
						}
						finishDialog();
						super.onSuccess(statusCode, headers, response);
					}
				});
			}
		} else {
			if (onResponseListener != null ) {
				if (option != null ) {
					onResponseListener.onNetError(flag, "网络请求失败", option);
				}else {
					onResponseListener.onNetError(flag, "网络请求失败");
				}
			}
		}
	}
	
	private void uploadFile(final int flag, String url, String requestType, HashMap<String, File> params, boolean isShowDlg) {
		if (checkConnection(context)) {
			showDialog(isShowDlg);
			
			if (params == null) {
				params = new HashMap<String, File>();
			}

			StringBuffer stringBuffer = new StringBuffer("https://www.bookapi.example");
			stringBuffer = stringBuffer.append(url);

			if (requestType.equals("get")) {
				HttpManager.getInstance().get(stringBuffer.toString(), new RequestParams(params), new JsonResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Logs.v("onFailure---"+throwable.toString());
						if (onResponseListener != null ) {
							onResponseListener.onNetError(flag, "网络请求失败");
						}
						finishDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Logs.v("onSuccess--response="+response.toString());
						if (onResponseListener != null ) {
							onResponseListener.onSuccess(flag, response);
						}
						finishDialog();
						super.onSuccess(statusCode, headers, response);
					}
				});
			} else if (requestType.equals("post")) {
				HttpManager.getInstance().post(stringBuffer.toString(), new RequestParams(params), new JsonResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Logs.v("onFailure---"+throwable.toString());
						if (onResponseListener != null ) {
							onResponseListener.onNetError(flag, "网络请求失败");
						}
						finishDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (onResponseListener != null ) {
							onResponseListener.onSuccess(flag, response);
						}
						finishDialog();
						Logs.v("onSuccess--response="+response.toString());
					}
				});
			}
		} else {
			if (onResponseListener != null ) {
				onResponseListener.onNetError(flag, "请检查网络");
			}
		}
	}

	/**
	 * A body that is not JSON, such as an HTML error page, fails the same way as a JSON failure.
	 */
	private abstract static class JsonResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// The cast selects the JSONObject overload; a bare null would be ambiguous between the
			// JSONObject and JSONArray variants. Subclasses therefore only need to override that
			// one overload to see both kinds of failure.
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}
	}

	/**
	 * 隐藏加载框
	 */
	private void finishDialog() {
		// Skips dismissal while the activity is finishing. The isShowing check makes repeated
		// calls from several replies harmless.
		Activity activity = (Activity) context;// 判断当前 activity 是否被结束
		if (!activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Does nothing for a finishing activity or a dialog that is already visible, so concurrent
	 * requests never call show twice.
	 */
	private void showDialog(boolean isShowDlg) {
		Activity activity = (Activity) context;// 判断当前 activity 是否被结束
		if (!activity.isFinishing()) {
			if (!progressDialog.isShowing()) {
				if (isShowDlg) {
					progressDialog.show();
				}
			}
		}
	}
	
	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkConnection(Context context) {
		// getActiveNetworkInfo returns null when there is no default network. A network that is
		// still connecting counts as available, so a request can be sent and then fail later
		// through onFailure.
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

/**
 * 书架API
 */

	// 书架 查询书架书籍
	// params: page 页码
	public void queryShelfByPageAPI(int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		// The page number is carried in the path because QUERY_BOOK_SHELF_BY_PAGE ends in
		// "?page="; page 2 gives "/api/favorite/book/app/?page=2".
		doGet(LUrl.QUERY_SHELF_FLAG, LUrl.QUERY_BOOK_SHELF_BY_PAGE + page, null);
	}

	// 书架 查询所有书籍
	public void queryShelfAllAPI() {
		doGet(LUrl.QUERY_SHELF_ALL_FLAG, LUrl.QUERY_BOOK_SHELF_ALL, null);
	}

	// 书架 添加到书架
	// params: book_id 表示被收藏书籍的 id
	public void addBookToShelfAPI(int book_id, int cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("book_id", book_id + "");

		// Only book_id goes to the server; cid rides along in the option solely for the listener.
		Bundle option = new Bundle();
		option.putInt("bookid", book_id);
		option.putInt("cid", cid);
		doPost(LUrl.ADD_BOOK_SHELF_FLAG, LUrl.ADD_BOOK_SHELF, params, option);
	}

	// 进入书籍 取消关注书籍
	// params: favorite_ids 取消收藏的 id
	public void favoriteBookDeleteAPI(String favorite_ids) {
		HashMap<String, String> params = new HashMap<String, String>();
		// favorite_ids is sent exactly as given, in one field, with no splitting or validation
		// here.
		params.put("favorite_ids", favorite_ids);
		doPost(LUrl.FAVORITE_BOOK_DELETE_FLAG, LUrl.FAVORITE_BOOK_DELETE, params);
	}

	// 进入书籍 查询某章节内容
	// url: bookid 表示书籍 id， cid 表示章节 id
	public void queryChapterDetailAPI(int bookid, int cid, boolean isShow) {
		String url = LUrl.CHAPTER_DETAIL_QUERY;
		// Each placeholder must match the template text exactly; an unmatched name stays literally
		// in the path.
		url = url.replace("{bookid}", String.valueOf(bookid));
		url = url.replace("{cid}", String.valueOf(cid));

		Bundle option = new Bundle();
		option.putInt("bookid", bookid);
		option.putInt("cid", cid);
		// showProgress records whether this fetch used the dialog, since the same isShow value is
		// passed on to doGet below.
		option.putBoolean("showProgress", isShow);
		doGet(LUrl.CHAPTER_DETAIL_QUERY_FLAG, url, null, option, isShow);
	}

	// 进入书籍 确认购买章节
	// method: string 支付方式
	// auto: string 是否是连续购买
	// bookid: int 书籍id
	// cid: int 章节 id
	public void moneyAddSubcsribeAPI(String method, String auto, int bookid, int cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put("auto", auto);
		// remind is always sent as "1"; callers cannot change it.
		params.put("remind", "1");
		params.put("book_id", String.valueOf(bookid));
		params.put("cid", String.valueOf(cid));

		// The server only sees the form fields; this Bundle returns bookid and cid to onSuccess or
		// onNetError for this purchase.
		Bundle option = new Bundle();
		option.putInt("bookid", bookid);
		option.putInt("cid", cid);
		doPost(LUrl.MONEY_ADD_SUBSCRIBE_FLAG, LUrl.MONEY_ADD_SUBSCRIBE, params, option);
	}

	// 进入书籍 获取书籍内容的所有章节（目录列表）
	// bookid int 书籍 id
	public void queryCateListAPI(int bookid) {
		String url = LUrl.CATE_LIST_QUERY;
		// The book id lives only in the path, so no form parameters are sent.
		url = url.replace("{bookid}", String.valueOf(bookid));

		Bundle option = new Bundle();
		option.putInt("bookid", bookid);
		doGet(LUrl.CATE_LIST_QUERY_FLAG, url, null, option);
	}

	// 购买大洋 下订单函数
	public void payGetOrderInfoAPI(int pid) {
		String url = LUrl.PAY_GET_ORDER_INFO;
		url = url.replace("{pid}", String.valueOf(pid));
		// The value is read from stored app data under Constant.VERSION_CODE and converted with
		// String.valueOf.
		url = url.replace("{appversion}", String.valueOf(AndroidUtils.getIntByKey(context, Constant.VERSION_CODE)));

		Bundle option = new Bundle();
		option.putInt("pid", pid);
		doGet(LUrl.PAY_GET_ORDER_INFO_FLAG, url, null, option);
	}

	// 购买大洋 查询订单函数
	public void payGetStatusAPI(int pk) {
		String url = LUrl.PAY_GET_STATUS;
		url = url.replace("{pk}", String.valueOf(pk));

		Bundle option = new Bundle();
		// pk is echoed in the option so the listener can match a status reply to the order it
		// polled.
		option.putInt("pk", pk);
		doGet(LUrl.PAY_GET_STATUS_FLAG, url, null, option);
	}

	/**
	 * 期刊API
	 */

	// 进入期刊 查询所有期刊收藏
	public void journalFavoriteAllQueryAPI() {
		doGet(LUrl.JOURNAL_GET_FAVOURATE_FLAG, LUrl.JOURNAL_GET_FAVOURATE, null);
	}

	// 进入期刊 删除期刊收藏
	// params：ids 要删除的期刊id
	public void journalDeleteAPI(String ids) {
		HashMap<String, String> params = new HashMap<String, String>();
		// ids is passed through unchanged as a single form field.
		params.put("ids", ids);
		doPost(LUrl.JOURNAL_DELETE_FAVOURATE_FLAG, LUrl.JOURNAL_DELETE_FAVOURATE, params);
	}

	// 进入期刊 查询期刊目录
	// issue_id:int 期刊id
	public void journalCatalogQueryAPI(int issue_id) {
		String url = LUrl.JOURNAL_CATALOG;
		// Same placeholder filling as queryCateListAPI; issue_id is also echoed in the option.
		url = url.replace("{issue_id}", String.valueOf(issue_id));

		Bundle option = new Bundle();
		option.putInt("issue_id", issue_id);
		doGet(LUrl.JOURNAL_CATALOG_FLAG, url, null, option);
	}

	// 进入期刊 查询期刊 章节详情
	// url: issue_id 期刊 id， chapter_id 章节 id
	public void journalChapterDetailAPI(int issue_id, int chapter_id, boolean isShow) {
		String url = LUrl.JOURNAL_CHAPTER_DETAIL;
		url = url.replace("{issue_id}", String.valueOf(issue_id));
		url = url.replace("{chapter_id}", String.valueOf(chapter_id));

		Bundle option = new Bundle();
		option.putInt("issue_id", issue_id);
		option.putInt("chapter_id", chapter_id);
		// Mirrors queryChapterDetailAPI: showProgress and the dialog both follow isShow.
		option.putBoolean("showProgress", isShow);
		doGet(LUrl.JOURNAL_CHAPTER_DETAIL_FLAG, url, null, option, isShow);
	}

	// 进入期刊 收藏期刊
	// params:
	// issue_id int 期刊id
	public void journalAddFavoriteAPI(int issue_id, int cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("issue_id", String.valueOf(issue_id));

		// As in addBookToShelfAPI, cid is not sent and only travels in the option.
		Bundle option = new Bundle();
		option.putInt("issue_id", issue_id);
		option.putInt("cid", cid);
		doPost(LUrl.JOURNAL_ADD_FAVORITE_FLAG, LUrl.JOURNAL_ADD_FAVORITE, params, option);
	}

	// 进入期刊 购买期刊
	// params:
	// issue_id int 期刊id
	public void journalBuyAPI(int issue_id, int cid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("issue_id", String.valueOf(issue_id));

		// The purchase itself is keyed by issue_id; cid is kept for the listener only.
		Bundle option = new Bundle();
		option.putInt("issue_id", issue_id);
		option.putInt("cid", cid);
		doPost(LUrl.JOURNAL_BUY_FLAG, LUrl.JOURNAL_BUY, params, option);
	}

	/**
	 * 书评区
	 */

	// 进入书籍 书评回复
	// params:
	// book_id: int 书籍id
	// code: string 验证码
	// title: string 评论标题
	// content: string 评论内容
	public void commentBookAPI(int book_id, String code, String title, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		// All four values are sent as form fields; a null String puts a null value into the map
		// handed to RequestParams.
		params.put("book_id", String.valueOf(book_id));
		params.put("code", code);
		params.put("title", title);
		params.put("content", content);
		doPost(LUrl.COMMENT_ADD_BOOK_FLAG, LUrl.COMMENT_ADD_BOOK, params);
	}

	// 进入期刊 书评回复
	// params:
	// issue_id: int 期刊id
	// content: string 评论内容
	public void commentJournalAPI(int issue_id, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		// No option is attached, so the listener receives the plain onSuccess for this flag.
		params.put("issue_id", String.valueOf(issue_id));
		params.put("content", content);
		doPost(LUrl.COMMENT_ADD_JOURNAL_FLAG, LUrl.COMMENT_ADD_JOURNAL, params);
	}

}
