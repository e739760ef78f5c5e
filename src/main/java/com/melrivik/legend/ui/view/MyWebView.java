/*
 * Wraps a WebView for the app's pages and adds a progress dialog, an offline check, error
 * handling, location prompts and an intercepted shelf link. Setup runs in onFinishInflate, so the
 * client, the settings and httpClient exist only when the view is inflated from layout XML.
 * loadAndroidUrl records the first page and tags the user agent. On each page start the view is
 * hidden and progress shown, onReceivedError marks the load failed, and onPageFinished reads that
 * flag to reveal the page and save its cookie or keep it hidden. Shelf links go through
 * CustomHttpClient, whose reply arrives in onSuccess.
 */
package com.melrivik.legend.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.Logs;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class MyWebView extends WebView implements CustomHttpClient.OnResponseListener{
	
	/**
	 * onPageStarted resets this flag to true, loadFail sets it to false and onPageFinished reads
	 * it, so an error reported before the page finishes decides which branch runs.
	 */
	private boolean loadSuccess = true;// 网络加载是否成功标志
	private CustomProgressDialog mDialog;// 进度条
	private Context context;
	/**
	 * url holds the page most recently started or requested. first_url is the first URL passed to
	 * loadAndroidUrl and is not reassigned afterwards.
	 */
	private String url,first_url;
	private OnWebViewLoadListener onWebViewLoadListener;
	private CustomHttpClient httpClient;
	/**
	 * 打开我的书架地址后缀
	 */
	private static final String OPEN_BOOK_SHELF = "/m/favorite/book/";
	
	public OnWebViewLoadListener getOnWebViewLoadListener() {
		return onWebViewLoadListener;
	}
	public void setOnWebViewLoadListener(OnWebViewLoadListener onWebViewLoadListener) {
		this.onWebViewLoadListener = onWebViewLoadListener;
	}
	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context) {
		super(context);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.context = getContext();
		setMyWebViewClient();
		setLongPressDisable();
		setCanLocated();
		enableJS();
		httpClient = new CustomHttpClient(context, this);
	}
	
	/***
	 * 方法功能说明：重写此方法，在第一个页面时不再回退
	 */
	@Override
	public boolean canGoBack() {
		Logs.v("---------first_url----"+first_url);
		Logs.v("---------url----"+url);
		// Returning false on the first page keeps back navigation from stepping past it. For
		// example, after the first page is loaded and one link followed, the first back returns to
		// the first page and the next check reports no history.
		if (first_url.equals(url)) {
			return false;
		}
		return super.canGoBack();
	}
	private void setMyWebViewClient(){
		this.setWebViewClient(new WebViewClient() {
			/**
			 * 每次页面加载时都先调用此方法
			 */
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MyWebView.this.url = url;
				loadSuccess = true;
				// The view stays hidden until onPageFinished confirms success, so a half-loaded or
				// error page is not shown.
				setVisibility(View.GONE);
				// When offline, the load is stopped and a progress dialog left from an earlier
				// page is closed, but listeners are still told the load started.
				if (AndroidUtils.checkConnection(context)) {// 网络加载可用的情况
					showDialog();
				} else {// 网络加载不可用的情况
					stopLoading();// 手动停止加载并提示网络连接错误
					AndroidUtils.custToast(context, "当前网络无法使用");
					hideDialog();
				}
				if(onWebViewLoadListener != null){
					onWebViewLoadListener.onWebLoadStart(url);
				}
			}
			/**
			 * 拦截打开我的书架的地址，不加载该页面
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs ending in OPEN_BOOK_SHELF are not loaded; the first shelf page is fetched
				// instead, and onSuccess stores it and opens the book store.
				if(url.endsWith(OPEN_BOOK_SHELF)){
					httpClient.queryShelfByPageAPI(1);
					// Returning true tells the WebView the URL was handled, so the current page
					// stays in place.
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			/**
			 * 页面加载出错时，标记为加载失败并显示错误提示
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadFail(view);
				Logs.v("-------onReceivedError--dddd---");

			}

			/**
			 * 页面加载结束后调用此方法
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 关掉进度条
				hideDialog();
				if (loadSuccess) {// 如果加载成功
					setVisibility(View.VISIBLE);
					if(onWebViewLoadListener != null){
						onWebViewLoadListener.onWebLoadSuccess(url);
					}
					// The cookie string is saved under SESSION_ID only when it is non-empty, so a
					// page without cookies keeps the previously stored value.
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieStr = cookieManager.getCookie(url);
					if (!TextUtils.isEmpty(cookieStr)) {
						AndroidUtils.saveStringByKey(context, Constant.SESSION_ID, cookieStr);
					}
				} else {// 如果加载失败
					setVisibility(View.GONE);
					if(onWebViewLoadListener != null){
						onWebViewLoadListener.onWebLoadFail(url);
					}
				}
			}
		});
	}

	/**
	 * Shows a toast, marks the load failed and replaces the page body with a retry message through
	 * JavaScript. This relies on enableJS having enabled scripts.
	 */
	private void loadFail(WebView view) {
		AndroidUtils.custToast(context, "网络请求错误");
		loadSuccess = false;// 更改标识为加载失败
		String data = "请重试";// 要显示给用户的页面信息
		view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
	}
	/**
	 *  设置JavaScript及缩放
	 */
	private void enableJS(){
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);		//允许使用JavaScript
        webSettings.setSupportZoom(false);// 不支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls (false); //隐藏放大缩小按钮  
	}
	/**                                                    
	 * 方法功能说明：加载url，并记录第一个页面的url
	 * @param url mainUrl
	 * <br>
	 */
	public void loadAndroidUrl(String url){
		this.url = url;
		if (TextUtils.isEmpty(first_url)) {
			first_url = url;
		}
		String ua = MyWebView.this.getSettings().getUserAgentString();
		// The marker is appended only when absent, so repeated loads do not keep lengthening the
		// user agent.
		if (!ua.contains("legend")) {
			getSettings().setUserAgentString(ua+" "+"legend");
		}
		MyWebView.this.loadUrl(url);
	}
	
	public void setCanLocated(){
		WebSettings webSettings = getSettings();
		// 启用数据库  
		webSettings.setDatabaseEnabled(true);  
		String dir = getContext().getApplicationContext().getDir("database",               
		Context.MODE_PRIVATE).getPath();                 
		// 启用地理定位  
		webSettings.setGeolocationEnabled(true);  
		// 设置定位的数据库路径  
		webSettings.setGeolocationDatabasePath(dir);  
		// 启用DOM存储  
		webSettings.setDomStorageEnabled(true);  
		setWebChromeClient(new WebChromeClient() {  
		     public void onGeolocationPermissionsShowPrompt(final String origin,                       
		final GeolocationPermissions.Callback callback) {  
		          // 本站页面直接允许定位，其他来源先询问用户  
		          if (isSameOrigin(origin, first_url)) {
		              callback.invoke(origin, true, false);  
		          } else {
		              final MyDialog dialog = new MyDialog(context);
		              dialog.setMsgText(origin + " 请求获取您的位置信息");
		              dialog.setPositiveText("允许");
		              dialog.setNegativeText("拒绝");
		              dialog.setOnPositiveListener(new View.OnClickListener() {
		                  @Override
		                  public void onClick(View v) {
		                      callback.invoke(origin, true, false);
		                      dialog.dismiss();
		                  }
		              });
		              dialog.setOnNegativeListener(new View.OnClickListener() {
		                  @Override
		                  public void onClick(View v) {
		                      callback.invoke(origin, false, false);
		                      dialog.dismiss();
		                  }
		              });
		              // Cancelling the dialog counts as a refusal. A dismiss from the buttons does
		              // not fire this listener, so the callback is answered only once.
		              dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                  @Override
		                  public void onCancel(DialogInterface d) {
		                      callback.invoke(origin, false, false);
		                  }
		              });
		              dialog.show();
		          }
		          super.onGeolocationPermissionsShowPrompt(origin, callback);  
		    }
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress values (0 to 100) are forwarded only while the dialog is showing.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.setProgress(newProgress);
				}
			}
		 });  
	 }
	
	/**
	 * Scheme and host are compared without regard to case and port exactly. getPort gives -1 when
	 * no port is written, so an origin with an explicit :443 does not match a page URL that leaves
	 * the port implicit. Empty input on either side gives false.
	 */
	private boolean isSameOrigin(String origin, String pageUrl) {
		if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(pageUrl)) {
			return false;
		}
		Uri a = Uri.parse(origin);
		Uri b = Uri.parse(pageUrl);
		return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}
	
	/**
	 * 方法功能说明：设置长按事件
	 * <br>
	 */
	public void setLongPressDisable(){
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;// 禁用长按
			}
		});
	}
	/**
	 * 创建进度条Dialog 
	 * @param context
	 */
	private void createAndShowDialog(Context context) {
		mDialog = new CustomProgressDialog(context);
		mDialog.show();
	}
	/**
	 * 显示Dialog
	 */
	private void showDialog() {
		// One progress dialog is created on first use and reused for later loads.
		if (mDialog == null)
			createAndShowDialog(context);
		else if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	/**
	 * 作用：隐藏Dialog
	 */
	public void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	public boolean isLoadSuccess() {
		return loadSuccess;
	}
	/**
	 * The WebViewClient calls onWebLoadStart on every page start, then either onWebLoadSuccess or
	 * onWebLoadFail when the page finishes.
	 */
	public interface OnWebViewLoadListener{
		/**
		 * 方法功能说明：页面加载成功时回调
		 * <br>
		 * @param url
		 */
		public void onWebLoadSuccess(String url);
		public void onWebLoadFail(String url);
		public void onWebLoadStart(String url);
	}
	@Override
	public void reload() {
		// Reloads the last started URL through loadAndroidUrl, so the user-agent check runs again
		// and first_url is kept.
		loadAndroidUrl(url);
	}
	@Override
	public void onSuccess(int flag, JSONObject result) {
		// This handles the shelf request from shouldOverrideUrlLoading. Code 0 stores each
		// favourite in data.list and opens the book store. Code 50001 asks the user to log in and
		// switches to the user tab, which requires the context to be a MainActivity. Any other
		// code shows the server's msg.
		if (result.optInt("code") == 0) {
			List<FavoriteModel> fList = JSON.parseArray(result.optJSONObject("data").optString("list"),FavoriteModel.class);
			for (int i=0;i<fList.size();i++) {
				// Each record is written separately, so a failing write is logged and the
				// remaining records are still saved.
				try {
					LegendApp.getDataHelper(context).getFavouriteDao().createOrUpdate(fList.get(i));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			AndroidUtils.goToActivity(context, BookStoreActivity.class);
		}else if(result.optInt("code") == 50001){
			AndroidUtils.toast(context, "请您先登录！");
			((MainActivity)context).changeFragment(R.id.main_btn_user);
		}else {
			AndroidUtils.toast(context, result.optString("msg"));
		}
	}
	@Override
	public void onSuccess(int flag, JSONObject result, Bundle option) {
	}
	@Override
	public void onNetError(int flag, String errMsg) {
		
	}
	@Override
	public void onNetError(int flag, String errMsg, Bundle option) {
		
	}

}
