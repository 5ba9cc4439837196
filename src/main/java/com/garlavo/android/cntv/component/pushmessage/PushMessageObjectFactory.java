/*
 * Lazily creates one PushMessage and keeps it in a static field, so later calls return the same
 * instance.
 */
package com.garlavo.android.cntv.component.pushmessage;

public class PushMessageObjectFactory {
    private static PushMessage mPushMessage = null;

    public static PushMessage getPushMessage() {
        if (null == mPushMessage) {
            mPushMessage = new PushMessage();
        }

        return mPushMessage;
    }
}
