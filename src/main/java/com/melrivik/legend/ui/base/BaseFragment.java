/*
 * Base for fragments that each show one page in a pull-to-refresh web view under a top bar. A
 * subclass's onCreateView must inflate mView and assign myWebView. onActivityCreated, which the
 * Fragment lifecycle runs afterwards, then calls initBase to wire the left-text click, the load
 * listener and the error panel. The load callbacks switch the top bar and error panel: the bar is
 * hidden while a page loads or after it succeeds, and shown with the error panel when a load
 * fails. Showing or resuming the fragment reloads the page whenever the web view reports no
 * successful load.
 */
package com.melrivik.legend.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrivik.legend.R;
import com.melrivik.legend.ui.activity.BookStoreActivity;
import com.melrivik.legend.ui.view.MyWebView2;
import com.melrivik.legend.util.AndroidUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BaseFragment extends Fragment implements MyWebView2.OnWebViewLoadListener, PullToRefreshBase.OnRefreshListener<WebView> {

    /**
     * Root view inflated by the subclass; every top bar lookup searches inside it.
     */
    protected View mView;
    /**
     * Set from getActivity() in initBase, so it is null until onActivityCreated.
     */
    protected Context context;
    /**
     * Assigned by subclasses in onCreateView; initBase and the lifecycle overrides use it without
     * a null check, so it must be set first.
     */
    protected MyWebView2 myWebView;
    /**
     * Error panel found in initBase; clicking it retries the load, and the load callbacks show or
     * hide it.
     */
    protected LinearLayout errorLay;

    /**
     * 左上显示一个文字
     */
    protected TextView showLeftText(View view, String text) {
        // Returns null when view is null or has no topbar_left_text child, so callers must check
        // the result.
        TextView leftText = null;
        if (view != null) {
            leftText = (TextView) view.findViewById(R.id.topbar_left_text);
            if (leftText != null) {
                leftText.setText(text);
                leftText.setVisibility(View.VISIBLE);
            }
        }
        return leftText;
    }


    /**
     * 左上显示一个文字
     */
    protected TextView showLeftText(View view, int text) {
        // Same as the String overload but takes a string resource id.
        TextView leftText = null;
        if (view != null) {
            leftText = (TextView) view.findViewById(R.id.topbar_left_text);
            if (leftText != null) {
                leftText.setText(text);
                leftText.setVisibility(View.VISIBLE);
            }
        }
        return leftText;
    }


    /**
     * 显示标题
     */
    protected TextView showTopbarTitle(View view, String title) {
        TextView topbar_title = null;
        if (view != null) {
            topbar_title = (TextView) view.findViewById(R.id.topbar_title);
            if (topbar_title != null) {
                topbar_title.setText(title);
                topbar_title.setVisibility(View.VISIBLE);
            }
        }
        return topbar_title;
    }

    /**
     * 显示标题
     */
    protected TextView showTopbarTitle(View view, int title) {
        TextView topbar_title = null;
        if (view != null) {
            topbar_title = (TextView) view.findViewById(R.id.topbar_title);
            if (topbar_title != null) {
                topbar_title.setText(title);
                topbar_title.setVisibility(View.VISIBLE);
            }
        }
        return topbar_title;
    }

    /**
     * 显示右边图片
     */
    protected ImageView showRightImage(View view, int imageID) {
        ImageView topbar_right_image = null;
        if (view != null) {
            topbar_right_image = (ImageView) view.findViewById(R.id.topbar_right_image);
            if (topbar_right_image != null) {
                topbar_right_image.setImageResource(imageID);
                topbar_right_image.setVisibility(View.VISIBLE);
            }
        }
        return topbar_right_image;
    }

    /**
     * 初始化Base属性
     */
    private void initBase() {
        context = getActivity();
        // The result is used without a null check, so the inflated layout must contain
        // topbar_left_text.
        TextView leftText = showLeftText(mView, R.string.book_case);
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidUtils.goToActivity(context, BookStoreActivity.class);
            }
        });
        // Routes the web view's start, fail and success events to the onWebLoad callbacks below.
        myWebView.setOnWebViewLoadListener(this);
        errorLay = (LinearLayout) mView.findViewById(R.id.connect_error_lay);
        // Tapping the error panel reloads the current page; onWebLoadSuccess hides the panel
        // again.
        errorLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myWebView.reload();
            }
        });
    }

    /**
     * Enables pull-to-refresh; it uses myWebView, so subclasses call it only after assigning that
     * field.
     */
    protected void initScrollView() {
        myWebView.setOnRefreshListener(this);
    }

    /**
     * 重写onActivityCreated
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBase();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, a page that has not loaded successfully is retried; in either
        // visible case the web view is then resumed.
        if (!hidden && !myWebView.isLoadSuccess()) {
            myWebView.reload();
        }
        if (!hidden) {
            myWebView.onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same retry rule as onHiddenChanged, applied each time the fragment resumes.
        if (!myWebView.isLoadSuccess()) {
            myWebView.reload();
        }
        myWebView.onResume();
    }

    /**
     * 隐藏头部菜单
     */
    private void hideTopbar() {
        if (mView != null) {
            // The lookup result is used directly, so the layout must contain topbar_layout.
            View topbarView = mView.findViewById(R.id.topbar_layout);
            topbarView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示头部菜单
     */
    private void showTopbar() {
        if (mView != null) {
            View topbarView = mView.findViewById(R.id.topbar_layout);
            topbarView.setVisibility(View.VISIBLE);
        }
    }

    public MyWebView2 getMyWebView() {
        return myWebView;
    }

    @Override
    public void onWebLoadStart(String url) {
        // Calls hideDialog on the web view only while a pull-to-refresh is running.
        hideTopbar();
        if (myWebView.isRefreshing()) {
            myWebView.hideDialog();
        }
    }

    @Override
    public void onWebLoadFail(String url) {
        // A failed load shows the error panel, restores the top bar and ends any running
        // pull-to-refresh.
        errorLay.setVisibility(View.VISIBLE);
        showTopbar();
        if (myWebView.isRefreshing()) {
            myWebView.onRefreshComplete();
        }
    }

    @Override
    public void onWebLoadSuccess(String url) {
        hideTopbar();
        errorLay.setVisibility(View.GONE);
        if (myWebView.isRefreshing()) {
            myWebView.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        // A pull-down reloads the current page; success or failure then ends the refresh in the
        // callbacks above.
        if (myWebView != null) {
            myWebView.reload();
        }
    }
}
