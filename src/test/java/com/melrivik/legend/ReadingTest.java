/*
 * Follows chapter links from the main page's web view as user r1 and checks what opens. follow
 * passes a site path to shouldOverrideUrlLoading, which must claim the link. For a readable
 * chapter the app leaves an epub and starts the reader, and awaitReader reports it as
 * book/cid/isBook. Paid chapters show a dialog first, and buying fails with a balance toast until
 * the server adds coins for r1. After that the same link opens.
 */
package com.melrivik.legend;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.view.MyDialog;
import com.melrivik.legend.ui.view.MyWebView2;
import com.melrivik.legend.ui.view.VipChapterDialog;
import com.melrivik.legend.util.HtmlUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chapters opened from web links: books and magazines, free, bought and paid for. */
public class ReadingTest extends AppHarness {

	private MainActivity main;
	private WebView page;

	@Before
	public void openMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = ((MyWebView2) main.findViewById(R.id.my_webview)).getRefreshableView();
		// Signs in after setup, so each test's links are followed as r1.
		signIn("r1");
	}

	private void follow(String path) {
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.novel-reader.example" + path));
	}

	/**
	 * Waits until the latest dialog is a showing instance of the type, then returns it cast. A
	 * dialog of any other type keeps the wait going.
	 */
	private <T extends Dialog> T awaitDialog(final Class<T> type) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return type.isInstance(dialog) && dialog.isShowing();
			}
		});
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private String shownText() {
		Intent intent = new Intent(main, FBReader.class).putExtra(FBReader.BOOK_PATH,
				HtmlUtil.getEpubPath(FBReader.current_bookid, FBReader.current_cid, FBReader.current_is_Book));
		return Robolectric.buildActivity(FBReader.class, intent).setup().get().getShownText().toString();
	}

	@Test
	public void freeChapterBecomesAnEpubAndOpensThenOpensFromCacheOffline() throws Exception {
		follow("/m/book/101/1001");
		assertEquals("101/1001/true", awaitReader(main));
		String text = shownText();
		assertTrue(text, text.startsWith("山海行记") && text.contains("第一章 出山") && text.contains("少年已经背着剑"));
		// Only the epub is expected to remain; no HTML file for chapter 1001 is left once the
		// reader opens.
		assertFalse(new File(HtmlUtil.getHTMLPath(101, 1001, true)).exists());

		// With the network cut, the same link still opens the reader from the stored epub.
		offline();
		follow("/m/book/101/1001");
		assertEquals("101/1001/true", awaitReader(main));
	}

	@Test
	public void vipChapterOffersBothPricesAndOpensOnceBought() throws Exception {
		follow("/m/book/101/1003");
		VipChapterDialog dialog = awaitDialog(VipChapterDialog.class);
		RadioButton whole = (RadioButton) dialog.findViewById(R.id.vip_dialog_radio_1);
		// The whole book at 300 coins is offered first and checked by default. The single chapter
		// costs 20 coins, and the checkbox starts unchecked.
		assertEquals("订阅全本（300传奇币）", whole.getText().toString());
		assertTrue(whole.isChecked());
		assertEquals("订阅本章（20传奇币）",
				((RadioButton) dialog.findViewById(R.id.vip_dialog_radio_2)).getText().toString());
		assertFalse(((CheckBox) dialog.findViewById(R.id.vip_dialog_checkbox)).isChecked());
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		awaitToast("余额不足");
		// The failed purchase leaves no epub for chapter 1003.
		assertFalse(new File(HtmlUtil.getEpubPath(101, 1003, true)).exists());

		// Twenty coins cover the single chapter but not the 300-coin book, so the second radio
		// button must be chosen before confirming.
		server.addCoins("r1", 20);
		follow("/m/book/101/1003");
		dialog = awaitDialog(VipChapterDialog.class);
		dialog.findViewById(R.id.vip_dialog_radio_2).performClick();
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals("101/1003/true", awaitReader(main));
		assertTrue(shownText().contains("撑伞的女子"));
	}

	@Test
	public void magazineFreeChapterOpensAndPaidOneIsBoughtFirst() throws Exception {
		follow("/m/journal/issue/501/read/5001");
		assertEquals("501/5001/false", awaitReader(main));
		assertTrue(new File(HtmlUtil.getEpubPath(501, 5001, false)).exists());

		follow("/m/journal/issue/501/read/5002");
		MyDialog dialog = awaitDialog(MyDialog.class);
		// The paid magazine chapter is offered through a plain MyDialog naming its price of 50
		// coins. Adding exactly 50 coins then lets the purchase go through.
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("购买价格50传奇币"));
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		awaitToast("余额不足");

		server.addCoins("r1", 50);
		follow("/m/journal/issue/501/read/5002");
		awaitDialog(MyDialog.class).findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals("501/5002/false", awaitReader(main));
		assertTrue(shownText().contains("远山之外"));
	}
}
