/*
 * Sets up Baidu push for the app. initialize sets up Frontia once per instance. start binds the
 * push service with the API key and subscribes to the CNTV_MESSAGE tag, but only when
 * PushMessageUtils reports no existing bind.
 */
package com.garlavo.android.cntv.component.pushmessage;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;

import java.util.ArrayList;
import java.util.List;

public class PushMessage {
    /**
     * Per-instance guard, so a second initialize call on the same object does nothing.
     */
    private boolean hasInitialized = false;
    private static final String PUSH_MESSAGE_RECEIVER_TAG = "CNTV_MESSAGE";
    private static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    public void initialize(Context context) {
        if (!hasInitialized) {
            FrontiaApplication.initFrontiaApplication(context);
            hasInitialized = true;
        }
    }

    public void start(Context context) {
        if (!PushMessageUtils.hasBind(context)) {
            PushManager.startWork(context, 0, API_KEY);
            // The tag is added right after binding starts, so a later start call does not tag
            // again once a bind is recorded.
            addTag(context, PUSH_MESSAGE_RECEIVER_TAG);
        }
    }

    public void addTag(Context context, String tag) {
        List<String> tags = new ArrayList<String>();
        // setTags takes a list, so the single tag is wrapped in one.
        tags.add(tag);
        PushManager.setTags(context, tags);
    }
}
