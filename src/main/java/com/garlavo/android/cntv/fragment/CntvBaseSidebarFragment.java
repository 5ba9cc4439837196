/*
 * Sidebar-side counterpart of the content base fragment: the subclass layout is inflated into a
 * content container of a shared sidebar frame. When ads are enabled, an ad view in that frame is
 * shown and driven by an AdHolder. It uses the same PageHolder link, the same destroyed rule and
 * the same deferred orientation and sidebar notifications. updateConent forwards requests to the
 * content fragment's onUpdateRequested.
 */
package com.garlavo.android.cntv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.component.AdHolder;
import com.garlavo.android.cntv.component.PageHolder;
import com.garlavo.android.cntv.widget.AdView;

public abstract class CntvBaseSidebarFragment extends CntvBaseFragment {

    private boolean mCreateViewFinished;

    private boolean mHorizontal;
    private boolean mHasSidebar;

    private PageHolder mPageHolder;

    private AdHolder mAdHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.page_sidebar_base, container, false);
        final ViewGroup containerView = (ViewGroup) root.findViewById(R.id.page_sidebar_content_container);
        // Inflated with containerView only for layout params and attached after
        // onFinishCreateView, so the subclass works on its own content view, not the frame.
        final View content = inflater.inflate(getLayout(), containerView, false);
        onFinishCreateView(content, savedInstanceState);
        containerView.addView(content);
        if (AdHolder.isShowAd()) {
            final AdView adView = (AdView) root.findViewById(R.id.page_sidebar_ad);
            // The ad appears only if the frame contains the ad view; no device or user-closed
            // check is made here.
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
                mAdHolder = new AdHolder(getActivity(), getTaskContext(), getImageTaskContext(), adView);
            }
        }
        mCreateViewFinished = true;
        // Notify the base fragment of the current state since we were
        // most likely notified while the fragment was not initialized.
        onOrientationChanged(mHorizontal);
        onSidebarChanged(mHasSidebar);
        return root;
    }

    @Override
    public boolean isDestroyed() {
        return mPageHolder == null || super.isDestroyed();
    }

    @Override
    public void onDestroyView() {
        if (mAdHolder != null) {
            mAdHolder.destroy();
        }
        super.onDestroyView();
    }

    public final void setPageHolder(PageHolder holder) {
        mPageHolder = holder;
    }

    /**
     * The request is dropped unless this fragment has a PageHolder and is not destroyed, and the
     * content fragment exists and is not destroyed.
     */
    public final void updateConent(int type, Object data) {
        if (!isDestroyed()) {
            CntvBaseContentFragment fragment = mPageHolder.getContentFragment();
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

    /**
     * Expand and collapse notifications skip the isDestroyed check, so these hooks can run before
     * setPageHolder or view creation and overrides must tolerate that.
     */
    public final void notifyDetailsExpanded() {
        onDetailsExpanded();
    }

    public final void notifyDetailsCollapsed() {
        onDetailsCollapsed();
    }

    protected void onOrientationChanged(boolean horizontal) {
    }

    protected void onSidebarChanged(boolean hasSidebar) {
    }

    protected void onUpdateRequested(int type, Object data) {
    }

    protected void onDetailsExpanded() {
    }

    protected void onDetailsCollapsed() {
    }

}
