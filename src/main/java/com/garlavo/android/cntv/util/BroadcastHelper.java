/*
 * Registers broadcast receivers on one activity and remembers them so they can all be unregistered
 * together. The list is created on the first registration and dropped by destroy, so the helper
 * can register again afterwards.
 */
package com.garlavo.android.cntv.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.LinkedList;

public class BroadcastHelper {

    private final Activity mActivity;
    private LinkedList<BroadcastReceiver> mBroadcastReceivers;

    public BroadcastHelper(final Activity activity) {
        mActivity = activity;
    }

    /**
     * A null receiver is ignored. Each receiver is kept once, so a receiver registered twice is
     * unregistered once.
     */
    public void register(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        if (receiver != null) {
            mActivity.registerReceiver(receiver, intentFilter);

            if (mBroadcastReceivers == null) {
                mBroadcastReceivers = new LinkedList<BroadcastReceiver>();
            }
            if (!mBroadcastReceivers.contains(receiver)) {
                mBroadcastReceivers.add(receiver);
            }
        }
    }

    /**
     * Unregisters every remembered receiver once and then forgets them; a second call finds no
     * list and does nothing.
     */
    public void destroy() {
        if (mBroadcastReceivers != null) {
            for (BroadcastReceiver receiver : mBroadcastReceivers) {
                mActivity.unregisterReceiver(receiver);
            }
            mBroadcastReceivers = null;
        }
    }

    /**
     * Null-tolerant form, so callers can tear down a helper field that may never have been
     * created.
     */
    public static void destroy(BroadcastHelper broadcastHelper) {
        if (broadcastHelper != null) {
            broadcastHelper.destroy();
        }
    }
}
