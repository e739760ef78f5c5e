/*
 * Checks the chapter catalog screen for books and magazine issues. open sets FBReader's static
 * book, chapter and kind, then builds CatalogActivity, and the selection asserts show the screen
 * follows those values. onDisk writes a one-byte epub to mark a chapter as downloaded. The tests
 * cover marking, selection and opening chapters online, the offline fallback to a saved cate.json,
 * and the magazine flow.
 */
package com.melrivik.legend;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.melrivik.legend.ui.activity.CatalogActivity;
import com.melrivik.legend.util.HtmlUtil;
import com.melrivik.legend.util.SDCardUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppHarness {

	/**
	 * Expected text colors of catalog rows, compared with getCurrentTextColor.
	 */
	private static final int GRAY = 0xFF999999, GREEN = 0xFF2E9E5B;
	private CatalogActivity catalog;
	private ListView list;

	private void open(int id, int cid, boolean isBook) {
		FBReader.current_bookid = id;
		FBReader.current_cid = cid;
		FBReader.current_is_Book = isBook;
		catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		list = (ListView) catalog.findViewById(R.id.catalog_list);
	}

	private void awaitList(final int count) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	private TextView item(int i) {
		// Each row view is a bare TextView, built fresh with no recycled view.
		return (TextView) list.getAdapter().getView(i, null, list);
	}

	private static void onDisk(int id, int cid, boolean isBook) throws Exception {
		// Only the file's existence at the epub path matters, not its content; save's result is
		// asserted so a failed write stops the test here.
		assertTrue(SDCardUtil.save(new File(HtmlUtil.getEpubPath(id, cid, isBook)).getParent(), cid + ".epub", new byte[1]));
	}

	@Test
	public void bookCatalogFromTheNetworkMarksAndOpensChapters() throws Exception {
		onDisk(101, 1002, true);
		onDisk(101, 1003, true);
		open(101, 1002, true);
		// Online, the catalog is saved as cate.json and chapter 1002 is selected at position 1.
		// Colors split three ways: 1001 is not on disk and gray, 1002 is current and green, 1003
		// is on disk and black.
		awaitList(3);
		assertTrue(new File(HtmlUtil.getCateJsonPath(101, true)).exists());
		assertEquals(1, list.getSelectedItemPosition());
		assertEquals("第三章 海市(VIP)", item(2).getText().toString());
		assertEquals(GRAY, item(0).getCurrentTextColor());
		assertEquals(GREEN, item(1).getCurrentTextColor());
		assertEquals(Color.BLACK, item(2).getCurrentTextColor());

		// Picking the current chapter just finishes the catalog.
		shadowOf(list).performItemClick(1);
		assertTrue(catalog.isFinishing());

		// Each open builds a new activity, and awaitReader reads from that one.
		open(101, 1002, true);
		awaitList(3);
		// Picking the downloaded chapter finishes the catalog and opens that chapter in the
		// reader.
		shadowOf(list).performItemClick(2);
		assertTrue(catalog.isFinishing());
		assertEquals("101/1003/true", awaitReader(catalog));

		open(101, 1002, true);
		awaitList(3);
		// 1001 has no epub on disk, yet the reader still ends up open on it.
		shadowOf(list).performItemClick(0);
		assertEquals("101/1001/true", awaitReader(catalog));
	}

	@Test
	public void bookCatalogOfflineComesFromTheSavedFileOrAsksToGoOnline() throws Exception {
		offline();
		open(101, 1001, true);
		// With no saved catalog and no network there is a toast, and no adapter is ever set.
		awaitToast("没有目录信息，请联网下载！");
		assertNull(list.getAdapter());

		// With a saved file the catalog works offline: fee_type 2 gets the (VIP) suffix and
		// fee_type 1 gets none.
		SDCardUtil.save(new File(HtmlUtil.getCateJsonPath(101, true)).getParent(), "cate.json",
				"[{\"cid\":1001,\"title\":\"第一章 出山\",\"fee_type\":1},{\"cid\":1003,\"title\":\"第三章 海市\",\"fee_type\":2}]"
						.getBytes("UTF-8"));
		open(101, 1003, true);
		awaitList(2);
		assertEquals("第三章 海市(VIP)", item(1).getText().toString());
	}

	@Test
	public void magazineCatalogComesFromTheFileElseTheNetwork() throws Exception {
		open(501, 5002, false);
		awaitList(2);
		assertEquals(1, list.getSelectedItemPosition());
		// Nothing is started while the catalog only loads.
		assertNull(shadowOf(catalog).getNextStartedActivity());
		assertTrue(new File(HtmlUtil.getCateJsonPath(501, false)).exists());
		shadowOf(list).performItemClick(0);
		assertEquals("501/5001/false", awaitReader(catalog));

		// Offline, the issue's catalog comes from the cate.json saved by the online open; the
		// current chapter 5001 is green and the catalog stays open.
		offline();
		open(501, 5001, false);
		awaitList(2);
		assertEquals("小说 远山(收费)", item(1).getText().toString());
		assertEquals(GREEN, item(0).getCurrentTextColor());
		assertFalse(catalog.isFinishing());
	}
}
