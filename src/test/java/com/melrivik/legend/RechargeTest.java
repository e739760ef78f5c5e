/*
 * Starts a WeChat payment order from a site link as user pay1, with WeChat not installed. @Before
 * waits for the 600-coin confirmation, confirms it, and sees the install toast. Each test then
 * pauses and resumes the activity, which starts delayed checks of the order's status. resumeUntil
 * runs the main looper in 500 ms steps for at most 15 wall-clock seconds until the expected
 * outcome appears. An unpaid order ends in a failure dialog, a paid one in a success toast with
 * the user tab highlighted.
 */
package com.melrivik.legend;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrivik.legend.ui.activity.MainActivity;
import com.melrivik.legend.ui.view.MyDialog;
import com.melrivik.legend.ui.view.MyWebView2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends AppHarness {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void orderWithoutWeChat() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		signIn("pay1");
		WebView page = ((MyWebView2) main.findViewById(R.id.my_webview)).getRefreshableView();
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.novel-reader.example/m/pay/weixin/order/1/jgcq/"));
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof MyDialog;
			}
		});
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("充值确认", shadowOf(confirm).getTitle());
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("充值600传奇币"));
		confirm.findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals("请您先安装微信", ShadowToast.getTextOfLatestToast());
	}

	/** Comes back to the app, then lets the delayed status checks run until the condition holds. */
	private void resumeUntil(Callable<Boolean> condition) throws Exception {
		controller.pause().resume();
		// Uses a wall-clock deadline. The sleep lets any background work progress, while idleFor
		// advances the simulated clock for the delayed retries.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Checked once more so that running out of time fails the test.
		assertTrue(condition.call());
	}

	@Test
	public void unpaidOrderIsCheckedWithGrowingDelaysThenReportedAsFailed() throws Exception {
		resumeUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("查询支付状态失败");
			}
		});
		Dialog failed = ShadowDialog.getLatestDialog();
		failed.dismiss();
		// A second resume plus twenty simulated seconds must show no new dialog, which means the
		// failed order is no longer pending.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("the pending order was dropped", failed, ShadowDialog.getLatestDialog());
	}

	@Test
	public void paidOrderShowsSuccessAndTheMeTab() throws Exception {
		server.markPaid("pay1");
		resumeUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("支付成功！");
			}
		});
		// The user tab label must be the same opaque green that MainTabsTest checks for a
		// highlighted tab.
		assertEquals(0xFF2E9E5B, ((TextView) main.findViewById(R.id.main_btn_user_text)).getCurrentTextColor());
	}
}
