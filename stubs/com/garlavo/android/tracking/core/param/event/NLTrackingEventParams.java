// Stand-in for the maker's tracking SDK: the values of an app event.
package com.garlavo.android.tracking.core.param.event;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public class NLTrackingEventParams extends NLTrackingBasicParams {
    public void setTrackAction(String action) {
        put("action", action);
    }
}
