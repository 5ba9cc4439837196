/*
 * Fragment base that can register itself on the default EventBus and gives subclasses one click
 * callback. getEventBusType picks the registration window; each register call is paired with an
 * unregister in the matching teardown callback, and the default 0 never registers.
 * bindOnClickListener routes clicks on looked-up views to onClickBoundView together with the view
 * id.
 */
package com.garlavo.android.cntv.fragment;

import android.os.Bundle;
import android.view.View;

import com.garlavo.framework.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

/**
 * Base fragment utilizing the EventBus for lightweight communication between fragments.
 */
public abstract class EventBusBaseFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The type is read again in each callback, so getEventBusType must return the same value
        // for the fragment's whole life, or register and unregister calls no longer pair up.
        if (getEventBusType() == 2) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getEventBusType() == 1) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (getEventBusType() == 1) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (getEventBusType() == 2) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * @return 0 to not use the event bus, 1 to register for the lifetime of the view,
     * 2 to register from activity creation until the fragment is destroyed
     */
    protected int getEventBusType() {
        return 0;
    }

    /**
     * Ids not found under root are ignored, so optional views can be bound without checks.
     */
    protected final void bindOnClickListener(View root, int id) {
        final View view = root.findViewById(id);
        if (view != null) {
            bindOnClickListener(view);
        }
    }

    private final void bindOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * One listener is shared by all bound views; subclasses tell them apart by the id passed to
     * onClickBoundView.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override public void onClick(View v) {
            onClickBoundView(v, v.getId());
        }

    };

    protected void onClickBoundView(View v, int id) {
    }

}
