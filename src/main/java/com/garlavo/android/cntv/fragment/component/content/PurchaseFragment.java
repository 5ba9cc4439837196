/*
 * Hosts a purchase web page and lets that page's script start payments through a PurchaseProvider.
 * initComponent loads the provider's purchase URL and registers WebAppInterface under the name
 * "nlcntv", so script calls are passed on to the provider. A successful order sets
 * mPurchaseSuccess and loads the success URL. closeFragment then uses that flag to choose between
 * logging in before finishing and finishing directly.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.component.purchase.PurchaseObjectFactory;
import com.garlavo.android.cntv.component.purchase.PurchaseProvider;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.widget.webview.WebViewCookieSetter;
import com.garlavo.android.cntv.widget.webview.WebViewWrapper;

public class PurchaseFragment extends CNTVBaseTrackingFragment {

    private WebViewWrapper mWebViewWrapper;
    private PurchaseProvider mPurchaseProvider;
    /**
     * Set only by payCallback on a successful order, and read by closeFragment.
     */
    private boolean mPurchaseSuccess = false;

    @Override
    protected int getLayout() {
        return R.layout.comp_common_webview;
    }

    @Override
    protected String getPageName() {
        return "PurchasePage";
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider must be obtained before initComponent, which asks it for the URL.
        mPurchaseProvider = PurchaseObjectFactory.getPurchaseProvider();
        initComponent(view);
    }


    public void closeFragment() {
        if (mPurchaseSuccess) {
            mPurchaseProvider.loginThenFinish(getActivity());
        } else {
            getActivity().finish();
        }
    }

    protected void initComponent(View view) {
        String url = mPurchaseProvider.getPurchaseServiceUrl();
        mWebViewWrapper = WebViewCookieSetter.WebViewObjectFactory.getWebViewWrapper(getActivity(), view, url);
        // Registered before loadUrl so the page's script can reach the interface from the first
        // load.
        mWebViewWrapper.addJavascriptInterface(new WebAppInterface(), "nlcntv");
        mWebViewWrapper.loadUrl(url);
    }

    /**
     * Passed to pay. A failure shows the provider's message as a short toast and leaves
     * mPurchaseSuccess unchanged.
     */
    PurchaseProvider.PayCallback payCallback = new PurchaseProvider.PayCallback() {

        @Override
        public void onOrderSuccess(String orderNumber) {
            mPurchaseSuccess = true;
            mWebViewWrapper.loadUrl(mPurchaseProvider.getPurchaseSuccessUrl());
        }

        @Override
        public void onOrderFailed(String errorMsg) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Each method annotated with JavascriptInterface can be called from page script; the platform
     * runs such calls on a background thread, not on the UI thread.
     */
    public final class WebAppInterface {

        @JavascriptInterface
        public void purchase(String type, String product_code) {
            mPurchaseProvider.pay(getActivity(), type, product_code, payCallback);
        }

        @JavascriptInterface
        public void purchaseRecurring(String type) {
            mPurchaseProvider.recurringPay(getActivity(), type);
        }

        @JavascriptInterface
        public void purchaseComplete(String type) {
            mPurchaseProvider.loginThenFinish(getActivity());
        }

        @JavascriptInterface
        public boolean hasAlipayApp() {
            // Reports whether one specific payment app package is installed on the device.
            return checkApkExist(getActivity(), "com.eg.android.AlipayGphone");
        }
    }

    private boolean checkApkExist(Context context, String packageName) {
        boolean installed = false;
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || "".equals(packageName))
            return installed;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and the
            // catch then leaves installed false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
