/*
 * Shows the guide layout and treats a tap on the whole layout or on the start button the same way:
 * it opens MainActivity and finishes itself, so back does not return to the guide.
 */
package com.melrivik.legend.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrivik.legend.R;

/**
 * 功能：首次安装或升级后的引导页，点击进入主页
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_lay);
		findViewById(R.id.guide_lay).setOnClickListener(this);
		findViewById(R.id.guide_start_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
