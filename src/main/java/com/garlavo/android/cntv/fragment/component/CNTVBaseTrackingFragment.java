/*
 * Sends paired page-tracking events for a fragment's view: "START" when the view is created and
 * "STOP" just before it is destroyed. Both events use the page name a subclass returns and add a
 * productID when one is given; an empty page name turns tracking off for that subclass.
 */
package com.garlavo.android.cntv.fragment.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;

public abstract class CNTVBaseTrackingFragment extends CntvBaseFragment {

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null or empty page names skip tracking, so a subclass can opt out by returning either.
        if (!TextUtils.isEmpty(getPageName())) {
            final NLTrackingPageParams pageParams = NLTrackingPageParams.newInstance("START", getPageName());
            // With the default "others" this test always passes, so productID is sent unless a
            // subclass returns null or "".
            if (!TextUtils.isEmpty(getProductId())) {
                pageParams.put("productID", getProductId());
            }
            NLTracking.getInstance().track(pageParams);
        }
    }

    @Override
    public void onDestroyView() {
        // Tracked before super.onDestroyView(), so the STOP event is sent while the view still
        // exists, matching the START sent after view creation.
        if (!TextUtils.isEmpty(getPageName())) {
            final NLTrackingPageParams pageParams = NLTrackingPageParams.newInstance("STOP", getPageName());
            if (!TextUtils.isEmpty(getProductId())) {
                pageParams.put("productID", getProductId());
            }
            NLTracking.getInstance().track(pageParams);
        }
        super.onDestroyView();
    }

    protected abstract String getPageName();

    protected String getProductId() {
        return "others";
    }
}
