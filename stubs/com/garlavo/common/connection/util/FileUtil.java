// Stand-in for the maker's SDK: com.garlavo.common.connection.util.FileUtil.
package com.garlavo.common.connection.util;

import java.io.Closeable;
import java.io.IOException;

public final class FileUtil {
    private FileUtil() {
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
