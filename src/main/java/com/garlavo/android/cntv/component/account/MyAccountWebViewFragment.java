/*
 * Web page shown as an account tab. It reads the Page passed in its arguments, resolves the page's
 * url through two config lookups, and loads it into a web view wrapper built for the sso cookie
 * domain. When the resolved url is empty, nothing is loaded.
 */
package com.garlavo.android.cntv.component.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.widget.webview.WebViewObjectFactory;
import com.garlavo.android.cntv.widget.webview.WebViewWrapper;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class MyAccountWebViewFragment extends CntvBaseFragment {

    private String mPageId;

    public MyAccountWebViewFragment(){}

    @Override
    protected int getLayout() {
        return R.layout.comp_common_webview;
    }

    @Override
    protected void onFinishCreateView(View mainView, Bundle savedInstanceState) {
        // Requires arguments that hold a Page under the page key, as MyAccountFragment's pager
        // adapter supplies; without them, the dereferences below throw.
        Bundle arguments = getArguments();
        Page page = arguments.getParcelable(Extras.key(K.PARAMS.PAGE));
        mPageId = page.getId();

        final String titleKey = "urlKey";
        // The first lookup reads the urlKey entry scoped to this page's id.
        String url = ConfigManager.getValue(titleKey, mPageId);
        url = ConfigManager.getValue(url);   //The page's value is itself a config key, so resolve it to the actual url.

        if(!TextUtils.isEmpty(url)) {
            final String domain = "http://sso.example"; //The sso cookie domain.

            WebViewWrapper webViewWrapper = WebViewObjectFactory.getWebViewWrapper(getActivity(), mainView, domain);
            webViewWrapper.loadUrl(url);
        }
    }
}
