/*
 * Binds a share button and a share-text label found under a given root view. A button tap builds
 * share content from the video details through ShareUtil and opens the system share chooser for
 * the activity; the label text can be replaced later through setShareContent.
 */
package com.garlavo.android.cntv.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.util.ShareUtil;

public class VideoShareBar {

    private TextView mShareContentView;

    /**
     * The root must contain both the share button and the share-content text view; the initial
     * text is applied immediately.
     */
    public VideoShareBar(final Activity activity, View root, final IDetails shareVideo, final String shareContent) {
        root.findViewById(R.id.video_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.shareInSystem(activity, ShareUtil.getShareContent(shareVideo, activity, false));
            }
        });
        mShareContentView = (TextView) root.findViewById(R.id.share_content);
        setShareContent(shareContent);
    }

    public void setShareContent(String content) {
        mShareContentView.setText(content);
    }
}
