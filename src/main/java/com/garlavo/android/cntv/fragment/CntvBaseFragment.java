/*
 * Base for content fragments: it inflates the layout a subclass names, creates the inherited image
 * task context, then passes the view to an optional hook. It also turns a seconds string into
 * milliseconds and supplies defaults for back handling, reporting names and fullscreen that
 * subclasses may override.
 */
package com.garlavo.android.cntv.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.framework.fragment.BaseFragment;

public abstract class CntvBaseFragment extends BaseFragment {
	/**
	 * Five minutes in milliseconds, which is 300000.
	 */
	private static final long DEFAULT_INTERVAL = 5 * 60 * 1000;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(getLayout(), container, false);
		// The image context is created before onFinishCreateView, so a subclass can start image
		// fetches from that hook.
		getImageTaskContext().create();
		onFinishCreateView(view, savedInstanceState);
		return view;
	}

	/**
	 * Reads the value as whole seconds and returns milliseconds: "30" gives 30000, while null, ""
	 * or "abc" fall back to 300000.
	 */
	protected final long parseInterval(final String value) {
		long interval = DEFAULT_INTERVAL;
        if (!TextUtils.isEmpty(value)) {
            try {
                interval = Long.parseLong(value) * 1000;
            } catch (final Exception ignored) {
            }
        }
		return interval;
	}

	protected void onFinishCreateView(final View view, final Bundle savedInstanceState) {
	}

	protected abstract int getLayout();

	public boolean onBackPressed() {
		return false;
	}

	protected String getQosPageName() {
		return null;
	}

	protected String getQosProductId() {
		return null;
	}

	public boolean isFullscreen() {
		return false;
	}

	public void exitFullscreen() {
	}
}
