/*
 * Shows a game details view in the sidebar and keeps it filled with a polled list of live
 * highlight programs. initComponent wires the view's events: showing a video stops polling, hiding
 * it restarts polling, and the first poll starts right away. Each restart destroys the current
 * task and creates a new one, so at most one task is held at a time. Lifecycle hooks close the
 * view when details expand or when a non-phone device turns to portrait, and destroy it with the
 * fragment. Fullscreen queries are passed on to the view.
 */
package com.garlavo.android.cntv.fragment.component.sidebar;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Programs;
import com.garlavo.android.cntv.fragment.CntvBaseSidebarFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.HisenseGameDetailsView;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;

public class HisenseCommonSidebarFragment extends CntvBaseSidebarFragment {

    /**
     * The polling task currently held. It is null while polling is stopped and is replaced, not
     * reused, on each refresh.
     */
    private GameDetailsTask mDetailsTask;

    private HisenseGameDetailsView mGameView;

    @Override
    protected int getLayout() {
        return R.layout.hisense_page_sidebar_common;
    }

    @Override
    protected void onFinishCreateView(View contentView, @SuppressWarnings("UnusedParameters") Bundle savedInstanceState) {
        initComponent(contentView);
    }

    @Override
    protected void onDetailsExpanded() {
        super.onDetailsExpanded();
        if (mGameView != null) {
            mGameView.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGameView != null) {
            mGameView.destory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the view only on devices that are not phones and only when they turn to portrait.
        if (mGameView != null &&
                (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) &&
                !DeviceUtil.isPhone(getActivity())) {
            mGameView.close();
        }
    }

    @Override
    public boolean isFullscreen() {
        // Returns false before the view is found, so callers need not check for it.
        return mGameView != null && mGameView.isFullscreen();
    }

    @Override
    public void exitFullscreen() {
        if (mGameView != null && isFullscreen()) {
            mGameView.exitFullscreen();
        }
    }

    private void initComponent(View contentView) {
        mGameView = (HisenseGameDetailsView) contentView.findViewById(R.id.hisense_sidebar_common_trends_details_view);
        mGameView.setEventsListener(new HisenseGameDetailsView.HisenseEventsListener() {

            @Override
            public void onVideoViewShowed() {
                // Stops polling while a video is playing in the view.
                destroyTask();
            }

            @Override
            public void onVideoHided() {
                // Resumes polling once the video is hidden.
                refreshHighlight();
            }
        });

        refreshHighlight();
    }

    private void refreshHighlight() {
        // Drops any running task first, so each call starts one fresh task instead of adding a
        // second poll.
        destroyTask();

        if (mDetailsTask == null) mDetailsTask = new GameDetailsTask();

        // The config value is read as seconds, so "30" becomes 30000 ms. A missing or non-numeric
        // value makes parseInt throw NumberFormatException.
        int interval = Integer.parseInt(ConfigManager.getValue("sessionPollInterval"));
        mDetailsTask.refresh(interval * 1000);
    }

    private void destroyTask() {
        if (mDetailsTask != null) {
            mDetailsTask.destroy();
            mDetailsTask = null;
        }
    }

    /**
     * Fetches the first page of up to 20 live highlight programs for the current category. Because
     * onError is empty, a failed fetch leaves the view showing its previous list.
     */
    private class GameDetailsTask extends BaseFragment.BaseTask<Programs> {

        private GameDetailsTask() {
            super();
        }

        @Override
        protected boolean onPreExecute(boolean force) {
            // Always lets the task run, with no precondition check.
            return true;
        }

        @Override
        protected Programs doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The URL comes from the configured template, with query pairs indexPage 0, pageSize
            // 20 and type live, plus the category id from settings.
            String detailsUrl = ConfigManager.getValue("highlightVideoUrl", null,
                    new String[]{"indexPage", "0"},
                    new String[]{"pageSize", "20"},
                    new String[]{"type", "live"},
                    SettingsUtil.getCategoryId(getActivity()));
            Programs ret = new Programs(true);
            return CommonParser.parse(detailsUrl, ret);
        }

        @Override
        protected boolean refreshable(Programs result, TaskError error) {
            return true;
        }

        @Override
        protected void onPostExecute(Programs programs, @SuppressWarnings("UnusedParameters") boolean force) {
            // Guards against the view being gone when the result arrives.
            if (mGameView != null) {
                mGameView.resetGameDetails(programs.getPrograms());
            }
        }

        @Override
        protected void onError(@SuppressWarnings("UnusedParameters") TaskError error, @SuppressWarnings("UnusedParameters") boolean force) {
        }
    }

}
