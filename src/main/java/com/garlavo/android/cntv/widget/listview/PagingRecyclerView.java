/*
 * Extends a header-capable RecyclerView so it asks a listener for the next page, either when a
 * scroll leaves the last attached child within a trigger distance of the end or when the indicator
 * view is clicked. The caller's adapter is kept in mBaseAdapter and, while paging is enabled and
 * an indicator exists, wrapped in IndicatorAdapter, which appends the indicator as one extra row
 * whenever mMore is true. Requests fire only when paging is enabled, mMore is true and mLoading is
 * false. A request sets mLoading, so the caller must later call setLoading(false), and
 * setMore(false) once the data runs out. An optional columnWidth attribute resets the span count
 * of a GridLayoutManager at each measure.
 */
package com.garlavo.android.cntv.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.R;

/**
 * RecyclerView that requests the next page when the user scrolls near the end
 * or clicks the indicator view appended after the last item.
 */
public class PagingRecyclerView extends HeaderRecyclerView implements PagingLayout
{
    /**
     * Registered with the superclass in initialize; every scroll event runs the trigger check,
     * then goes on to the listener given to setOnScrollListener.
     */
    private final OnScrollListener mOnScrollListener = new OnScrollListener()
    {
        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState )
        {
            if ( mOnScrollListenerStub != null )
            {
                mOnScrollListenerStub.onScrollStateChanged( recyclerView, newState );
            }
        }


        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy )
        {
            // Called with force false so the distance-to-end test decides; the check runs before
            // the caller's listener sees the event.
            startLoading( false );
            if ( mOnScrollListenerStub != null )
            {
                mOnScrollListenerStub.onScrolled( recyclerView, dx, dy );
            }
        }
    };

    /**
     * Pixel width of one grid column from android:columnWidth; it is -1 when the attribute is
     * absent and 0 without attributes, and either value turns the span-count adjustment off.
     */
    private int mColumnWidth;

    private boolean mPagingEnabled;
    private View mIndicator;
    /**
     * Layout resource waiting to be inflated once a layout manager exists; 0 means none, and it is
     * reset to 0 as soon as a view is set.
     */
    private int mIndicatorLayout;
    /**
     * Largest distance, counted from the last attached child's position to the base adapter's item
     * count, at which a scroll triggers a request; never negative.
     */
    private int mTrigger;
    private OnPagingRequestedListener mOnPagingRequestedListener;

    /**
     * Listener passed to setOnScrollListener, kept aside because the internal listener occupies
     * the superclass slot.
     */
    private RecyclerView.OnScrollListener mOnScrollListenerStub;
    /**
     * The adapter as given by the caller, before any indicator wrapping.
     */
    private Adapter mBaseAdapter;
    private boolean mMore;
    /**
     * Set by startLoading when a request fires and cleared only through setLoading; while true no
     * further requests are made.
     */
    private boolean mLoading;

    private LayoutManager mLayoutManager;


    public PagingRecyclerView( Context context )
    {
        super( context );
        initialize( context, null );
    }


    public PagingRecyclerView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initialize( context, attrs );
    }


    public PagingRecyclerView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        initialize( context, attrs );
    }


    private void initialize( Context context, AttributeSet attrs )
    {
        // Init styleable attrs first.
        initStyleable( context, attrs );
        // Goes to super directly because this class's setOnScrollListener only stores the stub.
        super.setOnScrollListener( mOnScrollListener );
    }


    private void initStyleable( Context context, AttributeSet attrs )
    {
        if ( attrs != null )
        {
            int[] viewAttrs = new int[] { android.R.attr.columnWidth };

            TypedArray viewArr = context.obtainStyledAttributes( attrs, viewAttrs );
            // The -1 default marks the attribute as absent, so onMeasure skips the grid
            // adjustment.
            mColumnWidth = viewArr.getDimensionPixelSize( 0, -1 );
            viewArr.recycle();

            TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.PagingRecyclerView, 0, 0 );
            // The indicator layout is only inflated once a layout manager exists; until then it is
            // stored and inflated by setLayoutManager.
            setPagingEnabled( a.getBoolean( R.styleable.PagingRecyclerView_paging_enabled, mPagingEnabled ) );
            setTrigger( a.getInteger( R.styleable.PagingRecyclerView_paging_trigger, mTrigger ) );
            setIndicator( a.getResourceId( R.styleable.PagingRecyclerView_paging_indicator, 0 ) );
            a.recycle();
        }
    }


    /* ========== Override methods of HeaderRecyclerView. ========== */
    @Override
    public void setAdapter( Adapter adapter )
    {
        mBaseAdapter = adapter;
        // Forced so the RecyclerView is reset even when the resulting adapter is the same object
        // as the current one, for example when paging is off and the same base adapter is set
        // again.
        updateAdapter( true );
    }


    @Override
    public void setLayoutManager( LayoutManager layout )
    {
        super.setLayoutManager( layout );
        mLayoutManager = layout;
        // Inflates a layout id stored by setIndicator(int) before any layout manager existed; an
        // indicator view already set is kept.
        if ( mIndicator == null )
        {
            setIndicator( mIndicatorLayout );
        }
    }


    @Override
    protected void onMeasure( int widthSpec, int heightSpec )
    {
        super.onMeasure( widthSpec, heightSpec );

        int meausreColumnWidth = mColumnWidth;
        if ( meausreColumnWidth > 0 )
        {
            if ( mLayoutManager instanceof GridLayoutManager )
            {
                GridLayoutManager gridLayoutManager = (GridLayoutManager)mLayoutManager;
                // Fits as many columns as the measured width allows, at least one: 1080 px wide
                // with 300 px columns gives 3 spans, while 200 px wide gives 0, raised to 1.
                gridLayoutManager.setSpanCount( Math.max( 1, getMeasuredWidth() / meausreColumnWidth ) );
            }
        }
    }


    @Override
    public void setOnScrollListener( RecyclerView.OnScrollListener listener )
    {
        // Replaces the default behaviour: the listener is only remembered and receives events
        // through mOnScrollListener.
        mOnScrollListenerStub = listener;
    }


    /* ========== Public methods for paging. ========== */
    public void setPagingEnabled( boolean enabled )
    {
        if ( mPagingEnabled != enabled )
        {
            mPagingEnabled = enabled;
            // Adds or removes the IndicatorAdapter wrapper to match the new setting.
            updateAdapter( false );
        }
    }


    public void setTrigger( int trigger )
    {
        // Negative values are clamped to 0, which fires only when the last attached child sits at
        // or past the base adapter's end, such as the indicator row.
        mTrigger = Math.max( trigger, 0 );
    }


    public int getTrigger()
    {
        return mTrigger;
    }


    public void setIndicator( int layout )
    {
        // Negative ids count as none; without a layout manager the id is only stored and
        // setLayoutManager inflates it later.
        mIndicatorLayout = Math.max( layout, 0 );
        if ( mIndicatorLayout != 0 && getLayoutManager() != null )
        {
            // Inflated with this view as parent but not attached, so the layout params come from
            // the XML and are then checked by setIndicator(View).
            setIndicator( LayoutInflater.from( getContext() ).inflate( mIndicatorLayout, this, false ) );
        }
    }


    public void setIndicator( View view )
    {
        // Any pending layout id is dropped so setLayoutManager won't inflate over this view;
        // passing null thus removes the indicator.
        mIndicatorLayout = 0;
        if ( mIndicator != view )
        {
            if ( mIndicator != null )
            {
                // Detaches the old indicator from the click trigger.
                mIndicator.setOnClickListener( null );
            }

            mIndicator = view;
            if ( view != null )
            {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if ( lp != null )
                {
                    // Params the RecyclerView rejects are converted, and missing ones get
                    // defaults, so the indicator can be laid out as an item.
                    if ( !checkLayoutParams( lp ) )
                    {
                        view.setLayoutParams( generateLayoutParams( lp ) );
                    }
                }
                else
                {
                    view.setLayoutParams( generateDefaultLayoutParams() );
                }

                view.setOnClickListener( new OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // A click skips the distance test but still needs paging enabled, more
                        // data and no load running.
                        startLoading( true );
                    }
                } );
            }
            // Re-wraps the base adapter so the new indicator is used, or unwraps it when the view
            // is null.
            updateAdapter( false );
        }
    }


    public View getIndicator()
    {
        return mIndicator;
    }


    /* ========== Implements methods of interface PagingLayout. ========== */
    @Override
    public void setOnPagingRequestedListener( OnPagingRequestedListener listener )
    {
        mOnPagingRequestedListener = listener;
    }


    @Override
    public void setMore( boolean more )
    {
        // Only a real change notifies; the wrapper's item count reads mMore, so the notification
        // adds or removes the indicator row.
        if ( mMore != more )
        {
            mMore = more;
            Adapter adapter = getAdapter();
            if ( adapter instanceof IndicatorAdapter )
            {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public boolean hasMore()
    {
        return mMore;
    }


    @Override
    public void setLoading( boolean loading )
    {
        // Does not refresh the list; clearing it re-enables requests from the next scroll or
        // indicator click.
        mLoading = loading;
    }


    @Override
    public boolean isLoading()
    {
        return mLoading;
    }


    // ========== Private methods for paging. ==========
    private void updateAdapter( boolean force )
    {
        // A fresh wrapper is built on every call when paging is enabled, an indicator exists and a
        // base adapter is set; otherwise the bare base adapter, possibly null, is used.
        Adapter adapter = mBaseAdapter;
        if ( mPagingEnabled && mIndicator != null && adapter != null )
        {
            adapter = new IndicatorAdapter( adapter, mIndicator );
        }
        if ( force || adapter != getAdapter() )
        {
            super.setAdapter( adapter );
        }
    }


    private void startLoading( boolean force )
    {
        if ( mPagingEnabled && mMore && !mLoading )
        {
            if ( !force && mBaseAdapter != null )
            {
                // Counts come from the base adapter, so the indicator row never counts toward the
                // distance.
                final int adapterCount = mBaseAdapter.getItemCount();
                final int visibleCount = getChildCount();
                if ( adapterCount != 0 && visibleCount != 0 )
                {
                    // Example: 20 base items, last attached child at position 17, trigger 3: 20 -
                    // 17 = 3, which is within the trigger, so a request fires.
                    int lastVisibleIndex = getChildAdapterPosition( getChildAt( visibleCount - 1 ) );
                    if ( adapterCount - lastVisibleIndex <= mTrigger )
                    {
                        force = true;
                    }
                }
            }

            if ( force )
            {
                // Set before the callback, so any scroll event during the callback finds mLoading
                // true and makes no second request.
                mLoading = true;
                if ( mOnPagingRequestedListener != null )
                {
                    mOnPagingRequestedListener.onPagingRequested();
                }
            }
        }
    }

    /* ========== Decorator of source adapter ========== */
    private class IndicatorAdapter extends RecyclerView.Adapter
    {
        /**
         * Base view types are shifted up by one and shifted back in onCreateViewHolder;
         * Integer.MIN_VALUE marks the indicator row.
         */
        static private final int VIEW_TYPE_INDICATOR = Integer.MIN_VALUE;
        static private final int VIEW_TYPE_ADAPTER_OFFSET = 1;

        private final RecyclerView.Adapter mAdapter;
        private final IndicatorHolder mIndicatorHolder;


        public IndicatorAdapter( RecyclerView.Adapter base, View indicator )
        {
            super();
            mAdapter = base;
            mIndicatorHolder = new IndicatorHolder( indicator );
        }


        @Override
        public int getItemCount()
        {
            // Reads the enclosing view's mMore, so the indicator row exists only while more data
            // is expected: 10 base items give 11 rows with more data, 10 without.
            return mMore ? mAdapter.getItemCount() + 1 : mAdapter.getItemCount();
        }


        @Override
        public int getItemViewType( int position )
        {
            // Every position past the base items is the indicator.
            return position < mAdapter.getItemCount() ? mAdapter.getItemViewType( position ) + VIEW_TYPE_ADAPTER_OFFSET
                    : VIEW_TYPE_INDICATOR;
        }


        @Override
        public long getItemId( int position )
        {
            // The indicator has no base id and reports -1.
            return position < mAdapter.getItemCount() ? mAdapter.getItemId( position ) : -1;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
        {
            // Always returns the same holder for the indicator, since there is one indicator view
            // and at most one such row.
            return viewType != VIEW_TYPE_INDICATOR ? mAdapter.onCreateViewHolder( parent, viewType - VIEW_TYPE_ADAPTER_OFFSET ) : mIndicatorHolder;
        }


        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
        {
            if ( holder != mIndicatorHolder )
            {
                // Positions pass through unchanged because the indicator row is appended after all
                // base items.
                mAdapter.onBindViewHolder( holder, position );
            }
        }


        @Override
        public void setHasStableIds( boolean hasStableIds )
        {
            super.setHasStableIds( hasStableIds );

            if ( mAdapter != null )
            {
                mAdapter.setHasStableIds( hasStableIds );
            }
        }


        @Override
        public void onAttachedToRecyclerView( RecyclerView recyclerView )
        {
            if ( mAdapter != null )
            {
                mAdapter.onAttachedToRecyclerView( recyclerView );
            }
        }


        @Override
        public void onDetachedFromRecyclerView( RecyclerView recyclerView )
        {
            if ( mAdapter != null )
            {
                mAdapter.onDetachedFromRecyclerView( recyclerView );
            }
        }


        @Override
        public void onViewRecycled( RecyclerView.ViewHolder holder )
        {
            // The indicator holder was not created by the base adapter, so its lifecycle callbacks
            // are not forwarded.
            if ( mAdapter != null && holder != mIndicatorHolder )
            {
                mAdapter.onViewRecycled( holder );
            }
        }


        @Override
        public void onViewAttachedToWindow( RecyclerView.ViewHolder holder )
        {
            if ( mAdapter != null && holder != mIndicatorHolder )
            {
                mAdapter.onViewAttachedToWindow( holder );
            }
        }


        @Override
        public void onViewDetachedFromWindow( RecyclerView.ViewHolder holder )
        {
            if ( mAdapter != null && holder != mIndicatorHolder )
            {
                mAdapter.onViewDetachedFromWindow( holder );
            }
        }


        @Override
        public void registerAdapterDataObserver( RecyclerView.AdapterDataObserver observer )
        {
            // The observer is also attached to the base adapter so that its own change
            // notifications reach the RecyclerView without going through this wrapper.
            super.registerAdapterDataObserver( observer );

            if ( mAdapter != null )
            {
                mAdapter.registerAdapterDataObserver( observer );
            }
        }


        @Override
        public void unregisterAdapterDataObserver( RecyclerView.AdapterDataObserver observer )
        {
            super.unregisterAdapterDataObserver( observer );

            if ( mAdapter != null )
            {
                mAdapter.unregisterAdapterDataObserver( observer );
            }
        }
    }

    /**
     * Plain holder around the indicator view; only its identity is used to tell the indicator row
     * apart.
     */
    private static class IndicatorHolder extends RecyclerView.ViewHolder
    {

        public IndicatorHolder( View itemView )
        {
            super( itemView );
        }
    }
}
