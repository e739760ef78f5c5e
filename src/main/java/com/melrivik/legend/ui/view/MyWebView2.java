/*
 * Shows the app's mobile site in a pull-to-refresh WebView and turns selected links into native
 * actions instead of page loads. Once inflated, the view sets up its page client, chrome client,
 * long-press handling and JavaScript, and creates a CustomHttpClient that reports back to this
 * class's onSuccess and onNetError methods. Book and journal chapter links open a cached EPUB in
 * FBReader, or fetch the chapter, build the file and then open it; paid chapters first pass
 * through a subscribe or buy dialog. WeChat order links fetch the order, start the payment, and
 * onResume then polls the order status a limited number of times. loadAndroidUrl must run before
 * canGoBack, which compares against the first URL it recorded.
 */
package com.melrivik.legend.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.melrivik.legend.R;
import com.melrivik.legend.api.CustomHttpClient;
import com.melrivik.legend.api.CustomProgressDialog;
import com.melrivik.legend.api.HttpManager;
import com.melrivik.legend.api.LUrl;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.model.CatalogModel;
import com.melrivik.legend.ui.model.ChapterDetailModel;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.ui.model.JChapterDetailModel;
import com.melrivik.legend.ui.model.PayOrderModel;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.HtmlUtil;
import com.melrivik.legend.util.Logs;
import com.melrivik.legend.util.SDCardUtil;
import com.melrivik.legend.wxpay.WxPay;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONObject;

/**
 * Implements OnResponseListener so that every API request made through httpClient delivers its
 * result to the onSuccess and onNetError overloads below.
 */
