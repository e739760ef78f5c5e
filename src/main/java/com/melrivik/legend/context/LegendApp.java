/*
 * Application subclass that, in onCreate, opens the private preferences named by
 * Constant.SHAREDPREFERENCES_NAME and publishes them and itself through static fields, so mPref
 * and getInstance return null before that runs. It also keeps one ORMLite DataHelper in a static
 * field, created on the first getDataHelper call and released by destroyDataHelper, which
 * onTerminate calls.
 */
package com.melrivik.legend.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrivik.legend.database.DataHelper;
import com.melrivik.legend.util.Logs;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

public class LegendApp extends ZLAndroidApplication {
    public static SharedPreferences mPref;
    private static LegendApp mInstance = null;
    public static DataHelper dataHelper;
    private int[] screenSize;

    @Override
    public void onCreate() {
        Logs.v("------LegendApp------onCreate-----");
        super.onCreate();
        mPref = this.getSharedPreferences(Constant.SHAREDPREFERENCES_NAME,
                Context.MODE_PRIVATE);
        mInstance = this;
    }

    public static LegendApp getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so simultaneous first callers obtain only one helper; later calls return the
     * cached one without calling getHelper again.
     */
    public static synchronized DataHelper getDataHelper(Context context) {
        if (dataHelper == null) {
            dataHelper = OpenHelperManager
                    .getHelper(context, DataHelper.class);
        }

        return dataHelper;
    }

    /**
     * Nulling the field lets the next getDataHelper call obtain a new helper.
     */
    public static void destroyDataHelper() {
        if (dataHelper != null) {
            OpenHelperManager.releaseHelper();// 释放资源。
            dataHelper = null;
            Logs.v("run null dataHelper");
        }

    }

    @Override
    public void onTerminate() {
        destroyDataHelper();
        super.onTerminate();
    }

    /**
     * Width and height in pixels, read once and cached, so later display changes are not
     * reflected.
     */
    public int[] getScreenSize() {
        if (screenSize == null) {
            screenSize = new int[2];
            screenSize[0] = getApplicationContext().getResources()
                    .getDisplayMetrics().widthPixels;
            screenSize[1] = getApplicationContext().getResources()
                    .getDisplayMetrics().heightPixels;
        }
        return screenSize;
    }

}
