/*
 * Hosts one child fragment whose class is looked up in configuration by the "contentFragment" key
 * and the id of the page passed in the arguments. The child is placed in this fragment's container
 * with a copy of these arguments. Fullscreen queries and exits are forwarded to it once it exists.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.fragment.CntvBaseContentFragment;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ReflectHelper;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;

public class ContentFragment extends CntvBaseContentFragment {

    private static final String KEY_CONTENT_FRAGMENT = "contentFragment";

    /**
     * Set in onFinishCreateView; while it is still null, the fullscreen methods report not
     * fullscreen and do nothing.
     */
    protected CntvBaseFragment mContentFragment;

    @Override
    protected int getLayout() {
        return R.layout.comp_content_fragment_container;
    }


    @Override
    protected String getQosPageName() {
        return "EventPage";
    }

    @Override
    protected void onFinishCreateView(View rootView, Bundle savedInstanceState) {
        // The page argument must be present, because its id picks the fragment class that
        // configuration names for this page.
        Page page = getArguments().getParcelable(Extras.key(K.PARAMS.PAGE));
        // The child gets its own Bundle holding all of this fragment's arguments, so keys added
        // for the child stay out of this fragment's Bundle.
        Bundle arguments = new Bundle();
        arguments.putAll(getArguments());

        mContentFragment = (CntvBaseFragment) ReflectHelper.createFragment(ConfigManager.getValue(KEY_CONTENT_FRAGMENT, page.getId()), arguments);
        mContentFragment.setArguments(arguments);

        // This fragment's child fragment manager is used, and replace drops whatever already sits in the
        // container.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_fragment_container, mContentFragment);
        ft.commit();
    }

    @Override
    public boolean isFullscreen() {
        return mContentFragment != null && mContentFragment.isFullscreen();
    }

    @Override
    public void exitFullscreen() {
        if (mContentFragment != null) mContentFragment.exitFullscreen();
    }
}
