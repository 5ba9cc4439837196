// Stand-in for the maker's tracking SDK: the values of a played live channel.
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaChannelParams extends NLTrackingMediaParams<NLTrackingMediaChannelParams> {
    public NLTrackingMediaChannelParams setEpgName(String name) {
        return set("epgName", name);
    }

    public NLTrackingMediaChannelParams setEpgShowTime(String time) {
        return set("epgShowTime", time);
    }
}
