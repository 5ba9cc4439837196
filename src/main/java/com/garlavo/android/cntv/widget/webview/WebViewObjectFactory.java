/*
 * Builds a WebViewWrapper for the activity and parent view, first creating the WebViewCookieSetter
 * for the given URL that the wrapper receives.
 */
package com.garlavo.android.cntv.widget.webview;

import android.app.Activity;
import android.view.View;

public class WebViewObjectFactory {
  public static WebViewWrapper getWebViewWrapper(final Activity activity, final View parentView, String url) {
    final WebViewCookieSetter webViewCookieSetter = new WebViewCookieSetter(activity, url);
    return new WebViewWrapper(activity, parentView, webViewCookieSetter);
  }
}
