/*
 * Holds one process-wide AsyncHttpClient behind a lazily created singleton. The client uses a
 * 30-second timeout, at most 20 connections, and a "cookie" header set to the session id stored
 * under Constant.SESSION_ID when the instance is first built. CustomHttpClient sends all its calls
 * through get and post here. setHeader replaces the session header on that same shared client when
 * the session changes.
 */
package com.melrivik.legend.api;

import android.text.TextUtils;

import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.Logs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpManager {

	private AsyncHttpClient client;
	/**
	 * Created on first use from whichever thread calls getInstance, with no locking.
	 */
	private static HttpManager instance;
	
	private String session;
	/**
	 * Counts initClient runs for the log line only; it has no effect on requests.
	 */
	private int num;
	
	public static HttpManager getInstance(){
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}
	
	private HttpManager(){
		num =0;
		// Read once, at construction; a session saved later reaches requests only through
		// setHeader.
		session = AndroidUtils.getStringByKey(LegendApp.getInstance(), Constant.SESSION_ID);
		initClient();
	}

	private void initClient() {
		client = new AsyncHttpClient();
		client.setTimeout(30000);		//设置超时
		client.setMaxConnections(20);	//设置最大连接数
		
		client.addHeader("cookie", session);
		
		num++;
		Logs.v("-------initClient-------"+num);
	}

	/**
	 * Changes the header only when the value differs from the one held, compared with equals on
	 * the stored session.
	 */
	public void setHeader(String session) {
		if(!this.session.equals(session)){
			this.session = session;
			// Every later request made through this shared client carries the new value.
			client.addHeader("cookie", session);
		}
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Parameters are logged in full, including any form values.
		if (params != null) {
			Logs.v("get--url=" + url+"--params="+params.toString());
		}else {
			Logs.v("get--url=" + url);
		}
		client.get(url, params, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			Logs.v("post--url=" + url+"--params="+params.toString());
		}else {
			Logs.v("post--url=" + url);
		}
		client.post(url, params, responseHandler);
	}
	
	/**
	 * For raw byte downloads: no parameters and no JSON parsing.
	 */
	public void get(String url,BinaryHttpResponseHandler responseHandler){
		Logs.v("--get---url===="+url);
		client.get(url, responseHandler);
	}
	/**
	 * 获取session_id
	 */
	private String getCookieText(){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(LegendApp.getInstance());
		List<Cookie> cookies = myCookieStore.getCookies();
		if (cookies!=null) {
			if (cookies.size()==1) {
				Cookie cookie = cookies.get(0);
				String cookieName = cookie.getName();
				String cookieValue = cookie.getValue();
				if (cookieName.equals("sessionid")) {
					Logs.v("=====getCookieText===查询本地的cookie====");
					return cookieValue;
				}
			}
		}
		return null;
	}
	
	private void setCookieStore(String sessionid){
		Logs.v("----setCookieStore----");
		String cookie = getCookieText();
		if (TextUtils.isEmpty(cookie) || !cookie.equals(sessionid) ) {
			Logs.v("----setCookieStore--cookie不一致-===重置cookie=-");
			
			BasicClientCookie newCookie = new BasicClientCookie("sessionid", sessionid);
			newCookie.setVersion(0);
			newCookie.setDomain("http://www.bookapi.example".replace("http://", "").replace(":8000", ""));
			newCookie.setPath("/");
			
			PersistentCookieStore myCookieStore = new PersistentCookieStore(LegendApp.getInstance());
			myCookieStore.clear();
			
			myCookieStore.addCookie(newCookie);
			
			client = new AsyncHttpClient();
			client.setTimeout(30000);		//设置超时
			client.setMaxConnections(20);	//设置最大连接数
			client.setEnableRedirects(true);
			client.setCookieStore(myCookieStore);
			
			getCookieText();
		}
	}

}
