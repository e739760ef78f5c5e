/*
 * Exercises the bookshelf screen through its ListView, where each row holds up to three covers.
 * Local entries are seeded with storeBook and storeIssue. Rows are read as their visible texts
 * joined with |, and awaitRows polls until the adapter matches exactly. The tests cover layout,
 * refresh with and without sign-in, deleting local versus server entries, which chapter a tap
 * opens, and back.
 */
package com.melrivik.legend;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.model.HistoryModel;
import com.melrivik.legend.util.HtmlUtil;
import com.melrivik.legend.util.SDCardUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookshelfTest extends AppHarness {

	private BookStoreActivity shelf;
	private ListView list;

	private void openShelf() {
		ActivityController<BookStoreActivity> controller = Robolectric.buildActivity(BookStoreActivity.class).setup();
		shelf = controller.get();
		list = (ListView) shelf.findViewById(R.id.book_store_xlist);
	}

	private View row(int position) {
		// populateItems lays the list out so the adapter is current; the row is then built fresh
		// with no recycled view.
		shadowOf(list).populateItems();
		return list.getAdapter().getView(position, null, list);
	}

	private String rowText(int position) {
		// Visible texts joined by |, for example 山海行记|星河旧梦|雪夜灯 for a full row of three books.
		return texts(row(position)).trim().replace('\n', '|');
	}

	private void awaitRows(final String... rows) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row count must match before any text is compared, so a shelf that is still
				// loading keeps the wait going.
				if (list.getAdapter() == null || list.getAdapter().getCount() != rows.length) {
					return false;
				}
				for (int i = 0; i < rows.length; i++) {
					if (!rowText(i).equals(rows[i])) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void showsBooksThenIssuesThreeARowWithCovers() throws Exception {
		storeBook(101, "山海行记", 0);
		storeBook(102, "星河旧梦", 0);
		storeIssue(501, "文学月刊 第5期", 0);
		storeIssue(502, "文学月刊 第6期", 0);
		openShelf();

		// Four entries at three per row make two rows: both books and the first issue, then the
		// second issue alone.
		assertEquals(2, list.getAdapter().getCount());
		String first = rowText(0);
		assertTrue(first, first.contains("文学月刊 第5期") && first.contains("山海行记") && first.contains("星河旧梦"));
		assertEquals("文学月刊 第6期", rowText(1));
		final ImageView cover = (ImageView) row(1).findViewById(R.id.item_magazine_imageview_left);
		// The empty slots of a short row are hidden, not left blank.
		assertEquals(View.GONE, row(1).findViewById(R.id.item_magazine_imageview_middle).getVisibility());
		// Covers load asynchronously, so the left cover is awaited rather than checked at once.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cover.getDrawable() != null;
			}
		});
	}

	@Test
	public void refreshSignedInMergesServerShelfAndStoresIt() throws Exception {
		storeBook(101, "山海行记", 0);
		storeBook(102, "星河旧梦", 0);
		signIn("reader1");
		openShelf();

		// Refresh with a session merges the server's shelf into the local one: a third book and an
		// issue appear, and the database then holds three books and one issue.
		shelf.findViewById(R.id.book_store_refresh).performClick();
		awaitRows("山海行记|星河旧梦|雪夜灯", "文学月刊 第5期");
		assertEquals(3, LegendApp.getDataHelper(app()).getFavouriteDao().countOf());
		assertEquals(1, LegendApp.getDataHelper(app()).getFavJournalDao().countOf());
	}

	@Test
	public void refreshNotSignedInAsksToSignIn() throws Exception {
		openShelf();
		shelf.findViewById(R.id.book_store_refresh).performClick();
		// Without a session the refresh only shows this prompt.
		awaitToast("登录后可同步书架!");
	}

	private void confirmDelete(int row, int slot) {
		// A long-click on a cover opens the confirm dialog; the assert makes sure it is the delete
		// prompt before the positive button is pressed.
		row(row).findViewById(slot).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定删除"));
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
	}

	@Test
	public void deleteLocalEntryAtOnceAndServerEntryAfterTheServerConfirms() throws Exception {
		storeBook(101, "山海行记", 0);
		// The book has fav id 0 and the issue a non-zero fid; the two deletes below tell these
		// cases apart.
		storeIssue(501, "文学月刊 第5期", 999);
		signIn("reader2");
		openShelf();

		// With fav id 0 the book goes at once, both the row and the database row, and the issue
		// moves into the first slot.
		confirmDelete(0, R.id.item_magazine_imageview_left);
		assertEquals("文学月刊 第5期", rowText(0));
		assertEquals(0, LegendApp.getDataHelper(app()).getFavouriteDao().countOf());

		// The issue's delete goes to the server, which refuses it with this toast, so the entry
		// stays.
		confirmDelete(0, R.id.item_magazine_imageview_left);
		awaitToast("收藏不存在");
		assertEquals("文学月刊 第5期", rowText(0));

		// After the refresh, deleting the middle book waits for the server; then its row and
		// database row go, and one book remains stored.
		shelf.findViewById(R.id.book_store_refresh).performClick();
		awaitRows("星河旧梦|雪夜灯|文学月刊 第5期");
		confirmDelete(0, R.id.item_magazine_imageview_middle);
		awaitRows("星河旧梦|文学月刊 第5期");
		assertEquals(1, LegendApp.getDataHelper(app()).getFavouriteDao().countOf());
	}

	@Test
	public void tapOpensHistoryChapterElseCachedCatalogElseFetchedCatalog() throws Exception {
		storeBook(101, "山海行记", 0);
		storeBook(102, "星河旧梦", 0);
		storeBook(103, "雪夜灯", 0);
		// The history row for 101 points at chapter 1002.
		LegendApp.getDataHelper(app()).getHistoryDao().create(new HistoryModel(101, 1002));
		// The catalog directory is getCateJsonPath with its file name cut off; 102 gets a
		// one-chapter catalog on disk.
		SDCardUtil.save(HtmlUtil.getCateJsonPath(102, true).replace("/cate.json", ""), "cate.json",
				"[{\"cid\":2001,\"title\":\"第一章 旧船\",\"fee_type\":1}]".getBytes("UTF-8"));
		openShelf();
		// One row view serves all three taps, since the three books share row 0.
		View row = row(0);

		// Each tap starts the reader: 101 at its history chapter, 102 at its cached catalog's cid,
		// and 103 at the chapter from the catalog fetched from the server.
		row.findViewById(R.id.item_magazine_imageview_left).performClick();
		assertEquals("101/1002/true", awaitReader(shelf));

		row.findViewById(R.id.item_magazine_imageview_middle).performClick();
		assertEquals("102/2001/true", awaitReader(shelf));

		row.findViewById(R.id.item_magazine_imageview_right).performClick();
		assertEquals("103/3001/true", awaitReader(shelf));
		// The fetched catalog for 103 is now cached, and the epub for 101/1002 is on disk.
		assertNotNull(HtmlUtil.getCateLocalCateList(103, true));
		assertTrue(new File(HtmlUtil.getEpubPath(101, 1002, true)).exists());
	}

	@Test
	public void backClosesTheShelf() {
		openShelf();
		// The back key alone finishes the shelf.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shelf.isFinishing());
	}
}
