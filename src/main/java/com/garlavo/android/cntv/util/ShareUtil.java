package com.garlavo.android.cntv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlavo.android.cntv.bean.game.IDetails;

/**
 * Shares a video through the system share sheet.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static void share(Context context, IDetails details) {
        shareInSystem(context, getShareContent(details, context, true));
    }

    /**
     * An ACTION_SEND chooser with the text.
     */
    public static void shareInSystem(Context context, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The video's title, with its description on a second line when withDescription and the
     * description says more than the title.
     */
    public static String getShareContent(IDetails details, Context context, boolean withDescription) {
        String content = details.getTitle();
        String description = details.getDescription();
        if (withDescription && !TextUtils.isEmpty(description) && !description.equals(content)) {
            content = content + "\n" + description;
        }
        return content;
    }
}
