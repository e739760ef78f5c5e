/*
 * Hosts the app's five bottom tabs (book store, rank, discover, sort, me), each a fragment stacked
 * in one container and switched by hiding the others and showing the chosen one. onCreate binds
 * the tab views, adds the book store fragment as the default, and starts the analytics, update and
 * push agents. A tab click goes through changeFragment, which creates the fragment on first use,
 * recolours the buttons and records the shown tab in showedID. The back key uses showedID to find
 * the shown tab's web view and go back in its history; once it can go back no further, two presses
 * within 1.5 seconds close every activity.
 */
package com.melrivik.legend.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivik.legend.R;
import com.melrivik.legend.context.ActivityManager;
import com.melrivik.legend.ui.base.BaseFragmentActivity;
import com.melrivik.legend.ui.fragment.BookStoreFragment;
import com.melrivik.legend.ui.fragment.DiscoverFragment;
import com.melrivik.legend.ui.fragment.RankFragment;
import com.melrivik.legend.ui.fragment.SortFragment;
import com.melrivik.legend.ui.fragment.UserFragment;
import com.melrivik.legend.ui.view.MyWebView2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 功能：主页的activity
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds every tab fragment; each fragment is added to it under its string-resource tag.
	 */
	private FrameLayout container;

	// 书城
	private LinearLayout main_btn_book_store;
	private ImageView main_btn_book_store_image;
	private TextView main_btn_book_store_text;

	// 排行榜
	private LinearLayout main_btn_rank;
	private ImageView main_btn_rank_image;
	private TextView main_btn_rank_text;

	// 发现
	private LinearLayout main_btn_discover;
	private ImageView main_btn_discover_image;
	private TextView main_btn_discover_text;

	// 分类
	private LinearLayout main_btn_sort;
	private ImageView main_btn_sort_image;
	private TextView main_btn_sort_text;

	// 我
	private LinearLayout main_btn_user;
	private ImageView main_btn_user_image;
	private TextView main_btn_user_text;

	/**
	 * Taken from getSupportFragmentManager in setDefaultFragment, so it is set before any click
	 * reaches changeFragment.
	 */
	private FragmentManager manager;
	private BookStoreFragment bookStoreFragment;
	private DiscoverFragment discoverFragment;
	private RankFragment rankFragment;
	private SortFragment sortFragment;
	private UserFragment userFragment;

	/**
	 * True only during the 1500 ms after a first back press; a second press inside that window
	 * exits.
	 */
	private boolean isExit = false;
	/**
	 * Loaded in initView and read by changeBtnBg, which paints unselected tabs gray and the
	 * selected one green.
	 */
	private int colorGray, colorGreen;

	/**
	 * Starts on the book store tab to match the fragment added by setDefaultFragment;
	 * getShowedWebView reads it to route the back key.
	 */
	private int showedID = R.id.main_btn_book_store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are built anew, so fragments saved with the old instance are not restored
		// beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		initView();

		// -------------友盟推送和统计功能start--------------
		// 设置是否允许打印日志
		MobclickAgent.setDebugMode(true);
		// 关闭Activity自带的页面统计
		MobclickAgent.openActivityDurationTrack(false);

		// 自动更新
		UmengUpdateAgent.update(this);
		// 设置不只在wifi状态下更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// Uses the context field, which initView has already set to this activity.
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.enable();
		// -------------友盟推送和统计功能end--------------

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics agent sees each visible period of this
		// screen.
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	private void initView() {
		// Set first because the rest of onCreate, including the push agent, reads context.
		context = this;
		bindViews();

		main_btn_book_store.setOnClickListener(this);
		main_btn_rank.setOnClickListener(this);
		main_btn_discover.setOnClickListener(this);
		main_btn_sort.setOnClickListener(this);
		main_btn_user.setOnClickListener(this);

		// Adds the default fragment but does not call changeBtnBg, so the book store button's look
		// comes from the layout itself.
		setDefaultFragment();

		colorGray = getResources().getColor(R.color.gray_text);
		colorGreen = getResources().getColor(R.color.top_bar_bg);
	}

	private void bindViews() {
		container = (FrameLayout) findViewById(R.id.container);

		// 书城
		main_btn_book_store = (LinearLayout) findViewById(R.id.main_btn_book_store);
		main_btn_book_store_image = (ImageView) findViewById(R.id.main_btn_book_store_image);
		main_btn_book_store_text = (TextView) findViewById(R.id.main_btn_book_store_text);
		// 排行榜
		main_btn_rank = (LinearLayout) findViewById(R.id.main_btn_rank);
		main_btn_rank_image = (ImageView) findViewById(R.id.main_btn_rank_image);
		main_btn_rank_text = (TextView) findViewById(R.id.main_btn_rank_text);
		// 发现
		main_btn_discover = (LinearLayout) findViewById(R.id.main_btn_discover);
		main_btn_discover_image = (ImageView) findViewById(R.id.main_btn_discover_image);
		main_btn_discover_text = (TextView) findViewById(R.id.main_btn_discover_text);
		// 分类
		main_btn_sort = (LinearLayout) findViewById(R.id.main_btn_sort);
		main_btn_sort_image = (ImageView) findViewById(R.id.main_btn_sort_image);
		main_btn_sort_text = (TextView) findViewById(R.id.main_btn_sort_text);
		// 我
		main_btn_user = (LinearLayout) findViewById(R.id.main_btn_user);
		main_btn_user_image = (ImageView) findViewById(R.id.main_btn_user_image);
		main_btn_user_text = (TextView) findViewById(R.id.main_btn_user_text);
	}

	/**
	 * 设置默认主页面
	 */
	private void setDefaultFragment() {
		if (manager == null)
			manager = getSupportFragmentManager();

		// The null check keeps a second call from adding another book store fragment to the
		// container.
		if (bookStoreFragment == null) {
			bookStoreFragment = new BookStoreFragment();
			manager.beginTransaction()
					.add(R.id.container, bookStoreFragment,
							getString(R.string.book_store))
					.show(bookStoreFragment).commit();
		}
	}

	/**
	 * 双击退出
	 */
	private void doubleClickExit() {
		// First press: warn and open a 1500 ms window. For example, presses at 0 ms and 1200 ms
		// exit, while presses at 0 ms and 1600 ms only show the toast twice.
		if (!isExit) {
			Toast.makeText(this, "再次点击返回退出！", Toast.LENGTH_SHORT).show();
			isExit = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 1500);
		} else {
			// Closes every activity the app's ActivityManager tracks, not just this one.
			ActivityManager.getInstance().popAllActivity();
		}
	}

	/**
	 * 功能：返回键，可以返回上层WEB,到第一层后双击退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			MyWebView2 myWebView = getShowedWebView();
			// Back steps through the shown tab's web history first; only a page with no history
			// falls through to the exit logic.
			if (myWebView != null && myWebView.canGoBack()) {
				myWebView.getRefreshableView().goBack();
			} else {
				doubleClickExit();
			}
			// The back key is always consumed here, so the default back handling never finishes
			// the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private MyWebView2 getShowedWebView() {

		MyWebView2 myWebView = null;
		// Each tab's fragment is non-null when its id is in showedID, because changeFragment
		// creates the fragment before it records that id.
		switch (showedID) {
		case R.id.main_btn_book_store:
			// 书城
			myWebView = bookStoreFragment.getMyWebView();
			break;
		case R.id.main_btn_rank:
			// 排行榜
			myWebView = rankFragment.getMyWebView();
			break;
		case R.id.main_btn_discover:
			// 发现
			myWebView = discoverFragment.getMyWebView();
			break;
		case R.id.main_btn_sort:
			// 分类
			myWebView = sortFragment.getMyWebView();
			break;
		case R.id.main_btn_user:
			// 我
			myWebView = userFragment.getMyWebView();
			break;
		default:
			break;
		}

		return myWebView;
	}

	@Override
	public void onClick(View v) {
		changeFragment(v.getId());
	}

	private void changeBtnBg(int viewID) {

		// Resets all five buttons to the normal icon and gray text, so the switch below only has
		// to highlight one.
		main_btn_book_store_image.setImageResource(R.drawable.book_store_nor);
		main_btn_rank_image.setImageResource(R.drawable.rank_nor);
		main_btn_discover_image.setImageResource(R.drawable.discover_nor);
		main_btn_sort_image.setImageResource(R.drawable.sort_nor);
		main_btn_user_image.setImageResource(R.drawable.me_normal);

		main_btn_book_store_text.setTextColor(colorGray);
		main_btn_rank_text.setTextColor(colorGray);
		main_btn_discover_text.setTextColor(colorGray);
		main_btn_sort_text.setTextColor(colorGray);
		main_btn_user_text.setTextColor(colorGray);

		switch (viewID) {
		case R.id.main_btn_book_store:
			// 书城
			main_btn_book_store_image.setImageResource(R.drawable.book_store_sel);
			main_btn_book_store_text.setTextColor(colorGreen);
			break;
		case R.id.main_btn_rank:
			// 排行榜
			main_btn_rank_image.setImageResource(R.drawable.rank_sel);
			main_btn_rank_text.setTextColor(colorGreen);
			break;
		case R.id.main_btn_discover:
			// 发现
			main_btn_discover_image.setImageResource(R.drawable.discover_sel);
			main_btn_discover_text.setTextColor(colorGreen);
			break;
		case R.id.main_btn_sort:
			// 分类
			main_btn_sort_image.setImageResource(R.drawable.sort_sel);
			main_btn_sort_text.setTextColor(colorGreen);
			break;
		case R.id.main_btn_user:
			// 我
			main_btn_user_image.setImageResource(R.drawable.me_sel);
			main_btn_user_text.setTextColor(colorGreen);
			break;

		default:
			break;
		}

	}

	public void changeFragment(int id) {

		// One transaction hides every fragment that is currently visible and shows the target, so
		// exactly one tab is visible after the commit.
		FragmentTransaction transaction = manager.beginTransaction();
		// 隐藏掉不用的
		if (bookStoreFragment != null && !bookStoreFragment.isHidden()) {
			transaction.hide(bookStoreFragment);
		}

		if (discoverFragment != null && !discoverFragment.isHidden()) {
			transaction.hide(discoverFragment);
		}
		if (rankFragment != null && !rankFragment.isHidden()) {
			transaction.hide(rankFragment);
		}
		if (sortFragment != null && !sortFragment.isHidden()) {
			transaction.hide(sortFragment);
		}
		if (userFragment != null && !userFragment.isHidden()) {
			transaction.hide(userFragment);
		}

		switch (id) {
		case R.id.main_btn_book_store:
			// 书城
			if (bookStoreFragment == null) {
				bookStoreFragment = new BookStoreFragment();
				transaction.add(R.id.container, bookStoreFragment,
						getString(R.string.book_store));
			}
			transaction.show(bookStoreFragment);
			break;
		case R.id.main_btn_rank:
			// 排行榜
			if (rankFragment == null) {
				rankFragment = new RankFragment();
				transaction.add(R.id.container, rankFragment,
						getString(R.string.rank));
			}
			transaction.show(rankFragment);
			break;
		case R.id.main_btn_discover:
			// 发现
			if (discoverFragment == null) {
				discoverFragment = new DiscoverFragment();
				transaction.add(R.id.container, discoverFragment,
						getString(R.string.discover));
			}

			transaction.show(discoverFragment);
			break;
		case R.id.main_btn_sort:
			// 分类
			if (sortFragment == null) {
				sortFragment = new SortFragment();
				transaction.add(R.id.container, sortFragment,
						getString(R.string.sort));
			}
			transaction.show(sortFragment);
			break;
		case R.id.main_btn_user:
			// 我
			if (userFragment == null) {
				userFragment = new UserFragment();
				transaction.add(R.id.container, userFragment,
						getString(R.string.me));
			}
			transaction.show(userFragment);
			break;
		default:
			break;
		}
		// Allowing state loss lets a tab switch commit even after the activity state has been
		// saved, instead of throwing.
		transaction.commitAllowingStateLoss();

		// Restyling and recording showedID follow the commit so the back key targets the tab now
		// on screen.
		changeBtnBg(id);
		showedID = id;
	}
}
