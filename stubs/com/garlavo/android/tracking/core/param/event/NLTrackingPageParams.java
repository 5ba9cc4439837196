// Stand-in for the maker's tracking SDK: the values of a page START/STOP event.
package com.garlavo.android.tracking.core.param.event;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public class NLTrackingPageParams extends NLTrackingBasicParams {
    public static NLTrackingPageParams newInstance(String action, String pageName) {
        NLTrackingPageParams params = new NLTrackingPageParams();
        params.put("action", action).put("pageName", pageName);
        return params;
    }
}
