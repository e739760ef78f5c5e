/*
 * Shows a purchase dialog for a paid chapter. The inflated layout offers a radio choice between
 * buying the whole book or only this chapter, plus a checkbox for automatic purchase, and their
 * listeners record the choices in orderType and auto. Callers read the choices back through
 * getOrderType and getAuto, usually from a listener installed with setOnPositiveListener. Every
 * constructor builds the view straight away, so the text setters can be called right after
 * construction.
 */
package com.melrivik.legend.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrivik.legend.R;
import com.melrivik.legend.ui.model.ChapterDetailModel;
import com.melrivik.legend.util.Logs;

public class VipChapterDialog extends Dialog {
	private TextView positiveTxv;
	private TextView negativeTxv;
	private TextView msgText;
	private RadioGroup radioGroup;
	private Context context;
	/**
	 * Only the constructor that takes a model sets this before the view is built. With the other
	 * constructors, or after setChapterDetailModel, the radio buttons keep the layout's own
	 * labels.
	 */
	private ChapterDetailModel chapterDetailModel;

	public static String TYPE_ONE_CHAPTER = "1";
	public static String TYPE_ALL_BOOK = "2";

	private String orderType = TYPE_ALL_BOOK;// 1为单章购买,2为全本购买
	private String auto = "0";// 0为下单不自动购买,1为下单自动购买

	public VipChapterDialog(Context context, ChapterDetailModel chapterDetailModel) {
		super(context, R.style.myDialog);
		setCancelable(true);
		// Must be assigned before setCustomView, which reads the subscription prices from it to
		// label the two radio buttons.
		this.chapterDetailModel = chapterDetailModel;
		this.context = context;
		setCustomView();
	}

	public VipChapterDialog(Context context, boolean cancelable) {
		super(context, R.style.myDialog);
		this.setCancelable(cancelable);
		this.context = context;
		setCustomView();
	}

	public VipChapterDialog(Context context, int theme) {
		super(context, R.style.myDialog);
		this.context = context;
		setCustomView();
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_vip_layout, null);
		positiveTxv = (TextView) mView.findViewById(R.id.dialog_positive_btn);
		negativeTxv = (TextView) mView.findViewById(R.id.dialog_negative_btn);
		msgText = (TextView) mView.findViewById(R.id.dialog_msg_text);
		radioGroup = (RadioGroup) mView.findViewById(R.id.vip_dialog_radio);
		// Labels are filled only when the model and its subscription are present: the whole-book
		// coin price on the first button and the single-chapter price on the second.
		if (chapterDetailModel != null
				&& chapterDetailModel.getSubscribe() != null) {
			RadioButton button1 = (RadioButton) mView
					.findViewById(R.id.vip_dialog_radio_1);
			button1.setText("订阅全本（" + chapterDetailModel.getSubscribe().getVips_coin()
					+ "传奇币）");
			RadioButton button2 = (RadioButton) mView
					.findViewById(R.id.vip_dialog_radio_2);
			button2.setText("订阅本章（"
					+ chapterDetailModel.getSubscribe().getChapter_coin()
					+ "传奇币）");
		}

		// Checked before the group listener is attached, so no change event fires here. The
		// whole-book default of orderType already matches this selection.
		radioGroup.check(R.id.vip_dialog_radio_1);

		CheckBox checkBox = (CheckBox) mView
				.findViewById(R.id.vip_dialog_checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Logs.v("------checkBox-----isChecked---" + isChecked);
				if (isChecked) {
					// Kept as the strings "1" and "0" rather than a boolean, following the codes
					// described on the field.
					auto = "1";
				} else {
					auto = "0";
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 选中按钮是全本
				case R.id.vip_dialog_radio_1:
					orderType = TYPE_ALL_BOOK;
					break;
				case R.id.vip_dialog_radio_2:
					orderType = TYPE_ONE_CHAPTER;
					break;
				}
			}
		});
		// Both default actions only dismiss. setOnPositiveListener and setOnNegativeListener
		// replace these listeners, so a replacement must call dismiss itself if the dialog should
		// close.
		negativeTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		positiveTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Calls the superclass directly because the override below discards setContentView(View).
		super.setContentView(mView);
	}

	/**
	 * Any view passed here is ignored, so the purchase layout stays in place once built.
	 */
	@Override
	public void setContentView(View view) {
	}

	public void setMsgText(String text) {
		msgText.setText(text);
	}

	public void setMsgText(int textID) {
		msgText.setText(context.getText(textID));
	}

	public void setMsgHtmlText(String text) {
		msgText.setText(Html.fromHtml(text));
	}

	public String getOrderType() {
		return orderType;
	}

	/**
	 * Changes only the stored value and does not move the radio selection; a later click on a
	 * radio button overwrites it.
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getAuto() {
		return auto;
	}

	/**
	 * Changes only the stored value and does not tick or clear the checkbox; toggling the checkbox
	 * overwrites it.
	 */
	public void setAuto(String auto) {
		this.auto = auto;
	}

	public ChapterDetailModel getChapterDetailModel() {
		return chapterDetailModel;
	}

	/**
	 * Does not relabel the radio buttons, which were set during construction.
	 */
	public void setChapterDetailModel(ChapterDetailModel chapterDetailModel) {
		this.chapterDetailModel = chapterDetailModel;
	}

	public void setPositiveText(int pText) {
		positiveTxv.setText(context.getResources().getString(pText));
	}

	public void setPositiveText(String text) {
		positiveTxv.setText(text);
	}

	public void setNegativeText(int nText) {
		negativeTxv.setText(context.getResources().getString(nText));
	}

	public void setNegativeText(String text) {
		negativeTxv.setText(text);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveTxv.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeTxv.setOnClickListener(listener);
	}
}
