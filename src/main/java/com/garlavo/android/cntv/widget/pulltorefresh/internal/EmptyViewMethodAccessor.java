package com.garlavo.android.cntv.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Allows access to the empty view methods of the extending class
 */
public interface EmptyViewMethodAccessor
{

	/**
	 * Allows an implementor to set an Empty View on the extending class
	 *
	 * @param emptyView Empty View
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Allows an implementor to set the Empty View to the Extending class, but
	 * as an internal call.
	 *
	 * The only real difference between this and <code>setEmptyView</code> is
	 * that this method will not store the View in the parent class
	 *
	 * @param emptyView Empty View
	 */
	public void setEmptyViewInternal(View emptyView);
}
