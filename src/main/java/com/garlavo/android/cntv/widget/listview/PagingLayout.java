/*
 * Contract for page-by-page loading: callers set whether more data exists and whether a load runs,
 * and a listener gets next-page requests.
 */
package com.garlavo.android.cntv.widget.listview;

public interface PagingLayout
{

    void setOnPagingRequestedListener( OnPagingRequestedListener listener );

    void setMore( boolean more );

    boolean hasMore();

    void setLoading( boolean loading );

    boolean isLoading();

    // ========== Interface of (on)paging requested ==========
    public interface OnPagingRequestedListener
    {

        void onPagingRequested();
    }
}
