// Stand-in for the maker's media SDK: value types a player reports to its trackers.
package com.garlavo.media.core;

public final class DataType {
    private DataType() {
    }

    /** A stream variant; bitrate in bit/s. */
    public static class IdBitrate {
        public int bitrate;
    }

    /** The seekable window of a stream, in ms. */
    public static class SeekRange {
        public long beginTime;
    }
}
