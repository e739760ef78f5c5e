/*
 * Checks three dialogs: MyDialog's button behavior, VipChapterDialog's choice getters, and the
 * CustomProgressDialog that MainActivity's web view shows while a page loads. Dialog text is read
 * with texts from the decor view.
 */
package com.melrivik.legend;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrivik.legend.api.CustomProgressDialog;
import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.view.MyDialog;
import com.melrivik.legend.ui.view.MyWebView2;
import com.melrivik.legend.ui.view.VipChapterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsTest extends AppHarness {

	@Test
	public void myDialogButtonsDismissUntilAListenerReplacesThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MyDialog dialog = new MyDialog(activity);
		dialog.setMsgText("确定删除《山海行记》?");
		dialog.setPositiveText("删除");
		dialog.show();
		// Visible texts in layout order: the message, then the negative button, then the positive
		// button.
		assertEquals("确定删除《山海行记》?\n取消\n删除\n", texts(dialog.getWindow().getDecorView()));
		// Without a listener, the buttons dismiss.
		dialog.findViewById(R.id.dialog_negative_btn).performClick();
		assertFalse(dialog.isShowing());

		final int[] clicks = {0};
		// A positive listener replaces the default: the click runs it once and the dialog stays
		// showing, so such a listener has to dismiss the dialog itself.
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		dialog.show();
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals(1, clicks[0]);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void vipDialogChoiceFollowsTheRadioButtonsAndTheBox() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VipChapterDialog dialog = new VipChapterDialog(activity, true);
		dialog.show();
		// Defaults are the whole book, with auto off as "0".
		assertEquals(VipChapterDialog.TYPE_ALL_BOOK, dialog.getOrderType());
		assertEquals("0", dialog.getAuto());
		// The second radio button picks one chapter and the checkbox turns auto to "1"; a second
		// click on the checkbox turns it back.
		dialog.findViewById(R.id.vip_dialog_radio_2).performClick();
		dialog.findViewById(R.id.vip_dialog_checkbox).performClick();
		assertEquals(VipChapterDialog.TYPE_ONE_CHAPTER, dialog.getOrderType());
		assertEquals("1", dialog.getAuto());
		dialog.findViewById(R.id.vip_dialog_radio_1).performClick();
		dialog.findViewById(R.id.vip_dialog_checkbox).performClick();
		assertEquals(VipChapterDialog.TYPE_ALL_BOOK, dialog.getOrderType());
		assertEquals("0", dialog.getAuto());
		// With no listener set, positive dismisses.
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadingDialogShowsWhileAPageLoads() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView page = ((MyWebView2) main.findViewById(R.id.my_webview)).getRefreshableView();
		// The page's WebViewClient is driven by hand, so the start callback alone must show the
		// dialog.
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, "http://www.novel-reader.example/m/", null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof CustomProgressDialog && loading.isShowing());
		// The progress callback feeds setProgress: 45 shows the loading label followed by 45%.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 45);
		assertEquals("加载中…45%", ((TextView) loading.findViewById(R.id.progress_text)).getText().toString());
		// Page finish closes the dialog.
		client.onPageFinished(page, "http://www.novel-reader.example/m/");
		assertFalse(loading.isShowing());
	}
}
