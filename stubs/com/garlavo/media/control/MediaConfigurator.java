// Stand-in for the maker's media SDK: the player's configured start values.
package com.garlavo.media.control;

public class MediaConfigurator {
    private final int mDefaultBandwidth;

    public MediaConfigurator(int defaultBandwidth) {
        mDefaultBandwidth = defaultBandwidth;
    }

    /** The configured start bandwidth in kbit/s; 0 when none is set. */
    public int getDefaultBandwidth() {
        return mDefaultBandwidth;
    }
}
