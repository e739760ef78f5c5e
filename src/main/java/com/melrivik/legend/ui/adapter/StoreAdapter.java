/*
 * Shows the user's favourite books and journal issues as a grid, three covers per row, with books
 * first and journals after them in one combined index. A tap on a cover opens that item in
 * FBReader. It uses a local epub or catalog when one exists and otherwise sends a request through
 * httpClient. A long press asks for confirmation and hands the combined index to
 * BookStoreActivity.deleteFav. Replies come back to onSuccess by flag and chain further requests:
 * catalog to first chapter detail to epub to reader, or purchase or subscription back to chapter
 * detail. Both lists' sizes define how every index is split, so they must match what the activity
 * sees.
 */
package com.melrivik.legend.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melrivik.legend.R;
import com.melrivik.legend.api.CustomHttpClient;
import com.melrivik.legend.api.LUrl;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.model.CatalogModel;
import com.melrivik.legend.ui.model.ChapterDetailModel;
import com.melrivik.legend.ui.model.FavJournalModel;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.ui.model.HistoryModel;
import com.melrivik.legend.ui.model.JCataLogModel;
import com.melrivik.legend.ui.model.JChapterDetailModel;
import com.melrivik.legend.ui.model.JHistoryModel;
import com.melrivik.legend.ui.view.MyDialog;
import com.melrivik.legend.ui.view.VipChapterDialog;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.HtmlUtil;
import com.melrivik.legend.util.Logs;
import com.melrivik.legend.util.SDCardUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONObject;

public class StoreAdapter extends BaseAdapter implements CustomHttpClient.OnResponseListener {

	/**
	 * Books take combined indices 0 to bList.size()-1; journal k sits at combined index
	 * bList.size()+k, so every lookup in this class depends on this list's current size.
	 */
	private List<FavoriteModel> bList;
	private List<FavJournalModel> jList;
	private Context context;
	private BookStoreActivity bookStoreActivity;
	/**
	 * When true, getView makes the three checkboxes of each bound row visible; the false case
	 * leaves their visibility as the layout or a previous binding set it.
	 */
	private boolean showCheck = false;
	/**
	 * Each cover URL is this prefix plus the item's image path with every "/media" occurrence
	 * removed.
	 */
	private String imageHost = "http://media-host.example/media/";
	/**
	 * Built with this adapter as its listener, so replies to every request sent here arrive in
	 * onSuccess or onNetError below.
	 */
	private CustomHttpClient httpClient;

	public StoreAdapter(List<FavoriteModel> bList, List<FavJournalModel> jList,
			Context context, BookStoreActivity bookStoreActivity) {
		this.bList = bList;
		this.jList = jList;
		this.context = context;
		this.bookStoreActivity = bookStoreActivity;
		httpClient = new CustomHttpClient(context, this);
	}

