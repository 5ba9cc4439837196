/*
 * Shows the purchase flow in a web view and connects its JavaScript to a purchase provider. If the
 * user is not logged in when the view is created, the login screen opens. When it returns, the
 * fragment reloads through initComponent if login succeeded, or ends the activity if not.
 * initComponent loads the provider's purchase URL, exposes WebAppInterface to page scripts and
 * wires the header's close button. A successful order from payCallback loads the success page and
 * sets mPurchaseSuccess. That flag decides whether closing goes through the provider's
 * loginThenFinish or a plain finish.
 */
package com.garlavo.android.cntv.component.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.component.account.AccountHeaderWidget;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.widget.webview.WebViewObjectFactory;
import com.garlavo.android.cntv.widget.webview.WebViewWrapper;

public class PurchaseFragment extends CntvBaseFragment{
    private AccountHeaderWidget mAccoutHeader;
    private WebViewWrapper mWebViewWrapper;
    private PurchaseProvider mPurchaseProvider;
    /**
     * Matches the login screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_PURCHASE_TO_LOGIN = 888;
    /**
     * Set only by payCallback on a successful order and read by the close button.
     */
    private boolean mPurchaseSuccess = false;

    /**
     * The header is kept in a plain field, not in arguments, so a fragment recreated by the system
     * has none until initComponent builds one on the activity's header views.
     */
    public static PurchaseFragment newInstance(AccountHeaderWidget accoutHeader) {
        PurchaseFragment fragment = new PurchaseFragment();
        fragment.mAccoutHeader = accoutHeader;
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.comp_common_webview;
    }
    
    @Override
    protected String getQosPageName() {
        return AccountHelper.hasUserLogin() ? "PurchasePage" : "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before initComponent, which reads both provider URLs from it.
        mPurchaseProvider = PurchaseObjectFactory.getPurchaseProvider();
        initComponent();
    }

    /*
     * If user not login, then gotoUserLogin()
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!AccountHelper.hasUserLogin()) {
            // Login starts before the view exists, yet onActivityCreated still runs initComponent
            // afterwards, and processLoginReturn can run it again when login returns.
            gotoUserLogin();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void initComponent() {
        String url = mPurchaseProvider.getPurchaseServiceUrl();
        mWebViewWrapper = WebViewObjectFactory.getWebViewWrapper(getActivity(), null, url);
        // Page scripts reach WebAppInterface through the global object named nlcntv.
        mWebViewWrapper.addJavascriptInterface(new WebAppInterface(), "nlcntv");
        mWebViewWrapper.loadUrl(url);
        
        // 点击“关闭”时退出
        if (mAccoutHeader == null) {
            mAccoutHeader = new AccountHeaderWidget(getActivity());
        }
        mAccoutHeader.setCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 购买页面中，如果支付成功后退出页面，则调用购买provider中的finish，其中需要增加登录动作
                if (mPurchaseSuccess) {
                    mPurchaseProvider.loginThenFinish(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 创建登录页面，并在登录页面关闭时回调
     */
    private void gotoUserLogin() {
        Activity context = getActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        // If a LoginActivity is already in the task, the activities above it are cleared instead
        // of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_PURCHASE_TO_LOGIN);
        // Throws ClassCastException if the host activity is not a CntvBaseActivity; the tracking
        // event is skipped when the tracker is null.
        if (((CntvBaseActivity) context).mAnalyticsTracker != null) {
            ((CntvBaseActivity) context).mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent("Log in"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the current login state alone decides the next step.
        if (requestCode == REQUEST_CODE_PURCHASE_TO_LOGIN) {
            processLoginReturn();
        }
    }

    private void processLoginReturn() {
        // Logged in: rebuild the purchase page; otherwise close the activity.
        if (AccountHelper.hasUserLogin()) {
            initComponent();
        } else {
            getActivity().finish();
        }
    }

    public final class WebAppInterface {
        @JavascriptInterface
        public void purchase(String purchaseRequest, String productId) {
            // The outcome comes back through payCallback, not to the page.
            mPurchaseProvider.pay(getActivity(), purchaseRequest, productId, payCallback);
        }
        
        /**
         * The code argument is unused; every call logs in and finishes.
         */
        @JavascriptInterface
        public void purchaseComplete(String code) {
            // call from js, so should call login.
            mPurchaseProvider.loginThenFinish(getActivity());
        }
    }
    
    PurchaseProvider.PayCallback payCallback = new PurchaseProvider.PayCallback() {
        @Override
        public void onOrderSuccess(String code) {
            // Set before the success page loads, so a close after success logs in before
            // finishing.
            mPurchaseSuccess = true;
            // 走到支付成功页
            gotoPurchaseSuccessPage();
        }
        // Failures are ignored and the purchase page stays as it is.
        @Override
        public void onOrderFailed(String code) {
        }
    };
    
    private void gotoPurchaseSuccessPage() {
        String url = mPurchaseProvider.getPurchaseSuccessUrl();
        // Replaces the purchase page in the same web view.
        mWebViewWrapper.loadUrl(url);
    }
}
