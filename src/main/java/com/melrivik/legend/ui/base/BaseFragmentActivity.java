/*
 * Base activity that registers itself with the ActivityManager stack and owns a CustomHttpClient
 * whose responses come back to its own listener methods. isShow tracks whether the activity is
 * between onResume and onStop. The top bar helpers fill in and reveal optional views of the
 * current content layout. Successful responses are ignored here for subclasses to override, while
 * network errors are shown as a toast.
 */
package com.melrivik.legend.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrivik.legend.R;
import com.melrivik.legend.api.CustomHttpClient;
import com.melrivik.legend.context.ActivityManager;
import com.melrivik.legend.util.AndroidUtils;

import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity implements CustomHttpClient.OnResponseListener {
	protected Context context;
	/**
	 * True from onResume until onStop; onPause leaves it true.
	 */
	protected boolean isShow = false;
	protected CustomHttpClient httpClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		ActivityManager.getInstance().pushActivity(this);
		// The activity passes itself to the client both as context and as response listener.
		httpClient = new CustomHttpClient(this, this);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}
	
	/**
	 * 显示标题
	 */
	protected TextView showTopbarTitle(String title){
		// Searches the activity's content view, so setContentView must have run; returns null when
		// the layout has no such view.
		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		if (topbar_title != null) {
			topbar_title.setText(title);
			topbar_title.setVisibility(View.VISIBLE);
		}
		return topbar_title;
	}
	
	/**
	 * 显示退回按钮
	 */
	protected Button showBackBtn(){
		Button topbar_back = (Button) findViewById(R.id.topbar_back_btn);
		if (topbar_back != null) {
			topbar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back removes this activity through the manager's popActivity rather than
					// calling finish directly.
					ActivityManager.getInstance().popActivity(BaseFragmentActivity.this);
				}
			});
			topbar_back.setVisibility(View.VISIBLE);
		}
		return topbar_back;
	}
	
	/**
	 * 显示右边图片
	 */
	protected ImageView showRightImage(int imageID){
		ImageView topbar_right_image = (ImageView) findViewById(R.id.topbar_right_image);
		if (topbar_right_image != null) {
			topbar_right_image.setImageResource(imageID);
			topbar_right_image.setVisibility(View.VISIBLE);
		}
		return topbar_right_image;
	}

	/**
	 * Empty default; subclasses override it to handle the response identified by flag.
	 */
	@Override
	public void onSuccess(int flag, JSONObject json) {
		
	}

	@Override
	public void onSuccess(int flag, JSONObject json, Bundle bundle) {
		
	}

	@Override
	public void onNetError(int flag, String error) {
		// Both error overloads ignore flag and bundle and only show the error text as a toast.
		AndroidUtils.custToast(context, error);
	}

	@Override
	public void onNetError(int flag, String error, Bundle bundle) {
		AndroidUtils.custToast(context, error);
	}
}
