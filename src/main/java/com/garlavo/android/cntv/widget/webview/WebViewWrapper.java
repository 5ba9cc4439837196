package com.garlavo.android.cntv.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives the page WebView of a screen: the first WebView inside the given view (the activity's
 * content when null), or a new one added to it. The signed-in session's cookies are copied into
 * the WebView before each load, and pages open inside it.
 */
public class WebViewWrapper {

    private final WebView mWebView;
    private final WebViewCookieSetter mCookieSetter;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewWrapper(Activity activity, View parent, WebViewCookieSetter cookieSetter) {
        mCookieSetter = cookieSetter;
        if (parent == null) parent = activity.findViewById(android.R.id.content);
        WebView webView = findWebView(parent);
        if (webView == null) {
            webView = new WebView(activity);
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).addView(webView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        mWebView = webView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public void loadUrl(String url) {
        mCookieSetter.setCookies();
        mWebView.loadUrl(url);
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }
}
