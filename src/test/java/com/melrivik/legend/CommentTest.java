/*
 * Walks the comment screen through its checks against the SiteServer, signed in as session c1.
 * open passes the target id and whether it is a book as intent extras. awaitCaptcha waits until
 * the server has issued a captcha for c1 and the image is shown, then returns the server's current
 * code so the test can type it.
 */
package com.melrivik.legend;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melrivik.legend.ui.activity.CommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CommentTest extends AppHarness {

	private CommentActivity comment;

	private void open(int id, boolean isBook) {
		Intent intent = new Intent(app(), CommentActivity.class).putExtra("bookid", id).putExtra("isbook", isBook);
		comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	private void type(int field, String text) {
		((EditText) comment.findViewById(field)).setText(text);
	}

	private void send() {
		comment.findViewById(R.id.comment_btn).performClick();
	}

	private String awaitCaptcha() throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.captcha("c1") != null
						&& ((ImageView) comment.findViewById(R.id.comment_code_iamge)).getDrawable() != null;
			}
		});
		return server.captcha("c1");
	}

	@Test
	public void bookCommentNeedsTitleCaptchaAndTextAndTheRightCaptcha() throws Exception {
		signIn("c1");
		open(101, true);
		String first = awaitCaptcha();
		// Tapping the image asks for a new captcha; the wait ends once the server's code differs
		// from the first one.
		comment.findViewById(R.id.comment_code_iamge).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !first.equals(server.captcha("c1"));
			}
		});

		// Empty fields are reported one at a time in a fixed order: title, then captcha, then
		// content.
		send();
		awaitToast("请输入标题！");
		type(R.id.comment_title_edit, "好书");
		send();
		awaitToast("请输入验证码！");
		// Picks a code sure to differ from the real one: 0000, or 1111 when the real one is 0000.
		type(R.id.comment_code_edit, "0000".equals(awaitCaptcha()) ? "1111" : "0000");
		send();
		awaitToast("请输入评论内容！");

		type(R.id.comment_detail_edit, "写得真好");
		send();
		// The server rejects the wrong captcha and the screen stays open.
		awaitToast("验证码错误");
		assertFalse(comment.isFinishing());

		// With the current code the comment goes through, the screen finishes, and the server
		// holds the comment with its title.
		type(R.id.comment_code_edit, awaitCaptcha());
		send();
		awaitToast("评论成功");
		assertTrue(comment.isFinishing());
		assertEquals("好书", server.comments("c1").get(0).getString("title"));
	}

	@Test
	public void magazineCommentNeedsOnlyText() throws Exception {
		signIn("c1");
		open(501, false);
		// Magazine comments hide the captcha and the title, so only content is checked.
		assertEquals(View.GONE, comment.findViewById(R.id.comment_code_lay).getVisibility());
		assertEquals(View.GONE, comment.findViewById(R.id.comment_title_edit).getVisibility());
		send();
		awaitToast("请输入评论内容！");
		type(R.id.comment_detail_edit, "本期不错");
		send();
		awaitToast("评论成功");
		assertNotEquals(0, server.comments("c1").size());
	}
}
