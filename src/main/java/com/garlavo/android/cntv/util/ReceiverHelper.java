package com.garlavo.android.cntv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.garlavo.android.cntv.K;
import com.garlavo.common.application.extra.Extras;

/**
 * Registers receivers for the app's broadcasts (K.BROADCAST), which are sent with
 * Context.sendBroadcast. One receiver may be registered for several actions and is then
 * unregistered from all of them at once.
 */
public final class ReceiverHelper {

    private ReceiverHelper() {
    }

    public static void registerAccountChanged(Context context, BroadcastReceiver receiver) {
        register(context, receiver, K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED);
    }

    public static void registerScoreChanged(Context context, BroadcastReceiver receiver) {
        register(context, receiver, K.BROADCAST.ACTION_SCORE_CHANGED);
    }

    public static void registerScheduleCalendarChanged(Context context, BroadcastReceiver receiver) {
        register(context, receiver, K.BROADCAST.ACTION_SCHEDULE_CALENDAR);
    }

    /**
     * A receiver that is not registered is ignored.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private static void register(Context context, BroadcastReceiver receiver, K.BROADCAST action) {
        context.registerReceiver(receiver, new IntentFilter(Extras.key(action)));
    }
}
