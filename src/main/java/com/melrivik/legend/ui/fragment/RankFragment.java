/*
 * Tab fragment that builds the common web layout with a search icon and title, loads its fixed
 * start page and enables pull-to-refresh through BaseFragment.
 */
package com.melrivik.legend.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrivik.legend.R;
import com.melrivik.legend.ui.base.BaseFragment;
import com.melrivik.legend.ui.view.MyWebView2;

public class RankFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.common_fragment, null);
        initView();
        return mView;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        showRightImage(mView, R.drawable.icon_search);
        showTopbarTitle(mView, R.string.rank);
        this.myWebView = (MyWebView2) mView.findViewById(R.id.my_webview);
        myWebView.loadAndroidUrl("http://www.novel-reader.example/m/rank/");
        initScrollView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // For example, after following a link inside this tab and switching away, showing the tab
        // again loads the start page; a URL that is empty or already on the start path is left
        // alone.
        String url = myWebView.getRefreshableView().getUrl();
        if (!hidden && !TextUtils.isEmpty(url) && !url.endsWith("/m/rank/"))
            myWebView.loadAndroidUrl("http://www.novel-reader.example/m/rank/");
    }
}
