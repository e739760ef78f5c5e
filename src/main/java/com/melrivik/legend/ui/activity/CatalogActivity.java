/*
 * Shows the table of contents for the book or journal issue open in the reader, taking the id, the
 * current chapter id and the book-or-journal flag from static fields on FBReader when it starts.
 * For books it asks the server first when online and falls back to the cached catalog JSON file.
 * For journals it reads the cached file first and asks the server only when none is found. Server
 * replies arrive in onSuccess, keyed by a request flag; they fill and cache the list, build
 * chapter EPUB files, or start a purchase, and a tap on an entry closes the screen, opens a
 * chapter already on disk, or requests that chapter.
 */
package com.melrivik.legend.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.melrivik.legend.R;
import com.melrivik.legend.api.LUrl;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.ui.adapter.CatalogAdapter;
import com.melrivik.legend.ui.adapter.JCatalogAdapter;
import com.melrivik.legend.ui.base.BaseFragmentActivity;
import com.melrivik.legend.ui.model.CatalogModel;
import com.melrivik.legend.ui.model.ChapterDetailModel;
import com.melrivik.legend.ui.model.JCataLogModel;
import com.melrivik.legend.ui.model.JChapterDetailModel;
import com.melrivik.legend.ui.view.MyDialog;
import com.melrivik.legend.ui.view.VipChapterDialog;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.HtmlUtil;
import com.melrivik.legend.util.Logs;
import com.melrivik.legend.util.SDCardUtil;

import java.io.File;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONObject;