public class MyWebView2 extends PullToRefreshWebView implements
		CustomHttpClient.OnResponseListener {

	/**
	 * The inner WebView obtained in onFinishInflate; every settings helper dereferences it, so it
	 * must be set before they run.
	 */
	private WebView webView;
	/**
	 * Created lazily by showDialog and then reused across loads; the chrome client also pushes
	 * load progress into it while it is showing.
	 */
	private CustomProgressDialog mDialog;
	/**
	 * Set back to true at each page start and cleared by loadFail, so onPageFinished can tell a
	 * failed load from a good one.
	 */
	private boolean loadSuccess = true;
	private Context context;
	/**
	 * Updated at every page start and by loadAndroidUrl, so reload and canGoBack see the page
	 * actually on screen.
	 */
	private String current_url;
	/**
	 * Recorded only while still empty, so it keeps the first URL passed to loadAndroidUrl.
	 */
	private String first_url;
	private CustomHttpClient httpClient;
	private OnWebViewLoadListener onWebViewLoadListener;
	/**
	 * The WeChat order awaiting confirmation; queryPayStatus does nothing while this is null, and
	 * it is cleared once payment is confirmed or polling gives up.
	 */
	private PayOrderModel payOrderModel = null;
	/**
	 * Counts status queries in the current polling round; it is reset to 0 before each payment and
	 * whenever a round ends.
	 */
	private int queryTime = 0;
	/**
	 * Links ending in this path open BookStoreActivity instead of loading in the WebView.
	 */
	private static final String OPEN_BOOK_SHELF = "/m/favorite/book/";

	public MyWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView2(Context context) {
		super(context);
	}

	public OnWebViewLoadListener getOnWebViewLoadListener() {
		return onWebViewLoadListener;
	}

	public void setOnWebViewLoadListener(
			OnWebViewLoadListener onWebViewLoadListener) {
		this.onWebViewLoadListener = onWebViewLoadListener;
	}

	/**
	 * Android calls this only after inflating the view from XML, so a view built in code with the
	 * one-argument constructor keeps webView and httpClient null. webView is fetched first because
	 * the helpers that follow all use it.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
		webView = getRefreshableView();
		setMyWebViewClient();
		setLongPressDisable();
		setCanLocated();
		enableJS();
		httpClient = new CustomHttpClient(context, this);
	}

	/**
	 * Returns false on the first page loaded through loadAndroidUrl even if the WebView history
	 * has earlier entries, so back navigation stops there; first_url is dereferenced, so a URL
	 * must have been loaded first.
	 */
	public boolean canGoBack() {
		Logs.v("---------first_url----" + first_url);
		Logs.v("---------url----" + current_url);
		return !first_url.equals(current_url) && webView.canGoBack();
	}

	private void setMyWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Link navigations also update current_url, so a later reload repeats the page the
				// user followed to.
				current_url = url;
				loadSuccess = true;
				setVisibility(View.VISIBLE);
				// When there is no connection the load is stopped and the dialog closed, but
				// listeners still receive onWebLoadStart.
				if (AndroidUtils.checkConnection(context)) {
					showDialog();
				} else {
					webView.stopLoading();
					AndroidUtils.custToast(context, "当前网络无法使用");
					hideDialog();
				}
				if (onWebViewLoadListener != null) {
					onWebViewLoadListener.onWebLoadStart(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideDialog();
				// Picks between showing the page and hiding the whole view; loadSuccess was
				// cleared by onReceivedError if the load failed.
				if (loadSuccess) {
					setVisibility(View.VISIBLE);
					if (onWebViewLoadListener != null) {
						onWebViewLoadListener.onWebLoadSuccess(url);
					}
					// When the cookie string for the page contains sessionid, the whole cookie
					// string, not just the session value, is saved under SESSION_ID and set as the
					// shared HttpManager header, so native API calls reuse the web login.
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieStr = cookieManager.getCookie(url);
					if (!TextUtils.isEmpty(cookieStr)) {
						if (cookieStr.contains("sessionid")) {
							AndroidUtils.saveStringByKey(context,
									Constant.SESSION_ID, cookieStr);
							HttpManager.getInstance().setHeader(cookieStr);
						}
					}
				} else {
					setVisibility(View.GONE);
					if (onWebViewLoadListener != null) {
						onWebViewLoadListener.onWebLoadFail(url);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.v("==========url======" + url);
				if (url.startsWith("sinaweibo://")) {

					try {
						// If no app can handle the Weibo URL, startActivity throws and a toast
						// asks the user to install the client; either way the URL is consumed.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					} catch (Exception e) {
						AndroidUtils.custToast(context, "安装新浪微博客户端！");
						canGoBack();
					}
					return true;
				} else if (url.endsWith(OPEN_BOOK_SHELF)) {
					// The context is cast to MainActivity for the transition animation, so this
					// view must live in that activity.
					AndroidUtils.goToActivity(context, BookStoreActivity.class);
					((MainActivity) context).overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_right);
					return true;
				} else if (url.contains("/m/book/")) {
					// The last two path segments are the book id and chapter id, e.g.
					// .../m/book/12/345 gives bookid 12 and cid 345; split drops a trailing empty
					// segment, so a final slash changes nothing. A non-numeric segment throws, and
					// an id of 0 skips the branch.
					String[] tags = url.split("/");
					try {
						int bookid = Integer.parseInt(tags[tags.length - 2]);
						int cid = Integer.parseInt(tags[tags.length - 1]);
						Logs.v("--------bookid---------" + bookid);
						Logs.v("--------cid---------" + cid);
						if (bookid != 0 && cid != 0) {
							openChapter(bookid, cid, true);
							return true;
						}
					} catch (Exception e) {
					}
				}
				// The issue id comes from the third-to-last segment and the chapter id from the
				// last, e.g. .../m/journal/issue/7/x/89 gives issueid 7 and cid 89; the middle
				// segment is not read.
				if (url.contains("/m/journal/issue/")) {
					String[] tags = url.split("/");
					try {
						int issueid = Integer.parseInt(tags[tags.length - 3]);
						int cid = Integer.parseInt(tags[tags.length - 1]);
						Logs.v("--------issueid---------" + issueid);
						Logs.v("--------cid---------" + cid);
						if (issueid != 0 && cid != 0) {
							openChapter(issueid, cid, false);
							return true;
						}
					} catch (Exception e) {
					}
				}
				// The order id is the text between the last /m/pay/weixin/order/ (20 characters,
				// hence +20) and the last /jgcq/, e.g. .../m/pay/weixin/order/56/jgcq/ gives 56.
				// The response arrives in onSuccess under PAY_GET_ORDER_INFO_FLAG.
				if (url.contains("/m/pay/weixin/order/") && url.contains("/jgcq/")) {
					try {
						int end = url.lastIndexOf("/jgcq/");
						int start = url.lastIndexOf("/m/pay/weixin/order/") + 20;
						String num=url.substring(start, end);
						int pid=Integer.parseInt(num);
						Logs.v("-------获取的支付类型为---pid-----"+pid);
						httpClient.payGetOrderInfoAPI(pid);
						return true;
					} catch (Exception e) {
					}
				}
				
				return super.shouldOverrideUrlLoading(view, url);
			}

			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Marks the load as failed, so the onPageFinished that follows hides the view and
				// reports onWebLoadFail.
				loadFail(view);
				Logs.v("--------errorCode--------"+errorCode);
				Logs.v("--------description--------"+description);
				Logs.v("-------onReceivedError--dddd---");
			}
		});
	}

	/**
	 * Clears loadSuccess and runs a javascript: URL that replaces the page body with the contents
	 * of data.
	 */
	private void loadFail(WebView view) {
		AndroidUtils.custToast(context, "网络请求错误");
		loadSuccess = false;
		String data = "";
		view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
	}

	/**
	 * Pinch zoom is turned off; the built-in zoom controls are enabled, but their on-screen
	 * buttons stay hidden.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void enableJS() {
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
	}

	/**
	 * The entry point for outside callers. The contains check appends the legend token to the user
	 * agent only once, however often this is called.
	 */
	public void loadAndroidUrl(String url) {
		current_url = url;
		if (TextUtils.isEmpty(first_url)) {
			first_url = url;
		}
		String ua = webView.getSettings().getUserAgentString();
		if (!ua.contains("legend")) {
			webView.getSettings().setUserAgentString(ua + " legend");
		}
		webView.loadUrl(url);

	}

	/**
	 * Enables database, DOM storage and geolocation, with a private app directory as the
	 * geolocation database. It also installs the chrome client that asks the user before sharing
	 * location and feeds load progress into the dialog.
	 */
	public void setCanLocated() {
		WebSettings webSettings = webView.getSettings();

		webSettings.setDatabaseEnabled(true);
		String dir = getContext().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				new AlertDialog.Builder(getContext())
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton("允许",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The third argument, false, means the choice is not
										// remembered, so the origin is asked again next time.
										callback.invoke(origin, true, false);
									}
								})
						.setNegativeButton("拒绝",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										callback.invoke(origin, false, false);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Dismissing the dialog without a choice is treated as a
										// refusal.
										callback.invoke(origin, false, false);
									}
								}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.setProgress(newProgress);
				}
			}
		});
	}

	/**
	 * The listener consumes every long click on the outer view by returning true.
	 */
	public void setLongPressDisable() {
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	private void createAndShowDialog(Context context) {
		mDialog = new CustomProgressDialog(context);
		mDialog.show();
	}

	/**
	 * Re-shows the existing dialog instead of creating another, so repeated page starts never
	 * stack dialogs.
	 */
	private void showDialog() {
		if (mDialog == null) {
			createAndShowDialog(context);
		} else {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	public void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public boolean isLoadSuccess() {
		return loadSuccess;
	}

	/**
	 * first_url is already set at this point, so reloading never moves the back-navigation stop.
	 */
	public void reload() {
		loadAndroidUrl(current_url);
	}

	/**
	 * Opens FBReader at once if the EPUB derived from the ids already exists. Otherwise it
	 * requests the chapter detail, whose response under CHAPTER_DETAIL_QUERY_FLAG or
	 * JOURNAL_CHAPTER_DETAIL_FLAG builds the file and opens it. For journals the issue id is
	 * passed as bookid.
	 */
	private void openChapter(int bookid, int cid, boolean isBook) {
		String savePath = HtmlUtil.getEpubPath(bookid, cid, isBook);
		File file = new File(savePath);
		Logs.v("-----savePath------" + savePath);
		if (!file.exists()) {
			if (isBook) {
				httpClient.queryChapterDetailAPI(bookid, cid, true);
			} else {
				httpClient.journalChapterDetailAPI(bookid, cid, true);
			}
		} else {
			FBReader.openBookActivity(context, bookid, cid,isBook);
		}
	}

	/**
	 * For bundle-less responses, code 50001 sends the user to the user tab of MainActivity, and
	 * any other nonzero code shows the server's msg.
	 */
	@Override
	public void onSuccess(int flag, JSONObject data) {
		if (data.optInt("code") == 0) {
			switch (flag) {
			case LUrl.ADD_BOOK_SHELF_FLAG://打开书籍

				FavoriteModel favoriteModel = JSON.parseObject(
						data.optString("data"), FavoriteModel.class);
				if (favoriteModel != null && favoriteModel.getBook_id() != 0) {
				} else {
					AndroidUtils.toast(context, "打开失败");
				}
				break;

			default:
				break;
			}

		} else if (data.optInt("code") == 50001) {
			AndroidUtils.toast(context, "请您先登录！");
			((MainActivity) context).changeFragment(R.id.main_btn_user);
		} else {
			AndroidUtils.toast(context, data.optString("msg"));
		}
	}

	/**
	 * Code 0 dispatches on the request flag, with the bundle carrying the ids the request was made
	 * for; 50001 and other codes are handled as in the bundle-less overload.
	 */
	@Override
	public void onSuccess(int flag, JSONObject data, Bundle bundle) {

		if (data.optInt("code") == 0) {
			switch (flag) {
			case LUrl.ADD_BOOK_SHELF_FLAG://打开书籍
				FavoriteModel favoriteModel = JSON.parseObject(
						data.optString("data"), FavoriteModel.class);
				if (favoriteModel != null && favoriteModel.getBook_id() != 0) {
					try {
						// The favorite is stored locally before the chapter opens; a SQLException
						// is only printed, and the chapter is then not opened.
						LegendApp.getDataHelper(context).getFavouriteDao()
								.createOrUpdate(favoriteModel);
						openChapter(bundle.getInt("bookid"), bundle.getInt("cid"),true);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					AndroidUtils.toast(context, "打开失败");
				}
				break;
			case LUrl.CHAPTER_DETAIL_QUERY_FLAG://查询书籍章节
				ChapterDetailModel chapterDetailModel = JSON.parseObject(
						data.optString("data"), ChapterDetailModel.class);
				// A subscribed chapter is converted to EPUB and opened. Otherwise a VIP dialog is
				// shown, and confirming it calls moneyAddSubcsribeAPI; that response arrives under
				// MONEY_ADD_SUBSCRIBE_FLAG and queries the chapter again.
				if (chapterDetailModel.getSubscribe().isHas_subscribe()) {
					boolean create=HtmlUtil.ChapterToEpub(chapterDetailModel, true);
					if (create) {
						FBReader.openBookActivity(context, chapterDetailModel
								.getBook().getBook_id(), chapterDetailModel
								.getChapter().getCid(),true);
					}else{
						AndroidUtils.custToast(context, "获取书籍信息失败！");
					}
				} else {
					final VipChapterDialog vipChapterDialog = new VipChapterDialog(
							context, chapterDetailModel);
					vipChapterDialog
							.setOnPositiveListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String auto = vipChapterDialog.getAuto();
									String method = vipChapterDialog.getOrderType();
									vipChapterDialog.dismiss();
									httpClient.moneyAddSubcsribeAPI(method,
											auto, vipChapterDialog
													.getChapterDetailModel()
													.getBook().getBook_id(),
											vipChapterDialog
													.getChapterDetailModel()
													.getChapter().getCid());
								}
							});
					vipChapterDialog.show();
				}
				break;
			case LUrl.MONEY_ADD_SUBSCRIBE_FLAG://订阅后查询章节
				// The ids come from the request bundle because this response's data is not read;
				// the second query should now report the chapter as subscribed.
				int bookid = bundle.getInt("bookid");
				int cid = bundle.getInt("cid");
				httpClient.queryChapterDetailAPI(bookid, cid, true);
				break;

			case LUrl.CATE_LIST_QUERY_FLAG://查询目录
				// Fetches the first chapter of the catalog and saves the raw catalog JSON in the
				// book's folder; a failed save only shows a toast.
				String cateStr = data.optJSONObject("data").optString(
						"chapter_list");
				int book_id = data.optJSONObject("data").optInt("book_id");
				List<CatalogModel> cateList = com.alibaba.fastjson.JSONObject.parseArray(cateStr,
						CatalogModel.class);
				if (cateList == null || cateList.size() == 0) {
					AndroidUtils.custToast(context, "查询目录失败");
				} else {
					// 下载正文;
					httpClient
							.queryChapterDetailAPI(book_id, cateList.get(0).getCid(), true);
					if (!SDCardUtil.save(Constant.BOOK_FODLER + book_id,
							Constant.CATE_JSON, cateStr.getBytes())) {
						AndroidUtils.custToast(context, "保存目录失败");
					}
				}
				break;

			case LUrl.PAY_GET_ORDER_INFO_FLAG://微信端上支付

				// Kept in a field so queryPayStatus can poll by its id after the user returns from
				// WeChat.
				payOrderModel = JSON.parseObject(data.optString("data"),
						PayOrderModel.class);
				Logs.v("====order===" + payOrderModel.toString());

				final MyDialog chargeDialog = new MyDialog(context, false);
				chargeDialog.setTitle("充值确认");
				chargeDialog.setMsgText(payOrderModel.getSubject() + "\n点击确定充值！");
				chargeDialog.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts a fresh polling round for this payment; the money amount is
						// multiplied by 100 before being passed as the price string.
						queryTime=0;
						wxPay(payOrderModel.getSubject(),
								String.valueOf(payOrderModel.getMoney() * 100),
								payOrderModel.getSerial_no());
						chargeDialog.dismiss();
					}
				});

				chargeDialog.show();

				break;
			case LUrl.PAY_GET_STATUS_FLAG://查询支付状态

				// When paid, clearing payOrderModel stops later onResume calls from polling; when
				// not paid, queryPayStatus schedules the next retry or gives up.
				boolean is_pay = data.optJSONObject("data").optBoolean("is_pay");
				Logs.v("----is_pay----" + is_pay);
				if (is_pay) {
					AndroidUtils.custToast(context, "支付成功！");
					queryTime = 0;
					payOrderModel=null;
					((MainActivity) context).changeFragment(R.id.main_btn_user);
				}else{
					queryPayStatus();
				}
		
				break;
				
			case LUrl.JOURNAL_CHAPTER_DETAIL_FLAG://查询杂志章节；
				final JChapterDetailModel jChapter = JSON.parseObject(
						data.optString("data"), JChapterDetailModel.class);
				// A paid issue the user has not subscribed to shows the coin price, and confirming
				// calls journalBuyAPI, whose JOURNAL_BUY_FLAG response queries the chapter again.
				// A free or subscribed chapter is converted and opened.
				if (!jChapter.isIs_free() && !jChapter.isHas_subscribe()) {
					final MyDialog myDialog = new MyDialog(context, false);
					myDialog.setMsgText("此杂志收费杂志，需付费后才可阅读( : \n购买价格"+jChapter.getCoin()+"传奇币");
					myDialog.setOnPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							httpClient.journalBuyAPI(jChapter.getIssue_id(), jChapter.getChapter_id());
							myDialog.dismiss();
						}
					});
					myDialog.show();
				}else{
					boolean chapterToEpub=HtmlUtil.ChapterToEpub(jChapter, false);
					if(chapterToEpub){
						FBReader.openBookActivity(context, jChapter
								.getIssue_id(), jChapter.getChapter_id(),false);
					}else{
						AndroidUtils.custToast(context, "获取杂志信息失败！");
					}
				}
				break;
				
			case LUrl.JOURNAL_BUY_FLAG://购买杂志后查询章节
				// Both ids come from the request bundle, so the chapter can be queried again after
				// purchase.
				int issue_id = bundle.getInt("issue_id");
				int jcid = bundle.getInt("cid");
				httpClient.journalChapterDetailAPI(issue_id, jcid, true);
				break;
	
			default:
				break;
			}

		} else if (data.optInt("code") == 50001) {
			AndroidUtils.toast(context, "请您先登录！");
			((MainActivity) context).changeFragment(R.id.main_btn_user);
		} else {
			AndroidUtils.toast(context, data.optString("msg"));
		}
	}

	@Override
	public void onNetError(int flag, String error) {
		AndroidUtils.custToast(context, error);
	}

	@Override
	public void onNetError(int flag, String error, Bundle bundle) {
		AndroidUtils.custToast(context, error);
	}

	/**
	 * Passes the order serial, price and subject to WxPay only when WeChat is installed and
	 * supports the API.
	 */
	private void wxPay(String subject, String price, String out_trade_no) {
		if (isWXAppInstalledAndSupported()) {
			WxPay wxPay = new WxPay(context);
			wxPay.initParam(out_trade_no, price, subject);
		} else {
			AndroidUtils.custToast(context, "请您先安装微信");
		}
	}

	private boolean isWXAppInstalledAndSupported() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		boolean isPaySupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		return isPaySupported;
	}

	/**
	 * A View gets no resume callback from Android, so the hosting screen must call this. The first
	 * call after a payment queries at once, and later calls follow the retry schedule in
	 * queryPayStatus.
	 */
	public void onResume() {
		queryPayStatus();
	}

	/**
	 * Retries are capped by queryTime. The first call queries at once and sets the count to 1.
	 * Each later call adds one and posts a delayed query of queryTime × 2 s: 2 gives 4000 ms, 3
	 * gives 6000 ms. The call after that reaches 4: the pending order is dropped and the failure
	 * dialog is shown.
	 */
	private void queryPayStatus() {
		if (payOrderModel == null) {
			return;
		}
		// 限制查询次数
		if (queryTime < 4) {
			if (queryTime == 0) {
				httpClient.payGetStatusAPI(payOrderModel.getId());
				queryTime++;
			} else {
				queryTime++;
				if (queryTime >= 4) {
					queryTime = 0;
					payOrderModel=null;
					MyDialog myDialog = new MyDialog(context, false);
					myDialog.setMsgText("查询支付状态失败，如果已成功扣款，请联系客服进行核对。");
					myDialog.show();
				} else {
					// new Handler() binds to the calling thread's looper, so this must run on a
					// thread that has one, such as the main thread.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// The order may have been confirmed or dropped during the delay, so it
							// is checked again before querying.
							if (payOrderModel != null) {
								httpClient.payGetStatusAPI(payOrderModel.getId());
							}
						}
					}, queryTime * 2 * 1000);// 逐次延长查询间隔
				}
			}
		}
	}

	/**
	 * onWebLoadStart fires at every page start, even when offline; onPageFinished then fires
	 * exactly one of success or fail, chosen by loadSuccess.
	 */
	public interface OnWebViewLoadListener {

		public void onWebLoadStart(String url);

		public void onWebLoadSuccess(String url);

		public void onWebLoadFail(String url);

	}

}
