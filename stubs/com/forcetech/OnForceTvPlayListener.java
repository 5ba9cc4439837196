// Stand-in for the forcetech P2P live-stream engine (native, not available here): its event callback.
package com.forcetech;

public interface OnForceTvPlayListener {
    void OnPlayEvent(ForcetvEvent event);
}
