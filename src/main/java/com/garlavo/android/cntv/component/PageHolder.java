/*
 * Builds and switches the fragments of a page screen. inflatePage places a content fragment and,
 * when the layout has a sidebar container, a sidebar fragment; both are created from class names
 * that config maps to the page id. Details open either as a fragment inside an ExpandableLayout
 * or, when the layout has none, in a separate SingleFragmentActivity whose result returns through
 * onActivityResult. Orientation decides whether the sidebar shows and where the expandor targets,
 * and both fragments are told of each change. initComponent must run before inflatePage so the
 * sidebar and expandor views are known.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.SingleFragmentActivity;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.tvlive.ChannelDetails;
import com.garlavo.android.cntv.fragment.CntvBaseContentFragment;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.fragment.CntvBaseSidebarFragment;
import com.garlavo.android.cntv.widget.ExpandableLayout;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ReflectHelper;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class PageHolder implements com.garlavo.android.cntv.widget.ExpandableLayout.EventsListener {

    /**
     * Config keys under which the page id maps to the content and sidebar fragment class names.
     */
    private static final String KEY_CONTENT_FRAGMENT = "content";
    private static final String KEY_SIDEBAR_FRAGMENT = "sidebar";

    private final FragmentActivity mActivity;

    private Page mCurrentPage;
    private View mSidebar;
    private ExpandableLayout mExpandor;
    private CntvBaseSidebarFragment mSidebarFragment;
    private CntvBaseContentFragment mContentFragment;
    private CntvBaseFragment mDetailsFragment;
    private Page mDetailsPage;

    /**
     * Request code for the details activity; its result is handled as the details being detached.
     */
    public static final int REQUEST_CODE_DETAILS = 1;


    public PageHolder(FragmentActivity activity) {
        mActivity = activity;
    }

    public void initComponent(Activity activity) {
        mSidebar = findViewById(R.id.page_sidebar_container);
        mExpandor = (ExpandableLayout) findViewById(R.id.page_details_expandor);
        if (mExpandor != null) {
            mExpandor.setShadow(R.drawable.common_expandor_shadow);
            mExpandor.setEventsListener(this);
        }
    }

    /**
     * Removes any open details fragment in the same transaction. Old fragments are unlinked from
     * this holder before new ones take their place, and both new fragments receive the same
     * arguments bundle carrying the page.
     */
    public void inflatePage(Page page) {
        mCurrentPage = page;
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (mDetailsFragment != null) {
            fragmentTransaction.remove(mDetailsFragment);
            mDetailsFragment = null;
        }

        Bundle arguments = new Bundle();

        arguments.putParcelable(Extras.key(K.PARAMS.PAGE), page);
        String id = page.getId();
        if(mContentFragment != null) {
            mContentFragment.setPageHolder(null);
        }
        mContentFragment = (CntvBaseContentFragment) ReflectHelper.createFragment(ConfigManager.getValue(KEY_CONTENT_FRAGMENT, id), arguments);

        mContentFragment.setPageHolder(this);

        fragmentTransaction.replace(R.id.page_content_container, mContentFragment);

        if (mSidebar != null) {

            if(mSidebarFragment != null) {
                mSidebarFragment.setPageHolder(null);
            }
            mSidebarFragment = (CntvBaseSidebarFragment) ReflectHelper.createFragment(ConfigManager.getValue(KEY_SIDEBAR_FRAGMENT, id), arguments);
            mSidebarFragment.setPageHolder(this);
            fragmentTransaction.replace(R.id.page_sidebar_container, mSidebarFragment);

        }

        // Runs before commit, so the new fragments get orientation and sidebar state before the
        // transaction is applied.
        checkOrientation(mActivity.getResources().getConfiguration());

        fragmentTransaction.commit();

    }

    public void refresh() {
        if (mCurrentPage != null)
            inflatePage(mCurrentPage);
    }

    /**
     * Back is consumed in order. First a fullscreen fragment leaves fullscreen; otherwise an open
     * details fragment moves the expandor to state 0, and back is consumed even if it is already
     * there. Returning false lets the activity handle back.
     */
    public boolean back() {
        if (exitFullscreen(mDetailsFragment, mSidebarFragment, mContentFragment)) {
            checkOrientation(mActivity.getResources().getConfiguration());
            return true;

        } else if (mDetailsFragment != null) {

            if (mExpandor.getState() != 0) {
                mExpandor.move(0);
            }
            return true;

        }

        return false;

    }

    /**
     * The sidebar shows only in landscape and only when the layout has one. The expandor target
     * follows the sidebar: a sidebar width of 300 gives setTarget(300, 1), and otherwise the
     * target is setTarget(0, 0).
     */
    public void checkOrientation(Configuration configuration) {
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        boolean isSidebar = isLandscape && mSidebar != null;

        if (isSidebar) {
            mSidebar.setVisibility(View.VISIBLE);

            if (mExpandor != null) {
                mExpandor.setTarget(mSidebar.getLayoutParams().width, 1);
            }

        } else {
            if (mSidebar != null) {
                mSidebar.setVisibility(View.GONE);
            }

            if (mExpandor != null) {
                mExpandor.setTarget(0, 0);
            }

        }

        if (mContentFragment != null) {
            mContentFragment.notifyOrientationChanged(isLandscape);
            mContentFragment.notifySidebarChanged(isSidebar);
        }

        if (mSidebarFragment != null) {
            mSidebarFragment.notifyOrientationChanged(isLandscape);
            mSidebarFragment.notifySidebarChanged(isSidebar);
        }

    }

    /**
     * Returns true only for REQUEST_CODE_DETAILS, which is handled like the details being
     * detached; any other code is left to the caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PageHolder.REQUEST_CODE_DETAILS: {
                onRequesDetached();
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Chooses the details page before checking the layout, and notifies the sidebar of expansion
     * on both paths.
     */
    public void expandDetailsPage(Bundle arguments) {
        mDetailsPage = getExpandFragment(arguments);

        if (mSidebarFragment != null) {
            mSidebarFragment.notifyDetailsExpanded();
        }

        if (mExpandor != null) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Channel details always use the ChannelDetailsPage config page, not the page chosen
            // above.
            if(isChannelDetail(arguments)){
                mDetailsFragment = getChannelDetailPage(arguments);
            }else {
                mDetailsFragment = (CntvBaseFragment) mDetailsPage.createFragment(arguments);
            }

            fragmentTransaction.replace(R.id.page_details_expandor, mDetailsFragment);
            fragmentTransaction.commit();

            // Applies the transaction immediately so the details fragment is in place before the
            // expandor moves to state 2.
            fragmentManager.executePendingTransactions();

            mExpandor.move(2);

        } else {
            // No expandor in this layout: show the details in their own activity
            Intent intent = new Intent(mActivity, SingleFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            IDetails details = (IDetails) arguments.getSerializable(Extras.key(com.garlavo.android.cntv.K.DETAILS.DETAILS));
            if (details != null) {
                // Uses the details' phone video page name to pick the page; without details, only
                // the arguments are passed.
                final Page detailsPage = ConfigManager.getPage(details.getVideoPageOnPhone());
                intent.putExtra(Extras.key(com.garlavo.android.cntv.K.SINGLE_FRAGMENT.PAGE), detailsPage);
            }

            intent.putExtra(Extras.key(com.garlavo.android.cntv.K.SINGLE_FRAGMENT.ARGUMENTS), arguments);
            // The result comes back to onActivityResult with REQUEST_CODE_DETAILS, which cleans up
            // as if the details had collapsed.
            mActivity.startActivityForResult(intent, REQUEST_CODE_DETAILS);

        }

    }

    @Override
    public void onBeforeStateChanged() {
        // Do nothing
    }

    @Override
    public void onAfterStateChanged() {
        // Do nothing
    }

    /**
     * Runs as the expandor's listener callback and from onActivityResult. It clears the expandor's
     * views and removes the details fragment synchronously, then tells the content and sidebar
     * fragments that details collapsed.
     */
    @Override
    public void onRequesDetached() {
        if (mExpandor != null) {
            mExpandor.removeAllViews();

        }

        if(mDetailsFragment != null) {
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(mDetailsFragment);
            mDetailsFragment = null;
            fragmentTransaction.commit();

            fragmentManager.executePendingTransactions();
        }

        if (mContentFragment != null) {
            mContentFragment.notifyDetailsCollapsed();
        }

        if (mSidebarFragment != null) {
            mSidebarFragment.notifyDetailsCollapsed();
        }

    }

    /**
     * Returns null when the arguments carry no details.
     */
    private CntvBaseFragment getChannelDetailPage(Bundle arguments){
        CntvBaseFragment fragment = null;

        IDetails details = (IDetails) arguments.getSerializable(Extras.key(com.garlavo.android.cntv.K.DETAILS.DETAILS));
        if (details != null) {
            String config = "ChannelDetailsPage";
            Page page =ConfigManager.getPage(config);
            fragment = (CntvBaseFragment)page.createFragment(arguments);
        }

        return fragment;
    }

    /**
     * Only ChannelDetails instances count; missing details give false.
     */
    private boolean isChannelDetail(Bundle arguments){
        IDetails details = (IDetails) arguments.getSerializable(Extras.key(com.garlavo.android.cntv.K.DETAILS.DETAILS));
        if(details instanceof ChannelDetails) return true;
        else return false;
    }

    public CntvBaseContentFragment getContentFragment() {
        return mContentFragment;
    }

    public CntvBaseSidebarFragment getSidebarFragment() {
        return mSidebarFragment;
    }

    /**
     * Removes all three fragments in one transaction and clears the references, so later calls see
     * no fragments.
     */
    public void destroy() {

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(mDetailsFragment != null) {
            fragmentTransaction.remove(mDetailsFragment);
            mDetailsFragment = null;
        }

        if(mSidebarFragment != null) {
            fragmentTransaction.remove(mSidebarFragment);
            mSidebarFragment = null;
        }


        if(mContentFragment != null) {
            fragmentTransaction.remove(mContentFragment);
            mContentFragment = null;
        }

        fragmentTransaction.commit();
    }

    private View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    /**
     * Checks fragments in the given order and exits fullscreen on the first one that is in it, so
     * at most one fragment leaves fullscreen per call.
     */
    private boolean exitFullscreen(CntvBaseFragment... fragments) {

        for (CntvBaseFragment fragment : fragments) {

            if ((fragment != null) && fragment.isFullscreen()) {
                fragment.exitFullscreen();

                return true;
            }

        }

        return false;
    }

    /**
     * StatesPage is chosen only for details with live states whose league is in both blockLeagues
     * and a non-empty supportLiveStates. Both lists are comma-separated and matched by whole league
     * id, so league id "1" does not match a list "12,13".
     */
    private Page getExpandFragment(Bundle arguments){

        IDetails details = (IDetails) arguments.getSerializable(Extras.key(com.garlavo.android.cntv.K.DETAILS.DETAILS));
        if(details != null && details.hasLiveStates()){
            String blockLeagues = ConfigManager.getValue("blockLeagues");

            // A league outside blockLeagues, or an empty blockLeagues, goes straight to
            // DetailsPage. For league 5 with blockLeagues "3, 5", supportLiveStates "5" gives
            // StatesPage, while supportLiveStates "4" gives DetailsPage.
            if(TextUtils.isEmpty(blockLeagues) || !containsLeague(blockLeagues, details.getLeagueId()))
                return ConfigManager.getPage("DetailsPage");

            String supportLiveLeagues = ConfigManager.getValue("supportLiveStates");

            if(TextUtils.isEmpty(supportLiveLeagues))
                return ConfigManager.getPage("DetailsPage");

            if(containsLeague(supportLiveLeagues, details.getLeagueId()))
                return ConfigManager.getPage("StatesPage");
            else
                return ConfigManager.getPage("DetailsPage");
        }else{
            return ConfigManager.getPage("DetailsPage");
        }
    }

    /**
     * Whether leagueId is one whole entry of the comma-separated leagues.
     */
    public static boolean containsLeague(String leagues, String leagueId) {
        // Entries are trimmed before comparing, so "3, 5" contains "5". A null leagueId never
        // matches, and leagues must not be null.
        for (String league : leagues.split(",")) {
            if (league.trim().equals(leagueId)) {
                return true;
            }
        }
        return false;
    }
}
