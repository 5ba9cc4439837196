/*
 * Copies the cookies held by HttpDataService into the WebView CookieManager, all stored under a
 * single URL given at construction. The nested factory builds a WebViewWrapper wired with a setter
 * for that URL.
 */
package com.garlavo.android.cntv.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garlavo.common.connection.HttpDataService;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 专门用于webView设置新cookie的.
 */
public class WebViewCookieSetter {
    private Context mContext;
    private String mCookieUrl;

    public WebViewCookieSetter(Context context, String cookieUrl) {
        // Only the application context is kept, so the setter holds no reference to the Activity
        // it was created with.
        mContext = context.getApplicationContext();
        mCookieUrl = cookieUrl;
    }

    /**
     * 将HttpDataService中的Cookies同步到webView
     */
    public void setCookies() {
        List<Cookie> cookies = HttpDataService.getCookiesByDomain(null);
        if (cookies != null) {
            // The sync manager must be created before getInstance is used below; nothing is
            // touched when the cookie list is null.
            CookieSyncManager.createInstance(mContext);
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie cookie : cookies) {
                // Only name=value is copied; each source cookie's own domain, path and expiry are
                // dropped and every cookie is stored under mCookieUrl.
                cookieManager.setCookie(mCookieUrl, cookie.getName() + "=" + cookie.getValue());
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public static class WebViewObjectFactory {
        public static WebViewWrapper getWebViewWrapper(Activity activity, View emptyView,
                                                       String cookieUrl) {
            return new WebViewWrapper(activity, emptyView, new WebViewCookieSetter(activity,
                    cookieUrl));
        }
    }
}
