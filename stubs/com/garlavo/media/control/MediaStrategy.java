// Stand-in for the maker's media SDK: playback preferences (decoder 2 = system, 3 = software).
package com.garlavo.media.control;

public class MediaStrategy {
    public int preferredDecoder = 2;
}
