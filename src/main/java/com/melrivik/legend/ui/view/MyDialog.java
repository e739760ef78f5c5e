/*
 * Builds a confirmation dialog in the myDialog style from the dialog_cust_layout layout, with one
 * message text and two text buttons. Every constructor inflates the layout through setCustomView,
 * which sets click handlers that only dismiss. The setters then change the message, the button
 * labels and the handlers.
 */
package com.melrivik.legend.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrivik.legend.R;

/**
 * 自定义Dialog
 * 
 */
public class MyDialog extends Dialog {
	
	private TextView msgText,positiveTxv,negativeTxv;
	private Context context;

	public MyDialog(Context context) {
		super(context, R.style.myDialog);
		this.context = context;
		this.setCancelable(true);
		setCustomView();
	}
	public MyDialog(Context context, boolean flag) {
		super(context, R.style.myDialog);
		this.setCancelable(flag);
		this.context = context;
		setCustomView();
	}
	public MyDialog(Context context, int theme){
		super(context, R.style.myDialog);
		this.context = context;
		setCustomView();
	}
	private void setCustomView(){
		
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_layout, null);
		positiveTxv = (TextView)mView.findViewById(R.id.dialog_positive_btn);
		negativeTxv = (TextView)mView.findViewById(R.id.dialog_negative_btn);
		msgText = (TextView)mView.findViewById(R.id.dialog_msg_text);
		
		// These default handlers only close the dialog. setOnPositiveListener and
		// setOnNegativeListener replace them, so a replacement handler must call dismiss itself if
		// the dialog should close.
		negativeTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyDialog.this.dismiss();
			}
		});
		positiveTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialog.this.dismiss();
			}
		});
		
		// This call goes to super because this class's own setContentView ignores its argument.
		super.setContentView(mView);
	}
	
	/**
	 * Any view passed in is dropped, so the layout holding the three bound text views cannot be
	 * swapped out.
	 */
	@Override
	public void setContentView(final View view) {
		
	}
	
	public void setMsgText(String text){
		msgText.setText(text);
	}
	public void setMsgText(int textID){
		// getText keeps any styling in the string resource, while the button setters use
		// getString, which returns plain text.
		msgText.setText(context.getText(textID));
	}
	public void setMsgHtmlText(String text){
		// HTML tags in the text, such as bold or line breaks, are rendered instead of shown
		// literally.
		msgText.setText(Html.fromHtml(text));
	}
	
	public void setPositiveText(int pText){
		positiveTxv.setText(context.getResources().getString(pText));
	}
	public void setPositiveText(String text){
		positiveTxv.setText(text);
	}
	public void setNegativeText(int nText){
		negativeTxv.setText(context.getResources().getString(nText));
	}
	public void setNegativeText(String text){
		negativeTxv.setText(text);
	}
	
	public void setOnPositiveListener(View.OnClickListener listener){
		positiveTxv.setOnClickListener(listener);
	}
	public void setOnNegativeListener(View.OnClickListener listener){
		negativeTxv.setOnClickListener(listener);
	}
	
	
}
