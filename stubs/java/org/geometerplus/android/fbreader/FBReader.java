/*
 * Stand-in for the e-book reader's activity (the reader is a renderer and is not rebuilt here).
 * openBookActivity keeps the current book, chapter and kind, records the chapter in the app's
 * reading history and opens the chapter's epub; the screen shows the epub's title and chapter
 * text plainly, and the menu key opens the app's reader menu.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.model.HistoryModel;
import com.melrivik.legend.ui.model.JHistoryModel;
import com.melrivik.legend.ui.view.MyMenuDialog;
import com.melrivik.legend.util.HtmlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class FBReader extends Activity {
	public static final String BOOK_PATH = "book_path";

	public static int current_bookid;
	public static int current_cid;
	public static boolean current_is_Book;

	private TextView textView;

	public static void openBookActivity(Context context, int bookid, int cid, boolean isBook) {
		current_bookid = bookid;
		current_cid = cid;
		current_is_Book = isBook;
		try {
			if (isBook) {
				LegendApp.getDataHelper(context).getHistoryDao()
						.createOrUpdate(new HistoryModel(bookid, cid));
			} else {
				LegendApp.getDataHelper(context).getJHistoryDao()
						.createOrUpdate(new JHistoryModel(bookid, cid));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, FBReader.class);
		intent.putExtra(BOOK_PATH, HtmlUtil.getEpubPath(bookid, cid, isBook));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = new TextView(this);
		textView.setPadding(24, 24, 24, 24);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
		String path = getIntent().getStringExtra(BOOK_PATH);
		try {
			InputStream in = new FileInputStream(path);
			Book book = new EpubReader().readEpub(in);
			in.close();
			StringBuilder text = new StringBuilder(book.getTitle());
			for (Resource resource : book.getContents()) {
				text.append("\n\n").append(Html.fromHtml(new String(resource.getData(), "UTF-8")));
			}
			textView.setText(text);
		} catch (Exception e) {
			textView.setText(path);
		}
	}

	public CharSequence getShownText() {
		return textView.getText();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new MyMenuDialog(this).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
