// Stand-in for the maker's media SDK: the last playback error.
package com.garlavo.media.control;

public class MediaError {
    public int what;
    public String message;

    public MediaError(int what, String message) {
        this.what = what;
        this.message = message;
    }
}
