/*
 * Shows a tablet screen with a list of game programs and a video player beside it. The list is the
 * child GameDynamicFragment placed in the fg_list container. This fragment implements the list's
 * Callback, so showGameDynamic receives the chosen Program and fills in the title and formatted
 * release date before opening the video. The player starts in a loading state, and a back press
 * first leaves full screen before normal back handling.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.widget.player.CNTVVideoLayout;
import com.garlavo.common.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GameDynamicFragmentTablet extends CNTVBaseTrackingFragment implements GameDynamicFragment.Callback {

    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvDate;
    private CNTVVideoLayout mVideoLayout;
    private DateFormat mDateFormat;

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_news_table;
    }

    @Override
    protected String getPageName() {
        return "EventPage";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }


    @Override
    public boolean onBackPressed() {
        // A full-screen player takes the back press, so the first press only shrinks the video and
        // returns true instead of leaving the page.
        if (mVideoLayout.isFullScreen()) {
            mVideoLayout.setFullScreen(false);
            return true;
        }
        return super.onBackPressed();
    }

    private void initComponent(View view) {
        // showGameDynamic formats with this, so it must be built before the child list can report
        // a program.
        mDateFormat = new SimpleDateFormat(getString(R.string.GAME_DYNAMIC_DATE_FORMAT), Locale.CHINA);
        // The child list goes into the fg_list container, and its Callback is this fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.fg_list, new GameDynamicFragment()).commit();
        mVideoLayout = (CNTVVideoLayout) view.findViewById(R.id.video_layout);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvDescription = (TextView) view.findViewById(R.id.tv_description);
        mTvDescription.setVisibility(View.GONE);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);
        mVideoLayout.initialize(getTaskContext());
        // Loading stays visible until the first showGameDynamic call hides it.
        mVideoLayout.showLoading();
    }


    @Override
    public void showGameDynamic(Program program) {
        // Loading is hidden even for a null program, which leaves the player idle without a
        // spinner.
        mVideoLayout.hideLoading();
        if (program != null) {
            mTvTitle.setText(program.getName());
            // The release date arrives as a date-time with a 'T' separator and a fraction of a
            // second, and is shown in the resource's display format.
            Date date = DateUtil.parse(program.getReleaseDate(), "yyyy-MM-dd'T'HH:mm:ss.S");
            mTvDate.setText(mDateFormat.format(date));
            mVideoLayout.openVideo(program);
        }
    }
}
