package com.garlavo.android.cntv.component.pushmessage;

import android.content.Context;

/**
 * The push registration state, kept in SharedPreferences by the push receiver.
 */
public final class PushMessageUtils {

    private PushMessageUtils() {
    }

    /**
     * Whether the device is already bound to the push service.
     */
    public static boolean hasBind(Context context) {
        return context.getSharedPreferences("push_message", Context.MODE_PRIVATE).getBoolean("bind", false);
    }
}
