// Stand-in for the maker's tracking SDK: the values of a played program.
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaProgramParams extends NLTrackingMediaParams<NLTrackingMediaProgramParams> {
    public NLTrackingMediaProgramParams setReleaseDate(String date) {
        return set("releaseDate", date);
    }
}
