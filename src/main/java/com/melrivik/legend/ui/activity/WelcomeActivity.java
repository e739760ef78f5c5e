/*
 * Shows a fading splash screen and, 500 ms after the animation ends, decides where the app goes
 * next. initView reads the installed version code and the first-run flag, loads the default books
 * from assets into the favourites table on a first run or an upgrade, and then sends a delayed
 * message. MyHandler turns that message into a start of the guide or the main activity, finishing
 * the splash. onDestroy clears both handlers, so no step that is still pending runs after the
 * splash is gone.
 */
package com.melrivik.legend.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alibaba.fastjson.JSON;
import com.melrivik.legend.R;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.HtmlUtil;
import com.melrivik.legend.util.Logs;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class WelcomeActivity extends Activity {
	
	private Context context;
	
	/**
     * Handler:动画结束后延迟初始化
     */
	private Handler animationHandler = new Handler();
    /**
     * Message codes for MyHandler only: 1000 opens the guide, 1001 opens the main screen.
     */
    private static final int GO_GUIDE = 1000;
    private static final int GO_HOME = 1001;
    /**
     * 跳转延迟
     */
    private static final long SPLASH_DELAY_MILLIS = 100;
    
    private MyHandler mHandler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(this, R.layout.activity_welcome_lay, null);
		setContentView(view);
		
		context = this;
		mHandler = new MyHandler();
		
		// 背景动画效果
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(anim);
		// 动画结束后初始化
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The extra 500 ms keeps the finished splash on screen before the version checks
				// and routing start.
				animationHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						initView();
					}
				}, 500);
			}
		});
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early drops its pending steps, so no screen opens after it.
		animationHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
	/**
	 * vesioncode为应用版本号
	 */
	private int getVersionCode(){
        PackageManager manager = this.getPackageManager();
        // Returned unchanged only if the package lookup fails; on success it also stores the
        // version code and version name in preferences.
        int versionCode = 101;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
            AndroidUtils.saveIntByKey(this, Constant.VERSION_CODE, versionCode);
            AndroidUtils.saveStringByKey(this, Constant.VERSION_NAME, info.versionName);
            Logs.v("welcomeActivity版本号：" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
	}
	

	 private void initView(){
			//版本号
			int versionCode = getVersionCode();
			//记录第一次登陆
			boolean isFirstIn = AndroidUtils.getBooleanByKey2(context, Constant.IS_FIRST_IN);
			// 本地程序存储的版本号
			int updateVersionCode = AndroidUtils.getIntByKey(context, "updateVersionCode");
			
			//第一次安装
			if(isFirstIn){
				//加载默认书籍
				initFBook();
			}
			
			//版本升级的情况
			if(versionCode > updateVersionCode){
				// On a first run this is the second call to initFBook, and createIfNotExists keeps
				// rows whose id is already stored from being inserted again.
				initFBook();
				//此次储存的为最新版本，此次不再更新
				AndroidUtils.saveIntByKey(context, "updateVersionCode", versionCode);
				mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
				
			}else if(isFirstIn){
				//第一次安装要进入引导页
				mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
				AndroidUtils.saveBooleanByKey(context, Constant.IS_FIRST_IN, false);
				
			} else{
				mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
			}
			// Cleared on every path, so the next launch is never treated as a first run.
			AndroidUtils.saveBooleanByKey(context, Constant.IS_FIRST_IN, false);
		}

		/**
		 * 加载asset文件中默认的书籍
		 */
		private void initFBook(){
			Logs.v("-----initFBook---------");
			try { 
				// 加载默认书籍，json格式
				String str = HtmlUtil.convertStreamToString(getAssets().open("books/default_book.txt"));
				// The asset holds a JSON array, and each element is bound to a FavoriteModel.
				List<FavoriteModel> favoriteModels =  JSON.parseArray(str, FavoriteModel.class);
				
				// 存入数据库
				int size = favoriteModels.size();
				for(int i=0; i<size; i++){
					// Each insert has its own try, so a failed row is skipped and the rest still
					// load, while an IOException reading the asset abandons the whole import.
					try {
						// 存入书籍,如果已存在，不会被存入
						// 这里书籍信息是在assets目录下的books/default_book文件中
						// 内容的格式要注意了
						LegendApp.getDataHelper(context).getFavouriteDao().createIfNotExists(favoriteModels.get(i));
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		
		/**
		 * 跳转主页
		 */
		private void goHome(){
			Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(intent);
			// The splash finishes so that back from the main screen does not return to it; goGuide
			// does the same.
			finish();
		}
		
		
		/**
		 * 跳转引导页
		 */
		private void goGuide(){
			Intent intent = new Intent(WelcomeActivity.this,GuideActivity.class);
			startActivity(intent);
			finish();
						
		}
		
		
		/**
		 * Handler:跳转到不同界面
		 */
		private class MyHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Unknown message codes are ignored, leaving the splash open.
				switch (msg.what) {
				case GO_GUIDE:
					goGuide();
					break;
				case GO_HOME:
					goHome();
					break;
				default:
					break;
				}
			}
		}
		
}
