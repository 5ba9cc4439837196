/*
 * Content-side base fragment of a page whose content and sidebar fragments are linked through a
 * PageHolder. onCreateView inflates the subclass layout and, on phones with ads enabled and not
 * closed by the user, wraps it in an ad container before the subclass finishes the view.
 * Orientation and sidebar changes are always stored but reach the subclass hooks only after view
 * creation and once a PageHolder is set; the stored values are replayed at the end of
 * onCreateView. updateSidebar forwards update requests to the sidebar fragment's
 * onUpdateRequested.
 */
package com.garlavo.android.cntv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.component.AdHolder;
import com.garlavo.android.cntv.component.PageHolder;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public abstract class CntvBaseContentFragment extends CntvBaseFragment {

    /**
     * Set once onCreateView completes; the notify methods check it to hold back hooks until the
     * view exists.
     */
    private boolean mCreateViewFinished;

    private boolean mHorizontal;
    private boolean mHasSidebar;

    private PageHolder mPageHolder;

    private AdHolder mAdHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        if(DeviceUtil.isPhone(getActivity()) && AdHolder.isShowAd()
                && !CustomData.getCurrentInstance().isUserClosedAds()) {
            RelativeLayout viewContainer = (RelativeLayout) inflater.inflate(R.layout.comp_base_content_fragment,
                    container, false);
            mAdHolder = new AdHolder(getActivity(), getTaskContext(), getImageTaskContext(), viewContainer);
            // The subclass view goes in at index 0, so it is drawn beneath the container's own
            // children.
            viewContainer.addView(view, 0);
            view = viewContainer;
            checkAds();
        }
        // When ads were added, the subclass receives the wrapping container here, not its raw
        // layout.
        onFinishCreateView(view, savedInstanceState);
        mCreateViewFinished = true;
        // Notify the base fragment of the current state since we were
        // most likely notified while the fragment was not initialized.
        onOrientationChanged(mHorizontal);
        onSidebarChanged(mHasSidebar);

        return view;
    }

    @Override
    public boolean isDestroyed() {
        // A fragment without a PageHolder counts as destroyed, so every guarded notify and update
        // call is a no-op until setPageHolder runs.
        return mPageHolder == null || super.isDestroyed();
    }

    @Override
    public void onDestroyView() {
        if(mAdHolder != null)
            mAdHolder.destroy();
        super.onDestroyView();
    }

    public final void setPageHolder(PageHolder holder) {
        mPageHolder = holder;
    }

    /**
     * Not guarded by isDestroyed, so mPageHolder must already be set before calling.
     */
    public final void expandDetailsPage(Bundle args) {
        mPageHolder.expandDetailsPage(args);
    }

    public final void updateSidebar(int type, Object data) {
        if (!isDestroyed()) {
            CntvBaseSidebarFragment fragment = mPageHolder.getSidebarFragment();
            if (fragment != null && !fragment.isDestroyed()) {
                fragment.onUpdateRequested(type, data);
            }
        }
    }

    public final void notifyOrientationChanged(boolean horizontal) {
        mHorizontal = horizontal;
        if (!isDestroyed() && mCreateViewFinished) {
            onOrientationChanged(horizontal);
        }
    }

    public final void notifySidebarChanged(boolean hasSidebar) {
        mHasSidebar = hasSidebar;
        if (!isDestroyed() && mCreateViewFinished) {
            onSidebarChanged(hasSidebar);
        }
    }

    public final void notifyDetailsCollapsed() {
        if (!isDestroyed()) {
            onDetailsCollapsed();
        }
    }

    protected void onOrientationChanged(boolean horizontal) {
    }

    protected void onSidebarChanged(boolean hasSidebar) {
    }

    protected void onDetailsCollapsed() {
    }

    protected void onUpdateRequested(int type, Object data) {
    }

    private void checkAds() {
        // The page is read from the arguments before anything else, so a page argument must be
        // present; the page's "isShowAds" config value then decides whether the ad is opened or
        // closed.
        String pageId =((Page) getArguments().getParcelable(Extras.key(K.PARAMS.PAGE))).getId();
        if(mAdHolder == null) return;
        if(ParseUtil.parseBoolean(ConfigManager.getValue("isShowAds", pageId))){
            mAdHolder.openAd();
        } else
            mAdHolder.closeAd(false);
    }
}
