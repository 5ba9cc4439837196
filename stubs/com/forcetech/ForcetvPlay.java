// Stand-in for the forcetech P2P live-stream engine (native, not available here): without the engine
// no stream is ever started, so no event is ever sent to the listener.
package com.forcetech;

public class ForcetvPlay {
    private static final ForcetvPlay INSTANCE = new ForcetvPlay();

    public static ForcetvPlay getInstance() {
        return INSTANCE;
    }

    public void setOnBangTvPlayListener(OnForceTvPlayListener listener) {
    }
}
