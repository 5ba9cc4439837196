// Stand-in for the forcetech P2P live-stream engine (native, not available here): an engine event.
package com.forcetech;

public class ForcetvEvent {
    private final int mAction;
    private final String mPlayurl;

    public ForcetvEvent(int action, String playurl) {
        mAction = action;
        mPlayurl = playurl;
    }

    /** 1 = the stream is ready at getPlayurl(). */
    public int getAction() {
        return mAction;
    }

    public String getPlayurl() {
        return mPlayurl;
    }
}
