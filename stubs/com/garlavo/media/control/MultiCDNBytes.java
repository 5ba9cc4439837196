// Stand-in for the maker's media SDK: bytes loaded from one CDN.
package com.garlavo.media.control;

public class MultiCDNBytes {
    public String cdnName;
    public long bytesLoaded;
}
