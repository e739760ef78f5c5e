/*
 * Opens FBReader on magazine issue 501 and drives its menu dialog. The menu key shows a
 * MyMenuDialog whose grid has six cells. tap builds a cell from the adapter and clicks it as the
 * grid would, then returns the cell so a changed label can be read. Each cell's effect is checked
 * on the FBReaderApp instance or on the activity started next: night and day color profiles, font
 * size up and down by 2, the preferences action, the catalog, and the comment screen.
 */
package com.melrivik.legend;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melrivik.legend.ui.activity.CatalogActivity;
import com.melrivik.legend.ui.activity.CommentActivity;
import com.melrivik.legend.ui.view.MyMenuDialog;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReaderMenuTest extends AppHarness {

	private FBReader reader;
	private Dialog menu;
	private GridView grid;

	private void openMenu() {
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		menu = ShadowDialog.getLatestDialog();
		// The menu must be a MyMenuDialog that is showing. grid is read again after each open so
		// that taps reach the dialog just shown.
		assertTrue(menu instanceof MyMenuDialog && menu.isShowing());
		grid = (GridView) menu.findViewById(R.id.gv);
	}

	private View tap(int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
		return cell;
	}

	private String label(View cell) {
		return ((TextView) cell.findViewById(R.id.m_tv)).getText().toString();
	}

	@Test
	public void menuItemsReachTheReaderAndOpenCatalogAndComment() {
		// These static fields are set before the activity starts; the comment intent later carries
		// bookid 501 and isbook false taken from them.
		FBReader.current_bookid = 501;
		FBReader.current_cid = 5001;
		FBReader.current_is_Book = false;
		reader = Robolectric.buildActivity(FBReader.class, new Intent().putExtra(FBReader.BOOK_PATH, "")).setup().get();
		FBReaderApp app = FBReaderApp.Instance();
		openMenu();
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			labels.append(label(grid.getAdapter().getView(i, null, grid))).append(' ');
		}
		assertEquals("目录 夜间 设置 放大字体 缩小字体 评论", labels.toString().trim());

		// The night cell toggles. One tap switches to defaultDark and relabels the cell 日间; a
		// second tap switches back to defaultLight and 夜间.
		assertEquals("日间", label(tap(1)));
		assertEquals("defaultDark", app.ViewOptions.getColorProfile().Name);
		assertEquals("夜间", label(tap(1)));
		assertEquals("defaultLight", app.ViewOptions.getColorProfile().Name);

		int size = app.getFontSize();
		tap(3);
		assertEquals(size + 2, app.getFontSize());
		tap(4);
		assertEquals(size, app.getFontSize());
		// The font size taps leave the menu open, while the settings, catalog and comment taps
		// close it.
		assertTrue(menu.isShowing());
		tap(2);
		assertEquals("preferences", app.getLastAction());
		assertFalse(menu.isShowing());

		openMenu();
		tap(0);
		assertEquals(CatalogActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShowing());

		openMenu();
		tap(5);
		Intent comment = shadowOf(reader).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(501, comment.getIntExtra("bookid", 0));
		assertFalse(comment.getBooleanExtra("isbook", true));

		openMenu();
		// The comment button outside the grid also starts the comment screen for book 501 and
		// dismisses the menu.
		menu.findViewById(R.id.pop_comment_btn).performClick();
		assertEquals(501, shadowOf(reader).getNextStartedActivity().getIntExtra("bookid", 0));
		assertFalse(menu.isShowing());
	}
}