public class CatalogActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private CatalogAdapter adapter; // 书的目录适配器
	private JCatalogAdapter jadapter; // 杂志的目录适配器
	private List<CatalogModel> cataList; // 书
	private List<JCataLogModel> jcataList; // 杂志
	/**
	 * Used both to highlight the reader's chapter in the list and to spot a tap on that same
	 * chapter, which just closes the screen.
	 */
	private int cid; // 当前章节id
	private int bookid; // 书id
	/**
	 * Decides which list and adapter pair every method below reads and fills.
	 */
	private boolean isBook;// 杂志或书

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_lay);
		// Read once here, so the reader must set these static fields before this screen starts.
		bookid = FBReader.current_bookid;
		cid = FBReader.current_cid;
		isBook = FBReader.current_is_Book;
		initView();
	}

	private void initView() {
		showTopbarTitle("目录");
		showBackBtn();
		listView = (ListView) findViewById(R.id.catalog_list);
		listView.setOnItemClickListener(this);
		// Books prefer fresh data from the server, while journals prefer the cached file and go
		// online only when it is missing.
		if (isBook) {
			if (AndroidUtils.checkConnection(context)) {
				httpClient.queryCateListAPI(bookid); // 书
			} else {
				boolean showLocal = showLocalCatalog();
				if (!showLocal) {
					AndroidUtils.toast(context, "没有目录信息，请联网下载！");
				}
			}
		} else {
			boolean showLocal = showLocalCatalog();
			if (!showLocal) {
				if (AndroidUtils.checkConnection(context)) {
					httpClient.journalCatalogQueryAPI(bookid); // 杂志
				} else {
					AndroidUtils.toast(context, "没有目录信息，请联网下载！");
				}
			}
		}
	}

	/**
	 * 显示本地目录
	 * 
	 * @return true 标示本地有目录文件
	 */
	private boolean showLocalCatalog() {
		boolean checkLocal = false;
		String cataPath = HtmlUtil.getCateJsonPath(bookid, isBook); // 目录文件路径
		File file = new File(cataPath);
		if (file.exists()) { // 判断本地是否有数据
			checkLocal = true;
			if (isBook) {
				cataList = HtmlUtil.getCateLocalCateList(bookid, isBook);
				// An existing but empty or unparsable file still returns true, so the caller shows
				// no "no catalog" toast and the journal branch sends no network request.
				if (cataList == null || cataList.size() == 0) {
					return checkLocal;
				}
				adapter = new CatalogAdapter(cataList, bookid, cid, context);
				listView.setAdapter(adapter);
				scrollToCurrentChapter(); // 让目录选中当前章节
			} else {
				jcataList = HtmlUtil.getJCateLocalCateList(bookid, isBook);
				if (jcataList == null || jcataList.size() == 0) {
					return checkLocal;
				}
				jadapter = new JCatalogAdapter(jcataList, bookid, cid, context);
				listView.setAdapter(jadapter);
				scrollToCurrentChapter(); // 让目录选中当前章节
			}
		}
		return checkLocal;
	}

	/**
	 * 让目录选中当前章节
	 */
	private void scrollToCurrentChapter() {
		if (isBook) { // 书
			if (cataList == null || cataList.size() == 0) {
				return;
			}
			// Starts at 0, so a current chapter id missing from the list scrolls to the first
			// entry; with duplicate ids the first match wins.
			int currentChapter = 0;
			for (int i = 0; i < cataList.size(); i++) {
				if (cid == cataList.get(i).getCid()) {
					currentChapter = i;
					break;
				}
			}
			listView.setSelection(currentChapter);
		} else { // 杂志
			if (jcataList == null || jcataList.size() == 0) {
				return;
			}
			int currentChapter = 0;
			for (int i = 0; i < jcataList.size(); i++) {
				// Journal entries match on getId, while book entries above match on getCid.
				if (cid == jcataList.get(i).getId()) {
					currentChapter = i;
					break;
				}
			}
			listView.setSelection(currentChapter);
		}
	}

	@Override
	public void onSuccess(int flag, JSONObject data, Bundle bundle) {
		int code = data.optInt("code");
		// A non-zero code, for any flag, only shows the server's message.
		if (code == 0) {
			switch (flag) {
			case LUrl.CHAPTER_DETAIL_QUERY_FLAG:
				ChapterDetailModel chapterDetailModel = JSON.parseObject(data.optString("data"), ChapterDetailModel.class);
				// True takes the open-or-buy path; false only writes the chapter file in the
				// background and logs it.
				final boolean showProgress = bundle.getBoolean("showProgress");
				if (showProgress) { // 需要展示进度的
					if (chapterDetailModel.getSubscribe().isHas_subscribe()) { // 已经购买过的
						boolean create = HtmlUtil.ChapterToEpub(chapterDetailModel, isBook);
						if (create) { // 创建epub成功,调用阅读器
							// The catalog closes first, so the reader opens in its place.
							finish();
							FBReader.openBookActivity(context, bookid, chapterDetailModel.getChapter().getCid(), true);
						} else {
							AndroidUtils.custToast(context, "获取书籍信息失败！");
						}
					} else { // 尚未订阅
						final VipChapterDialog vipChapterDialog = new VipChapterDialog(context, chapterDetailModel);
						vipChapterDialog.setOnPositiveListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String auto = vipChapterDialog.getAuto(); // 后续是否自动购买
								String method = vipChapterDialog.getOrderType(); // 购买章节类型或者价格
								vipChapterDialog.dismiss();
								// The reply to this purchase comes back as
								// MONEY_ADD_SUBSCRIBE_FLAG, which asks for the chapter again with
								// showProgress true, so a bought chapter then opens through the
								// subscribed branch.
								httpClient.moneyAddSubcsribeAPI(method, auto, vipChapterDialog.getChapterDetailModel().getBook().getBook_id(),
										vipChapterDialog.getChapterDetailModel().getChapter().getCid());
							}
						});
						vipChapterDialog.show();
					}
				} else { // 无需展示进度的
					if (chapterDetailModel.getSubscribe().isHas_subscribe()) { // 是否已经购买
						boolean local = HtmlUtil.ChapterToEpub(chapterDetailModel, isBook);
						if (local) {
							Logs.v("-------创建新的epub成功---bookid----" + chapterDetailModel.getBook().getBook_id() + "======cid==="
									+ chapterDetailModel.getChapter().getCid());
						}
					}
				}
				break;
			case LUrl.MONEY_ADD_SUBSCRIBE_FLAG:
				// These locals stay in scope for the rest of the switch block and hide the fields,
				// which is why the later cases write this.cid.
				int bookid = bundle.getInt("bookid");
				int cid = bundle.getInt("cid");
				httpClient.queryChapterDetailAPI(bookid, cid, true);
				break;
			case LUrl.CATE_LIST_QUERY_FLAG:
				// The chapter list is kept as the raw JSON string, so the server's exact text is
				// what gets written to the cache file.
				String cateStr = data.optJSONObject("data").optString("chapter_list");
				int book_id = data.optJSONObject("data").optInt("book_id");
				cataList = com.alibaba.fastjson.JSONObject.parseArray(cateStr, CatalogModel.class);
				if (cataList == null || cataList.size() == 0) {
					AndroidUtils.custToast(context, "查询网络目录失败");
					// A missing or empty list falls back to whatever catalog is cached.
					showLocalCatalog(); // 显示离线数据
					return;
				}
				// The cache folder uses the book id from the response, not the field. The new list
				// is shown only if the save succeeds; otherwise the list view keeps its old
				// adapter.
				boolean isSuccess = SDCardUtil.save(Constant.BOOK_FODLER + book_id, Constant.CATE_JSON, cateStr.getBytes());
				if (isSuccess) {
					adapter = new CatalogAdapter(cataList, book_id, this.cid, context);
					listView.setAdapter(adapter);
					scrollToCurrentChapter(); // 让目录选中当前章节
				} else {
					AndroidUtils.custToast(context, "保存目录失败");
				}
				break;
			case LUrl.JOURNAL_CATALOG_FLAG: // 杂志网络目录请求成功
				String jcateStr = data.optJSONObject("data").optString("chapters");
				// The issue id comes from the request bundle, not from the response body.
				int issue_id = bundle.getInt("issue_id");
				List<JCataLogModel> jcateList = com.alibaba.fastjson.JSONObject.parseArray(jcateStr, JCataLogModel.class);
				if (jcateList == null || jcateList.size() == 0) {
					AndroidUtils.custToast(context, "查询目录失败");
					return;
				}
				// The list is shown before the catalog is saved, so it shows even when saving fails.
				jcataList = jcateList;
				jadapter = new JCatalogAdapter(jcataList, issue_id, this.cid, context);
				listView.setAdapter(jadapter);
				scrollToCurrentChapter(); // 让目录选中当前章节
				boolean isjs = SDCardUtil.save(Constant.JOURNAL_FOLDER + issue_id, Constant.CATE_JSON, jcateStr.getBytes());
				if (!isjs) {
					AndroidUtils.custToast(context, "保存目录失败");
				}
				break;
			case LUrl.JOURNAL_CHAPTER_DETAIL_FLAG: // 获取杂志章节成功
				JChapterDetailModel jChapter = JSON.parseObject(data.optString("data"), JChapterDetailModel.class);
				// Free chapters and bought chapters are both written to an EPUB and opened with
				// the journal flag false.
				if (jChapter.isIs_free() || jChapter.isHas_subscribe()) { // 免费或已购买
					boolean local = HtmlUtil.ChapterToEpub(jChapter, false);
					if (local) {
						FBReader.openBookActivity(context, jChapter.getIssue_id(), jChapter.getChapter_id(), false);
					} else {
						AndroidUtils.custToast(context, "获取杂志信息失败！");
					}
				} else { // 收费杂志，未购买
					final MyDialog myDialog = new MyDialog(context, false);
					myDialog.setMsgText("此杂志收费杂志，需付费后才可阅读( : \n购买价格" + jChapter.getCoin() + "传奇币");
					myDialog.setOnPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The purchase reply arrives as JOURNAL_BUY_FLAG, which asks for the
							// chapter details again so that it now takes the free-or-bought
							// branch.
							httpClient.journalBuyAPI(jChapter.getIssue_id(), jChapter.getChapter_id());
							myDialog.dismiss();
						}
					});
					myDialog.show();
				}
				break;
			case LUrl.JOURNAL_BUY_FLAG:
				int issue_id2 = bundle.getInt("issue_id");
				int jcid = bundle.getInt("cid");
				httpClient.journalChapterDetailAPI(issue_id2, jcid, true);
				break;
			default:
				break;
			}
		} else {
			AndroidUtils.toast(context, data.optString("msg"));
		}
	}

	@Override
	public void onNetError(int flag, String error, Bundle bundle) {
		super.onNetError(flag, error, bundle);
		// Any failed request, including chapter and purchase requests, falls back to redrawing the
		// cached catalog.
		showLocalCatalog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logs.v("------onItemClick----position--" + position);
		if (isBook) {
			// Guards against taps arriving before a list is loaded or after it has been replaced
			// by a shorter one.
			if (cataList == null || position >= cataList.size()) {
				return;
			}
			CatalogModel catalogModel = cataList.get(position);
			if (catalogModel.getCid() == cid) { // 点击的是当前章节
				finish();
			} else {
				int cataid = catalogModel.getCid();
				// A chapter already on disk opens without any network call; otherwise the detail
				// reply in onSuccess builds it and opens it.
				boolean isExist = HtmlUtil.isChapterExist(bookid, cataid, isBook);
				if (isExist) {// 章节存在，跳转
					finish();
					FBReader.openBookActivity(context, bookid, cataid, isBook);
				} else { // 章节不存在，网络请求
					httpClient.queryChapterDetailAPI(bookid, cataid, true);
				}
			}
		} else {
			if (jcataList == null || position >= jcataList.size()) {
				return;
			}
			JCataLogModel catalogModel = jcataList.get(position);
			if (catalogModel.getId() == cid) { // 点击的是当前章节
				finish();
			} else {
				int cataid = catalogModel.getId();
				boolean isExist = HtmlUtil.isChapterExist(bookid, cataid, isBook);
				if (isExist) {// 章节存在，跳转
					finish();
					FBReader.openBookActivity(context, bookid, cataid, isBook);
				} else { // 章节不存在，网络请求
					httpClient.journalChapterDetailAPI(bookid, cataid, true);
				}
			}
		}
	}
}
