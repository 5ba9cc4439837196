// Stand-in for the maker's SDK: com.garlavo.common.application.Log (debug logging).
package com.garlavo.common.application;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
