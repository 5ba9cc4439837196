// Stand-in for the maker's media SDK: parses the player's "name:bytes,name:bytes" CDN byte counts.
package com.garlavo.media.control.util;

import com.garlavo.media.control.MultiCDNBytes;

import java.util.ArrayList;
import java.util.List;

public final class MediaUtil {
    private MediaUtil() {
    }

    /** Entries without a number are skipped; null or empty input gives null. */
    public static MultiCDNBytes[] parseMultiCDNBytes(String value) {
        if (value == null || value.length() == 0) return null;
        List<MultiCDNBytes> list = new ArrayList<MultiCDNBytes>();
        for (String item : value.split(",")) {
            int i = item.lastIndexOf(':');
            try {
                MultiCDNBytes cdn = new MultiCDNBytes();
                cdn.bytesLoaded = Long.parseLong(item.substring(i + 1).trim());
                cdn.cdnName = i > 0 ? item.substring(0, i).trim() : "";
                list.add(cdn);
            } catch (NumberFormatException e) {
                // not a count
            }
        }
        return list.toArray(new MultiCDNBytes[list.size()]);
    }
}