	@Override
	public int getCount() {
		// Row count is the total item count divided by three, rounded up. For example, 2 books
		// plus 5 journals gives 7: 7 % 3 is 1, so 7 / 3 + 1 = 3 rows. A total of 6 gives 2 rows,
		// and an empty total gives 0.
		return (bList.size() + jList.size()) % 3 != 0 ? (bList.size()
				+ jList.size()) / 3 + 1 : bList.size() + jList.size() == 0 ? 0
				: (bList.size() + jList.size()) / 3;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no single backing object; code that needs an item maps row*3+slot through
		// bList and jList, as read does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflates only when no recycled row is offered and caches the looked-up views on the
		// row's tag, so a reused row skips every findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_list, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView1 = (ImageView) convertView
					.findViewById(R.id.item_magazine_imageview_left);
			viewHolder.imageView2 = (ImageView) convertView
					.findViewById(R.id.item_magazine_imageview_middle);
			viewHolder.imageView3 = (ImageView) convertView
					.findViewById(R.id.item_magazine_imageview_right);
			viewHolder.text1 = (TextView) convertView
					.findViewById(R.id.item_magazine_text_left);
			viewHolder.text2 = (TextView) convertView
					.findViewById(R.id.item_magazine_text_middle);
			viewHolder.text3 = (TextView) convertView
					.findViewById(R.id.item_magazine_text_right);
			viewHolder.check1 = (CheckBox) convertView
					.findViewById(R.id.item_magazine_check_left);
			viewHolder.check2 = (CheckBox) convertView
					.findViewById(R.id.item_magazine_check_middle);
			viewHolder.check3 = (CheckBox) convertView
					.findViewById(R.id.item_magazine_check_right);
			viewHolder.progressBar1 = (ProgressBar) convertView
					.findViewById(R.id.item_magazine_progress_left);
			viewHolder.progressBar2 = (ProgressBar) convertView
					.findViewById(R.id.item_magazine_progress_middle);
			viewHolder.progressBar3 = (ProgressBar) convertView
					.findViewById(R.id.item_magazine_progress_right);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (showCheck) {
			viewHolder.check1.setVisibility(View.VISIBLE);
			viewHolder.check2.setVisibility(View.VISIBLE);
			viewHolder.check3.setVisibility(View.VISIBLE);
		}

		// Drives the choice of layout below: the last row may hold one, two or three covers
		// depending on this total modulo 3.
		int allLengh = bList.size() + jList.size();

		// Single-cover last row: the total leaves remainder 1 and this row's first index is the
		// final item. For example, with 7 items, row 2 has 2*3+1 = 7.
		if (allLengh % 3 != 0&& (position * 3) + 1 == allLengh) {
			viewHolder.imageView1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							read(position * 3);
						}
					});
			viewHolder.imageView1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(position*3);
					return true;
				}
			});
			
			String url;
			String name;
			int cposition = 0;
			// A combined index below bList.size() selects a book; otherwise it is shifted into
			// jList. For example, with 2 books, index 4 becomes jList.get(2).
			if ((position * 3) < bList.size()) {
				cposition = (position * 3);
				url = imageHost
						+ bList.get(cposition).getImage()
								.replace("/media", "");
				name = bList.get(cposition).getBook_name();
			} else {
				cposition = (position * 3) - bList.size();
				url = imageHost
						+ jList.get(cposition).getImage()
								.replace("/media", "");
				name = jList.get(cposition).getIssue_name();
			}

			Picasso.with(context).load(url).into(viewHolder.imageView1);
			viewHolder.text1.setText(name);
			// Middle and right slots are hidden explicitly because a recycled row may have shown
			// them; the left slot is never hidden in any branch.
			viewHolder.imageView2.setVisibility(View.GONE);
			viewHolder.imageView3.setVisibility(View.GONE);
			viewHolder.text2.setVisibility(View.GONE);
			viewHolder.text3.setVisibility(View.GONE);
		} else if (allLengh % 3 != 0&& (position * 3) + 2 == allLengh) {
			viewHolder.imageView1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							read(position * 3);
						}
					});
			viewHolder.imageView2
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							read((position * 3 + 1));
						}
					});
			
			viewHolder.imageView1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(position*3);
					return true;
				}
			});
			
			viewHolder.imageView2.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(position*3 + 1);
					return true;
				}
			});

			String url;
			String name;
			int cposition = 0;
			if ((position * 3) < bList.size()) {
				cposition = (position * 3);
				url = imageHost
						+ bList.get(cposition)
								.getImage().replace("/media", "");
				name = bList.get(cposition).getBook_name();
			} else {
				cposition = (position * 3) - bList.size();
				url = imageHost
						+ jList.get(cposition)
								.getImage().replace("/media", "");
				name = jList.get(cposition).getIssue_name();
			}
			Picasso.with(context).load(url).into(viewHolder.imageView1);
			viewHolder.text1.setText(name);
			
			// Reset to the middle slot's combined index before the same book-or-journal split is
			// applied again.
			cposition = (position * 3 + 1);
			if ((position * 3 + 1) < bList.size()) {
				url = imageHost
						+ bList.get(cposition)
								.getImage().replace("/media", "");
				name = bList.get(cposition).getBook_name();
			} else {
				cposition = (position * 3 + 1) - bList.size();
				url = imageHost
						+ jList.get(cposition)
								.getImage().replace("/media", "");
				name = jList.get(cposition).getIssue_name();
			}

			Picasso.with(context).load(url).into(viewHolder.imageView2);
			viewHolder.text2.setText(name);
			
			// Restored because this row may have been recycled from a single-cover row that hid
			// them.
			viewHolder.text2.setVisibility(View.VISIBLE);
			viewHolder.text3.setVisibility(View.GONE);
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			viewHolder.imageView3.setVisibility(View.GONE);
		} else {
			// Re-shown in case a recycled row came from a one- or two-cover last row.
			viewHolder.imageView2.setVisibility(View.VISIBLE);
			viewHolder.imageView3.setVisibility(View.VISIBLE);
			viewHolder.text2.setVisibility(View.VISIBLE);
			viewHolder.text3.setVisibility(View.VISIBLE);
			// Listeners are replaced on every bind so each captures this call's position; a
			// recycled row would otherwise open the item it showed before.
			viewHolder.imageView1
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							read(position * 3);
						}
					});
			viewHolder.imageView2
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							read(position * 3 + 1);
						}
					});
			viewHolder.imageView3
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							read(position * 3 + 2);
						}
					});
			
			viewHolder.imageView1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(position*3);
					return true;
				}
			});
			
			viewHolder.imageView2.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(position*3 + 1);
					return true;
				}
			});
			
			viewHolder.imageView3.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					showDelete(position*3 + 2);
					return true;
				}
			});

			String url;
			String name;
			int cposition = 0;
			if ((position * 3) < bList.size()) {
				cposition = (position * 3);
				url = imageHost
						+ bList.get(cposition)
								.getImage().replace("/media", "");
				name = bList.get(cposition).getBook_name();
			} else {
				cposition = (position * 3) - bList.size();
				url = imageHost
						+ jList.get(cposition)
								.getImage().replace("/media", "");
				name = jList.get(cposition).getIssue_name();
			}
			Picasso.with(context).load(url).into(viewHolder.imageView1);
			viewHolder.text1.setText(name);

			cposition = (position * 3 + 1);
			if ((position * 3 + 1) < bList.size()) {
				url = imageHost
						+ bList.get(cposition)
								.getImage().replace("/media", "");
				name = bList.get(cposition).getBook_name();
			} else {
				cposition = (position * 3 + 1) - bList.size();
				url = imageHost
						+ jList.get(cposition)
								.getImage().replace("/media", "");
				name = jList.get(cposition).getIssue_name();
			}
			Picasso.with(context).load(url).into(viewHolder.imageView2);
			viewHolder.text2.setText(name);

			cposition = (position * 3 + 2);
			if ((position * 3 + 2) < bList.size()) {
				url = imageHost
						+ bList.get(cposition)
								.getImage().replace("/media", "");
				name = bList.get(cposition).getBook_name();
			} else {
				cposition = (position * 3 + 2) - bList.size();
				url = imageHost
						+ jList.get(cposition)
								.getImage().replace("/media", "");
				name = jList.get(cposition).getIssue_name();
			}
			Picasso.with(context).load(url).into(viewHolder.imageView3);
			viewHolder.text3.setText(name);
		}
		return convertView;
	}

	/**
	 * Turns a combined index into a book or journal with the same split getView uses, then opens
	 * it.
	 */
	private void read(final int position) {

		Logs.v("======read====position===" + position);

		if (position < bList.size()) { // 书
			final FavoriteModel model = bList.get(position);
			openbook(model);
		} else { // 杂志
			final FavJournalModel model = jList.get(position - bList.size());
			openJournal(model);
		}
	}

	/**
	 * Tries in order: the chapter saved in reading history, opened from its epub if present, or
	 * else fetched. Failing that, the first chapter of a locally saved catalog. Failing that, a
	 * network catalog request whose reply is handled by CATE_LIST_QUERY_FLAG. A database error is
	 * only printed, and nothing opens.
	 */
	private void openbook(FavoriteModel model) {
		final int bookid = model.getBook_id();
		try {
			final HistoryModel historyModel = LegendApp.getDataHelper(context)
					.getHistoryDao()
					.queryForId(String.valueOf(model.getBook_id()));
			if (historyModel != null) {
				// The true flag selects the book form of the epub path; journals pass false.
				File file = new File(HtmlUtil.getEpubPath(bookid,
						historyModel.getCid(), true));
				if (file.exists()) {
					FBReader.openBookActivity(context, bookid,
							historyModel.getCid(), true);
				} else {
					httpClient.queryChapterDetailAPI(bookid,
							historyModel.getCid(), true);
				}
			} else {
				List<CatalogModel> cateList = HtmlUtil.getCateLocalCateList(
						bookid, true);
				// A null or empty local catalog both count as missing and trigger the network
				// request.
				if (cateList == null || cateList.size() == 0) {
					httpClient.queryCateListAPI(bookid);
				} else {
					openChapter(bookid, cateList.get(0).getCid(), true);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors openbook using the journal history table, journal catalog and journal API calls,
	 * always with isBook false. An empty catalog leads to a request handled by
	 * JOURNAL_CATALOG_FLAG.
	 */
	private void openJournal(final FavJournalModel model) {
		final int issue_id = model.getIssue_id();

		try {
			final JHistoryModel historyModel = LegendApp.getDataHelper(context)
					.getJHistoryDao()
					.queryForId(String.valueOf(model.getIssue_id()));

			if (historyModel != null) {
				File file = new File(HtmlUtil.getEpubPath(issue_id,
						historyModel.getCid(), false));
				if (file.exists()) {
					FBReader.openBookActivity(context, issue_id,
							historyModel.getCid(), false);
				} else {
					httpClient.journalChapterDetailAPI(issue_id,
							historyModel.getCid(), true);
				}
			} else {
				List<JCataLogModel> cateList = HtmlUtil.getJCateLocalCateList(
						issue_id, false);
				if (cateList == null || cateList.size() == 0) {
					httpClient.journalCatalogQueryAPI(issue_id);
				} else {
					// Journal catalog entries supply their chapter id through getId, unlike book
					// catalog entries, which use getCid.
					openChapter(issue_id, cateList.get(0).getId(), false);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a confirmation dialog naming the book or issue at this combined index. The positive
	 * button closes it and passes the same combined index to deleteFav, so the activity must split
	 * the index against the same lists.
	 */
	private void showDelete(final int position) {
		final MyDialog myDialog = new MyDialog(context);
		myDialog.setTitle("删除");
		if (position < bList.size()) {
			myDialog.setMsgText("确定删除《" + bList.get(position).getBook_name()
					+ "》?");
		} else {
			myDialog.setMsgText("确定删除《"
					+ jList.get(position - bList.size()).getIssue_name() + "》?");
		}
		myDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				bookStoreActivity.deleteFav(position);
			}
		});

		myDialog.show();
	}

	/**
	 * Opens the epub for this chapter when its file exists. Otherwise it requests the chapter
	 * detail, and the reply handler builds the epub and opens it.
	 */
	private void openChapter(int bookid, int cid, boolean isBook) {
		final String savePath = HtmlUtil.getEpubPath(bookid, cid, isBook);
		File file = new File(savePath);
		if (!file.exists()) {
			if (isBook) {

				httpClient.queryChapterDetailAPI(bookid, cid, true);

			} else {
				httpClient.journalChapterDetailAPI(bookid, cid, true);
			}
		} else {
			FBReader.openBookActivity(context, bookid, cid, isBook);
		}
	}

	/**
	 * Holds the three slots' views for one row and lives on the row's tag for reuse; slot 1 is the
	 * left column, 2 the middle and 3 the right.
	 */
	static class ViewHolder {
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		TextView text1;
		TextView text2;
		TextView text3;
		CheckBox check1;
		CheckBox check2;
		CheckBox check3;
		ProgressBar progressBar1;
		ProgressBar progressBar2;
		ProgressBar progressBar3;
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {

	}

	@Override
	public void onSuccess(int flag, final JSONObject data,
			final Bundle bundle) {
		// Only a response code of 0 is processed by flag; any other code shows the server's msg
		// text instead.
		if (data.optInt("code") == 0) {

			switch (flag) {
			// A parsed favourite with book_id 0 is treated as a failure. Otherwise it is stored or
			// updated locally before the chapter named by the request bundle is opened.
			case LUrl.ADD_BOOK_SHELF_FLAG: {
				final FavoriteModel model = JSON.parseObject(
						data.optString("data"), FavoriteModel.class);
				if (model != null && model.getBook_id() != 0) {

					try {
						LegendApp.getDataHelper(context).getFavouriteDao()
								.createOrUpdate(model);
						openChapter(bundle.getInt("bookid"),
								bundle.getInt("cid"), true);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					AndroidUtils.toast(context, "打开失败");
				}
				break;
			}
			case LUrl.CHAPTER_DETAIL_QUERY_FLAG: {
				final ChapterDetailModel chapterDetailModel = JSON.parseObject(
						data.optString("data"), ChapterDetailModel.class);
				// Subscribed chapters are converted to an epub and opened. Otherwise a VIP dialog
				// offers a subscription whose reply, MONEY_ADD_SUBSCRIBE_FLAG, asks for the same
				// chapter detail again.
				if (chapterDetailModel.getSubscribe().isHas_subscribe()) {
					final boolean create = HtmlUtil.ChapterToEpub(
							chapterDetailModel, true);
					if (create) {
						FBReader.openBookActivity(context, chapterDetailModel
								.getBook().getBook_id(), chapterDetailModel
								.getChapter().getCid(), true);
					} else {
						AndroidUtils.custToast(context, "获取书籍信息失败！");
					}

				} else {
					final VipChapterDialog vipChapterDialog = new VipChapterDialog(
							context, chapterDetailModel);
					vipChapterDialog
							.setOnPositiveListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Payment method and auto option are read before dismiss, then
									// sent with the book and chapter ids taken from the model the
									// dialog was built with.
									String auto = vipChapterDialog.getAuto();
									String method = vipChapterDialog
											.getOrderType();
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
			}
			case LUrl.CATE_LIST_QUERY_FLAG: {

				// The book id comes from the response body, not the request bundle.
				final String cateStr = data.optJSONObject("data").optString(
						"chapter_list");
				final int book_id = data.optJSONObject("data").optInt(
						"book_id");
				final List<CatalogModel> cateList = com.alibaba.fastjson.JSONObject.parseArray(
						cateStr, CatalogModel.class);
				if (cateList == null || cateList.size() == 0) {
					AndroidUtils.custToast(context, "查询目录失败");
				} else {
					// The first chapter is requested before the catalog is saved. A failed save
					// only shows a toast, but later opens of this book will then find no local
					// catalog and fetch it again.
					httpClient.queryChapterDetailAPI(book_id, cateList.get(0)
							.getCid(), true);
					boolean saveResult = SDCardUtil.save(Constant.BOOK_FODLER
							+ book_id, Constant.CATE_JSON, cateStr.getBytes());
					if (!saveResult) {
						AndroidUtils.custToast(context, "保存目录失败");
					}
				}
				break;
			}
			// Unlike the book catalog, the issue id is read from the request bundle and the
			// chapter list sits under "chapters".
			case LUrl.JOURNAL_CATALOG_FLAG: {
				final String cateStr = data.optJSONObject("data").optString(
						"chapters");
				final int issue_id = bundle.getInt("issue_id");
				final List<JCataLogModel> cateList = com.alibaba.fastjson.JSONObject.parseArray(
						cateStr, JCataLogModel.class);
				if (cateList == null || cateList.size() == 0) {
					AndroidUtils.custToast(context, "查询目录失败");
				} else {
					httpClient.journalChapterDetailAPI(issue_id, cateList.get(0)
							.getId(), true);
					final boolean saveResult = SDCardUtil
							.save(Constant.JOURNAL_FOLDER + issue_id,
									Constant.CATE_JSON, cateStr.getBytes());
					if (!saveResult) {
						AndroidUtils.custToast(context, "保存目录失败");
					}
				}
				break;
			}

			case LUrl.JOURNAL_CHAPTER_DETAIL_FLAG: {

				final JChapterDetailModel jChapter = JSON.parseObject(
						data.optString("data"), JChapterDetailModel.class);
				// Free chapters, and paid chapters already subscribed, go straight to epub and
				// reader. Paid unsubscribed chapters show a dialog with the coin price, whose
				// button sends a purchase that JOURNAL_BUY_FLAG answers by reloading the detail.
				if (!jChapter.isIs_free()) {
					if (jChapter.isHas_subscribe()) {
						final boolean create = HtmlUtil.ChapterToEpub(jChapter,
								false);
						if (create) {
							FBReader.openBookActivity(context,
									jChapter.getIssue_id(),
									jChapter.getChapter_id(), false);
						} else {
							AndroidUtils.custToast(context, "获取杂志信息失败！");
						}
					} else {
						final MyDialog myDialog = new MyDialog(context, false);
						myDialog.setMsgText("此杂志收费杂志，需付费后才可阅读( : \n购买价格"
								+ jChapter.getCoin() + "传奇币");
						myDialog.setOnPositiveListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								httpClient.journalBuyAPI(
										jChapter.getIssue_id(),
										jChapter.getChapter_id());

								myDialog.dismiss();
							}
						});
						myDialog.show();
					}

				} else {
					final boolean create = HtmlUtil
							.ChapterToEpub(jChapter, false);
					if (create) {
						FBReader.openBookActivity(context,
								jChapter.getIssue_id(),
								jChapter.getChapter_id(), false);
					} else {
						AndroidUtils.custToast(context, "获取杂志信息失败！");
					}
				}
				break;
			}
			case LUrl.MONEY_ADD_SUBSCRIBE_FLAG: {

				// Reads the ids from the request bundle, then asks for the chapter detail again
				// now that the subscription went through, so the subscribed branch above can open
				// it.
				final int bookid = bundle.getInt("bookid");
				final int cid = bundle.getInt("cid");
				httpClient.queryChapterDetailAPI(bookid, cid, true);
				break;
			}
			// After a successful purchase, the chapter detail is requested again so the subscribed
			// path can build and open the epub.
			case LUrl.JOURNAL_BUY_FLAG:{
				final int issue_id = bundle.getInt("issue_id");
				final int jcid = bundle.getInt("cid");
				httpClient.journalChapterDetailAPI(issue_id, jcid, true);
				break;
			}
			}

		} else {
			AndroidUtils.toast(context, data.optString("msg"));
		}
	}

	/**
	 * Network failures only show the error text; nothing is retried and no further request is
	 * sent.
	 */
	@Override
	public void onNetError(int flag, String error) {
		AndroidUtils.toast(context, error);
	}

	@Override
	public void onNetError(int flag, String error, Bundle bundle) {
		AndroidUtils.toast(context, error);
	}
}
