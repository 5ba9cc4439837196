/*
 * Shows a web page inside a WebView, set up from a BrowserConfig passed in the fragment arguments.
 * onViewCreated runs four steps in order: find the views and build the load listener, apply the
 * WebView settings, read the config to show or hide the navigation bar and install the clients,
 * then load the URL. While a page loads, ComWebViewClient shows the progress bar for the current
 * mode and calls the shared BrowerAffairListener, which sets the back, forward, stop and refresh
 * buttons. In navigation mode, ComWebChromeClient also moves the top progress bar.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;

import java.io.Serializable;

/**
 * Web源视图
 */
public class BrowserFragment extends CntvBaseFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the Serializable BrowserConfig and
     * readExArgument reads it back.
     */
    public static final String EXTRA_BROWSER_CONFIG = "com.garlavo.cntv.EXTRA_BROWSER_CONFIG";

    private WebView mWebView;
    private ProgressBar mProgressBarTop;

    // nav页面上的可点击项
    private ImageView mBackBtn, mForwardBtn, mExtBrowserBtn, mRefreshBtn, mStopBtn;
    private ProgressBar mProgressBarButtom, mProgressBarCenter;

    private BrowerAffairListener mAffairListener;

    private View mNavContainer;

    /**
     * URL from the config, loaded once by startSurfing and opened by the external-browser button;
     * refreshUrl does not change it, so that button always opens the first URL.
     */
    private String mExtraUrl;

    public static Fragment newInstance(BrowserConfig config) {
        Fragment f = new BrowserFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_BROWSER_CONFIG, config);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_browser;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: readExArgument needs the views and mWebView found here, and
        // startSurfing needs mExtraUrl and the clients set by readExArgument, or the first load
        // would run without progress callbacks.
        initComponents(view);
        initWebView();
        readExArgument();
        startSurfing();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            /* 清除浏览器, 暂停js */
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
        }
        super.onDestroyView();
    }

    private void initComponents(View root) {
        mNavContainer = root.findViewById(R.id.webview_navigation_container);

        mProgressBarTop = (ProgressBar) root.findViewById(R.id.progress_bar_top);
        mProgressBarTop.setVisibility(View.VISIBLE);

        mWebView = (WebView) root.findViewById(R.id.webview);

        mBackBtn = (ImageView) root.findViewById(R.id.back_btn);
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(this);
        }

        mForwardBtn = (ImageView) root.findViewById(R.id.forward_btn);
        if (mForwardBtn != null) {
            mForwardBtn.setOnClickListener(this);
        }

        mRefreshBtn = (ImageView) root.findViewById(R.id.refresh_btn);
        if (mRefreshBtn != null) {
            mRefreshBtn.setOnClickListener(this);
        }

        mStopBtn = (ImageView) root.findViewById(R.id.stop_btn);
        if (mStopBtn != null) {
            mStopBtn.setOnClickListener(this);
        }

        mExtBrowserBtn = (ImageView) root.findViewById(R.id.external_browser_btn);
        if (mExtBrowserBtn != null) {
            mExtBrowserBtn.setOnClickListener(this);
        }

        mProgressBarButtom = (ProgressBar) root.findViewById(R.id.browser_loading_buttom);
        mProgressBarCenter = (ProgressBar) root.findViewById(R.id.browser_loading_center);

        // Links ComWebViewClient's page start and finish events to the button refreshes below. The
        // client calls it in both modes, so the buttons are updated even while the navigation bar
        // is hidden.
        mAffairListener = new BrowerAffairListener() {

            @Override
            public void OnLoadPrepared() {
                refreshViewWhenPre();
            }

            @Override
            public void OnLoadCompleted() {
                refreshViewWhenComp();
            }

        };
    }

    /**
     * Idle state after a load or a stop: back and forward follow the WebView history, stop is
     * disabled, and refresh is shown. These buttons are used without null checks, so the layout
     * must contain them.
     */
    protected void refreshViewWhenComp() {
        if (mWebView != null && mWebView.canGoBack()) {
            mBackBtn.setEnabled(true);
        } else {
            mBackBtn.setEnabled(false);
        }

        if (mWebView != null && mWebView.canGoForward()) {
            mForwardBtn.setEnabled(true);
        } else {
            mForwardBtn.setEnabled(false);
        }

        mStopBtn.setEnabled(false);

        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.setEnabled(true);
    }

    /**
     * Loading state, the reverse of refreshViewWhenComp: stop is enabled and refresh is hidden,
     * while back and forward still follow the history.
     */
    protected void refreshViewWhenPre() {
        if (mWebView != null && mWebView.canGoBack()) {
            mBackBtn.setEnabled(true);
        } else {
            mBackBtn.setEnabled(false);
        }

        if (mWebView != null && mWebView.canGoForward()) {
            mForwardBtn.setEnabled(true);
        } else {
            mForwardBtn.setEnabled(false);
        }

        mStopBtn.setEnabled(true);

        mRefreshBtn.setVisibility(View.GONE);
        mRefreshBtn.setEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (mWebView != null) {
            // 开启本地DOM存储
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setDomStorageEnabled(true);
            // 设置wideviewport用于处理页面
            settings.setUseWideViewPort(true);
            // Together with the wide viewport, the page is laid out at the width its own viewport
            // asks for, then zoomed out so it fits the screen width.
            settings.setLoadWithOverviewMode(true);

            mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
            mWebView.setHorizontalScrollbarOverlay(true); // 滚动条覆盖
        }
    }

    /**
     * There are three cases: no arguments hides the navigation bar; a config shows or hides it;
     * arguments without a config install no client and leave mExtraUrl null, so nothing is loaded.
     */
    private void readExArgument() {
        Bundle args = getArguments();
        if (args != null) {
            BrowserConfig config = (BrowserConfig) args.getSerializable(EXTRA_BROWSER_CONFIG);
            if (config != null) {
                mExtraUrl = config.url;
                if (config.needNavBar) {
                    showNav(config.needExtBrowser);
                } else {
                    hideNav();
                }
            }
        } else {
            hideNav();
        }
    }

    /**
     * In navigation mode the bottom progress bar (chosen by ComWebViewClient(true)) and the top
     * bar (driven by ComWebChromeClient) show progress, and the center bar is hidden.
     */
    private void showNav(boolean needExtBrowser) {
        if (mNavContainer != null) {
            mNavContainer.setVisibility(View.VISIBLE);
        }
        if (mProgressBarCenter != null) {
            mProgressBarCenter.setVisibility(View.GONE);
        }
        if (mWebView != null) {
            mWebView.setWebViewClient(new ComWebViewClient(true));
        }

        if (mWebView != null) {
            mWebView.setWebChromeClient(new ComWebChromeClient());
        }

        if (mExtBrowserBtn != null) {
            if (needExtBrowser) {
                mExtBrowserBtn.setVisibility(View.VISIBLE);
            } else {
                mExtBrowserBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without navigation only the center progress bar is used; no chrome client is installed, so
     * the top bar, hidden here, stays hidden.
     */
    private void hideNav() {
        if (mNavContainer != null) {
            mNavContainer.setVisibility(View.GONE);
        }
        if (mProgressBarCenter != null) {
            mProgressBarCenter.setVisibility(View.VISIBLE);
        }
        mProgressBarTop.setVisibility(View.GONE);
        if (mWebView != null) {
            mWebView.setWebViewClient(new ComWebViewClient(false));
        }
    }

    private void startSurfing() {
        // A null or empty URL loads nothing and leaves the page blank.
        if (!TextUtils.isEmpty(mExtraUrl)) {
            if (mWebView != null) {
                mWebView.loadUrl(mExtraUrl);
            }
        }
    }

    /**
     * Replaces the current page. The current load is stopped and about:blank is shown first, so
     * the old content is cleared before the new URL arrives. A null or empty URL, or a missing
     * WebView, is ignored.
     */
    public void refreshUrl(String url) {
        if (!TextUtils.isEmpty(url) && mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            // Refresh is hidden at once, before onPageStarted hides it again through the listener.
            mRefreshBtn.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.goBack();
            }
            break;
        case R.id.forward_btn:
            mRefreshBtn.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.goForward();
            }
            break;
        case R.id.refresh_btn:
            mRefreshBtn.setVisibility(View.GONE);
            if (mWebView != null) {
                mWebView.reload();
            }
            break;
        case R.id.stop_btn:
            if (mWebView != null) {
                mWebView.stopLoading();
            }
            // Calls the listener directly, so the buttons return to the idle state without waiting
            // for a WebView callback.
            mAffairListener.OnLoadCompleted();
            break;
        case R.id.external_browser_btn:
            openExtBrowser();
            break;
        }
    }

    /**
     * 使用外部浏览器打开
     */
    private void openExtBrowser() {
        // 启动外部浏览器
        if (!TextUtils.isEmpty(mExtraUrl)) {
            // Hands the first URL to any app that handles ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if none does.
            Uri uri = Uri.parse(mExtraUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 页面加载状态回调，用于刷新导航栏按钮
     */
    private interface BrowerAffairListener {
        public void OnLoadPrepared();

        public void OnLoadCompleted();
    }

    /**
     * Holds the mode chosen in showNav or hideNav and the progress bar that goes with it; a new
     * instance is installed each time the mode is set.
     */
    private class ComWebViewClient extends WebViewClient {

        private boolean needNav;
        private ProgressBar progressBar;

        public ComWebViewClient(boolean needNav) {
            this.needNav = needNav;

            initProgressBar();
        }

        /**
         * Navigation mode uses the bottom bar, otherwise the center bar; either may be null if the
         * layout lacks it, so every use is null-checked.
         */
        private void initProgressBar() {
            if (needNav) {
                progressBar = mProgressBarButtom;
            } else {
                progressBar = mProgressBarCenter;
            }
        }

        /**
         * Loads every link in this WebView itself; returning true tells the WebView the load was
         * handled, so no other app opens it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (mAffairListener != null) {
                mAffairListener.OnLoadPrepared();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The top bar is hidden here as well, since no finish progress of 100 may arrive after
            // an error.
            mProgressBarTop.setVisibility(View.GONE);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            view.setVisibility(View.VISIBLE);
            if (mAffairListener != null) {
                mAffairListener.OnLoadCompleted();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

    }

    /**
     * Used only in navigation mode. Progress 100 hides the top bar, and any other value shows it
     * again and sets its level, e.g. 40 shows a bar 40 percent full.
     */
    private class ComWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                mProgressBarTop.setVisibility(View.GONE);
            } else {
                if (mProgressBarTop.getVisibility() == View.GONE) {
                    mProgressBarTop.setVisibility(View.VISIBLE);
                }
                mProgressBarTop.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /****************************************************************
     * ******************************* Bean Classes
     ****************************************************************/

    public static final class BrowserConfig implements Serializable {

        private static final long serialVersionUID = 4621662490345212030L;

        /**
         * Set by the caller of newInstance. needExtBrowser matters only when needNavBar is true,
         * because the button sits in the navigation bar.
         */
        public String url;
        public boolean needNavBar;
        public boolean needExtBrowser;
    }

}
