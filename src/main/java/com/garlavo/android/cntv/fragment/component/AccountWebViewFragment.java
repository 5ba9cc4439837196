/*
 * Shows an account web page whose address comes from configuration. On view creation it reads a
 * Page from the arguments, looks up which config key holds the URL for that page id, reads that
 * key, and loads the result in a web view wrapper built with the "locServer" config value. If
 * there is no page or no URL, nothing is loaded.
 */
package com.garlavo.android.cntv.fragment.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.widget.webview.WebViewCookieSetter;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class AccountWebViewFragment extends CNTVBaseTrackingFragment {
	@Override
	protected int getLayout() {
		return R.layout.comp_common_webview;
	}

	@Override
	protected String getPageName() {
		return "MyAccountPage";
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Page page = getArguments().getParcelable(Extras.key(K.PARAMS.PAGE));
		if (page != null) {
            // Two-step lookup: the page id selects the config key, and that key's value is the URL
            // itself.
            final String configKey = ConfigManager.getValue("urlKey", page.getId());
            final String configValue = ConfigManager.getValue(configKey);
			// An empty or missing URL leaves the web view blank rather than loading anything.
			if (!TextUtils.isEmpty(configValue)) {
                final String sp = ConfigManager.getValue("locServer");
                WebViewCookieSetter.WebViewObjectFactory.getWebViewWrapper(getActivity(), view, sp).loadUrl(configValue);
			}
		}
	}

}
