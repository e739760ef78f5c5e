/*
 * Lets the user post a comment on a book or a journal, chosen by the "bookid" and "isbook" intent
 * extras. Book comments need a title and a captcha; the captcha image is fetched as raw bytes and
 * decoded into the image view, and tapping the image fetches a new one. Journal comments hide both
 * fields and send only the text. A successful reply closes the screen, while a non-zero code shows
 * the server's message.
 */
package com.melrivik.legend.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrivik.legend.R;
import com.melrivik.legend.api.HttpManager;
import com.melrivik.legend.api.LUrl;
import com.melrivik.legend.context.ActivityManager;
import com.melrivik.legend.ui.base.BaseFragmentActivity;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.Logs;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class CommentActivity extends BaseFragmentActivity implements View.OnClickListener {
	private EditText comment_title_edit;
	private EditText comment_code_edit;
	private ImageView comment_code_iamge;
	private EditText comment_detail_edit;
	private LinearLayout comment_code_lay;
	private Button comment_btn;
	private int bookid;
	private boolean isbook;

	private void bindViews() {
		comment_title_edit = (EditText) findViewById(R.id.comment_title_edit);
		comment_code_edit = (EditText) findViewById(R.id.comment_code_edit);
		comment_code_iamge = (ImageView) findViewById(R.id.comment_code_iamge);
		comment_detail_edit = (EditText) findViewById(R.id.comment_detail_edit);
		comment_code_lay = (LinearLayout) findViewById(R.id.comment_code_lay);
		comment_btn = (Button) findViewById(R.id.comment_btn);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_lay);
		bookid = getIntent().getIntExtra("bookid", 0);
		// A missing extra counts as a book, so the captcha is loaded; a missing book id becomes 0.
		isbook = getIntent().getBooleanExtra("isbook", true);
		initView();
	}

	private void initView() {
		bindViews();
		showBackBtn();
		showTopbarTitle("评论");
		if (!isbook) { // 杂志不需要标题和验证码
			comment_code_lay.setVisibility(View.GONE);
			comment_title_edit.setVisibility(View.GONE);
		} else {
			loadCode();
		}
		comment_btn.setOnClickListener(this);
		comment_code_iamge.setOnClickListener(this);
	}

	/**
	 * 加载验证码
	 */
	private void loadCode() {
		String url = "https://www.novelsite.example/api/app/captcha/";
		// The handler callbacks set the image view directly, so this must run while the views from
		// bindViews are attached.
		HttpManager.getInstance().get(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				Logs.v("code=" + statusCode);
				if (statusCode == 200) {
					Logs.v("获取验证码成功");
					// decodeByteArray returns null for bytes it cannot decode, and setting a null
					// bitmap just clears the image.
					Bitmap bmpout = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
					comment_code_iamge.setImageBitmap(bmpout);
				} else {
					AndroidUtils.custToast(CommentActivity.this.context, "网络状态异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				AndroidUtils.custToast(CommentActivity.this.context, "加载验证码失败");
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_code_iamge: // 重新获取验证码
			loadCode();
			break;
		case R.id.comment_btn:
			comment();
			break;
		default:
			break;
		}
	}

	private void comment() {
		String title = comment_title_edit.getText().toString();
		String code = comment_code_edit.getText().toString();
		String content = comment_detail_edit.getText().toString();
		// Checks run in order (title, then captcha, then content), and only the first missing
		// field is reported.
		if (isbook) {
			if (TextUtils.isEmpty(title)) {
				AndroidUtils.custToast(context, "请输入标题！");
				return;
			} else if (TextUtils.isEmpty(code)) {
				AndroidUtils.custToast(context, "请输入验证码！");
				return;
			}
		}
		if (TextUtils.isEmpty(content)) {
			AndroidUtils.custToast(context, "请输入评论内容！");
		} else {
			if (isbook) {
				httpClient.commentBookAPI(bookid, code, title, content);
			} else {
				httpClient.commentJournalAPI(bookid, content);
			}
		}
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		// Runs on every reply, before the code is checked, so the next attempt shows a new captcha
		// image whether posting worked or not.
		loadCode();
		if (data.optInt("code") == 0) {
			switch (flag) {
			case LUrl.COMMENT_ADD_BOOK_FLAG:
			case LUrl.COMMENT_ADD_JOURNAL_FLAG:
				// Only the two comment flags close the screen; any other flag with code 0 does
				// nothing.
				AndroidUtils.custToast(context, "评论成功");
				ActivityManager.getInstance().popActivity(this);
				break;
			default:
				break;
			}
		} else {
			AndroidUtils.toast(context, data.optString("msg"));
		}
	}
}
