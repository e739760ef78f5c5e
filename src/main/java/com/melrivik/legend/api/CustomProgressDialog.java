/*
 * A loading dialog in the myDialog style whose only changing content is one text line: the loading
 * label followed by a percentage.
 */
package com.melrivik.legend.api;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrivik.legend.R;

/**
 * 加载框
 */
public class CustomProgressDialog extends Dialog {
	private TextView progressText;

	public CustomProgressDialog(Context context) {
		super(context, R.style.myDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_lay, null);
		progressText = (TextView) view.findViewById(R.id.progress_text);
		setContentView(view);
	}

	public void setProgress(int progress) {
		// The label is read from R.string.loading on each call and the number is not clamped;
		// DialogsTest expects 45 to read as 加载中…45%.
		progressText.setText(getContext().getString(R.string.loading) + progress + "%");
	}
}
