/*
 * Relative API paths and the integer flags that tag each call. CustomHttpClient prefixes a path
 * with the base host and passes the matching flag through to OnResponseListener, so a single
 * listener can tell replies apart.
 */
package com.melrivik.legend.api;

public class LUrl {

	public static final String AUTH_CODE_URL = "/api/app/captcha/";

	/**
	 * Declared apart from the others but part of the sequence 1 to 17; every flag must stay
	 * distinct, because the listener only has the flag to identify a reply.
	 */
	public static final int ADD_BOOK_SHELF_FLAG = 3;

	public static final String QUERY_BOOK_SHELF_ALL = "/api/favorite/book/all/app/";
	public static final String ADD_BOOK_SHELF = "/api/favorite/book/app/add/";
	/**
	 * Ends in "?page=", so the caller appends the page number directly; 3 gives
	 * "/api/favorite/book/app/?page=3".
	 */
	public static final String QUERY_BOOK_SHELF_BY_PAGE = "/api/favorite/book/app/?page=";
	public static final String FAVORITE_BOOK_DELETE = "/api/favorite/book/delete/";
	/**
	 * Brace names are replaced by String.replace in CustomHttpClient and must match exactly, e.g.
	 * {bookid} and {cid}.
	 */
	public static final String CHAPTER_DETAIL_QUERY = "/api/book/{bookid}/{cid}/";
	public static final String MONEY_ADD_SUBSCRIBE = "/api/money/book/subscribe/";
	public static final String CATE_LIST_QUERY = "/api/book/{bookid}/topic/all/";
	/**
	 * {pid} is replaced with the product id passed to payGetOrderInfoAPI.
	 */
	public static final String PAY_GET_ORDER_INFO = "/m/pay/weixinapp/order/{pid}/submit/android/";
	public static final String PAY_GET_STATUS = "/api/pay/status/{pk}/";

	public static final String JOURNAL_GET_FAVOURATE = "/api/favorite/journal/all/";
	public static final String JOURNAL_DELETE_FAVOURATE = "/api/favorite/journal/delete/";
	public static final String JOURNAL_CATALOG = "/api/journal/issue/{issue_id}/topic/";
	/**
	 * Needs both {issue_id} and {chapter_id} filled, as journalChapterDetailAPI does.
	 */
	public static final String JOURNAL_CHAPTER_DETAIL = "/api/journal/issue/{issue_id}/read/{chapter_id}/";
	public static final String JOURNAL_ADD_FAVORITE = "/api/favorite/journal/app/add/";
	public static final String JOURNAL_BUY = "/api/money/journal/issue_subscribe/";

	public static final String COMMENT_ADD_BOOK = "/api/comment/book/post/";
	public static final String COMMENT_ADD_JOURNAL = "/api/comment/journal/post/";


	/**
	 * The flags run 1 to 17, each used by exactly one request method, so a new flag needs an
	 * unused number.
	 */
	public static final int QUERY_SHELF_FLAG = 1;
	public static final int QUERY_SHELF_ALL_FLAG = 2;
	public static final int FAVORITE_BOOK_DELETE_FLAG = 4;
	public static final int CHAPTER_DETAIL_QUERY_FLAG = 5;
	public static final int MONEY_ADD_SUBSCRIBE_FLAG = 6;
	public static final int CATE_LIST_QUERY_FLAG = 7;
	public static final int PAY_GET_ORDER_INFO_FLAG = 8;
	public static final int PAY_GET_STATUS_FLAG = 9;

	public static final int JOURNAL_GET_FAVOURATE_FLAG = 10;
	public static final int JOURNAL_DELETE_FAVOURATE_FLAG = 11;
	public static final int JOURNAL_CATALOG_FLAG = 12;
	public static final int JOURNAL_CHAPTER_DETAIL_FLAG = 13;
	public static final int JOURNAL_ADD_FAVORITE_FLAG = 14;
	public static final int JOURNAL_BUY_FLAG = 15;

	public static final int COMMENT_ADD_BOOK_FLAG = 16;
	public static final int COMMENT_ADD_JOURNAL_FLAG = 17;

}
