/*
 * Builds the home screen from data that HomeProvider delivers in separate callbacks: a HomeDL
 * result fills a pager added as a list header, and game, channel and news video results each
 * become one section in a HeaderRecyclerView. onViewCreated registers a broadcast receiver, builds
 * the views and starts the provider. Each section result is prefixed with a header item and handed
 * to the adapter, then refreshUI adds or removes a purchase footer based on subscription status
 * and redraws the list. Swipe refresh reruns the provider, and its completion or error callbacks
 * stop the spinner and update the loading overlay. Row clicks are routed by view tag to the
 * Callback that the host implements.
 */
package com.garlavo.android.cntv.fragment.component.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.game.Game;
import com.garlavo.android.cntv.bean.game.Games;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.home.HomeDL;
import com.garlavo.android.cntv.bean.home.HomeItem;
import com.garlavo.android.cntv.bean.home.HomeViews;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.component.HomeProvider;
import com.garlavo.android.cntv.component.HomeViewHolder;
import com.garlavo.android.cntv.fragment.component.CNTVBaseTrackingFragment;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.ReceiverHelper;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.CNTVLoadingLayout;
import com.garlavo.android.cntv.widget.HomeDLViewPager;
import com.garlavo.android.cntv.widget.listview.HeaderRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the provider's result sink, with one onTaskResult overload per data type, and as
 * the swipe refresh listener.
 */
public class HomeFragment extends CNTVBaseTrackingFragment implements HomeProvider.Callback , SwipeRefreshLayout.OnRefreshListener{

    /**
     * Count handed to HomeItemHelper.newItems with the news videos; of the three sections, only
     * this one passes a count.
     */
    private static final int NEWS_VIDEO_SIZE = 4;

    /**
     * Created lazily by the first HomeDL result and nulled in onDestroyView, so a recreated view
     * inflates and attaches a fresh header.
     */
    private HomeDLViewPager mDLViewPager;
    private HomeAdapter mHomeAdapter;
    private HomeProvider mHomeProvider;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CNTVLoadingLayout mLoadingLayout;

    /**
     * Set only when the host context implements Callback. The click handlers below call it without
     * a null check, so the host must implement it.
     */
    private Callback mCallback;
    private HeaderRecyclerView mHeaderRecyclerView;
    /**
     * Non-null exactly while the purchase footer is attached to the list; refreshUI relies on this
     * to avoid adding the footer twice.
     */
    private View mAccountBottomView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        mCallback = null;
        super.onDetach();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected String getPageName() {
        return "HomePage";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One receiver handles both score and account broadcasts, and either one reruns refreshUI,
        // which rechecks the subscription footer and rebinds every row.
        ReceiverHelper.registerScoreChanged(getActivity(), mBroadcastReceiver);
        ReceiverHelper.registerAccountChanged(getActivity(), mBroadcastReceiver);

        // This must run before the provider starts, because its result callbacks use mHomeAdapter,
        // mLoadingLayout and mSwipeRefreshLayout.
        initComponent(view);

        mHomeProvider = new HomeProvider(getContext(), getTaskContext(), this);
        mHomeProvider.execute();
    }

    @Override
    public void onDestroyView() {
        ReceiverHelper.unregister(getActivity(), mBroadcastReceiver);
        // Destroying the provider stops further result callbacks from reaching views that are
        // being torn down.
        mHomeProvider.destroy();
        // Clearing these references makes the next view rebuild both the header pager and the
        // footer instead of reusing detached views.
        mDLViewPager = null;
        mAccountBottomView = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // initComponent installs the refresh listener before mHomeProvider is assigned, so this
        // guard covers a refresh that arrives in that gap.
        if (mHomeProvider != null) {
            mHomeProvider.execute();
        }
    }

    @Override
    public void onTaskResult(HomeDL data, boolean refreshing) {
        // Only the first result inflates and attaches the header. Later results, such as those
        // from a refresh, just replace its data.
        if(mDLViewPager == null){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            mDLViewPager = (HomeDLViewPager) inflater.inflate(R.layout.comp_home_dl, mHeaderRecyclerView, false);
            mDLViewPager.setImageTaskContext(getImageTaskContext());
            mDLViewPager.setCallbackListener(mCallback);
            mHeaderRecyclerView.addHeader(mDLViewPager);
        }
        mDLViewPager.setData(data);
    }

    @Override
    public void onTaskResult(Games data, boolean refreshing) {
        List<HomeItem> list = new ArrayList<>();
        // Each section starts with a header item whose page key drives header clicks in onClick.
        // The boolean differs per section: true for games and news videos, false for channels.
        list.add(HomeItem.HomeItemHelper.newHeader(getString(R.string.TAB_LATEST_GAME), C.CNTVPage.LATEST_GAME, true));
        list.addAll(HomeItem.HomeItemHelper.newItems(data));
        mHomeAdapter.setGames(list);
        refreshUI();
    }

    @Override
    public void onTaskResult(Channels data, boolean refreshing) {
        List<HomeItem> list = new ArrayList<>();
        list.add(HomeItem.HomeItemHelper.newHeader(getString(R.string.TAB_TV_LIVE), C.CNTVPage.CHANNEL, false));
        list.addAll(HomeItem.HomeItemHelper.newItems(data));
        mHomeAdapter.setChannels(list);
        refreshUI();
    }

    @Override
    public void onTaskResult(NewsVideos data, boolean refreshing) {
        List<HomeItem> list = new ArrayList<>();
        list.add(HomeItem.HomeItemHelper.newHeader(getString(R.string.TAB_NEWS_VIDEO), C.CNTVPage.NEWS_VIDEO, true));
        list.addAll(HomeItem.HomeItemHelper.newItems(data, NEWS_VIDEO_SIZE));
        mHomeAdapter.setNewVideos(list);
        refreshUI();
    }

    @Override
    public void onTaskCompleted() {
        // On success the overlay is hidden. On error, onTaskError keeps it visible with a network
        // message instead.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingLayout.hide();
    }

    @Override
    public void onTaskError() {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingLayout.showMessage(getString(R.string.NETWORK_CONNECT_ERROR));
    }

    //===========================================
    // private method
    //===========================================

    private void initComponent(View view){
        mLoadingLayout = (CNTVLoadingLayout) view.findViewById(R.id.loading_view);
        mLoadingLayout.showLoading();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mHeaderRecyclerView = (HeaderRecyclerView) view.findViewById(R.id.list);
        mHeaderRecyclerView.setLayoutManager(getLayoutManager());
        mHeaderRecyclerView.setAdapter(mHomeAdapter = new HomeAdapter());
    }

    private void refreshUI(){
        if(mHomeAdapter != null){
            // The footer is only added or removed when the list has rows. With an empty list, only
            // the notify below runs.
            if(mHomeAdapter.getItemCount() > 0){
                // Subscription status is read on every call, so an account broadcast can switch
                // the footer in either direction.
                boolean hasSubscription = CustomData.getCurrentInstance().hasSubscriptions();
                if(hasSubscription) {
                    if (mAccountBottomView != null) {
                        mHeaderRecyclerView.removeFooter(mAccountBottomView);
                        mAccountBottomView = null;
                    }
                }else if(mAccountBottomView == null){
                    mAccountBottomView = LayoutInflater.from(getActivity()).inflate(R.layout.comp_home_bottom, mHeaderRecyclerView, false);
                    View purchase = mAccountBottomView.findViewById(R.id.account_purchase);
                    purchase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallback.showPage(C.CNTVPage.ACCOUNT_PURCHASE);
                        }
                    });

                    mHeaderRecyclerView.addFooter(mAccountBottomView);
                }

            }

            // This runs even when the list is empty, so any section data just set by setGames,
            // setChannels or setNewVideos gets drawn.
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    public RecyclerView.LayoutManager getLayoutManager(){
        RecyclerView.LayoutManager manager;
        // Phones get a single column. Other devices get a six-column grid, so game rows (two
        // spans) fit three per row and channel rows (three spans) fit two per row.
        if( DeviceUtil.isPhone(getActivity())){
            manager = new LinearLayoutManager(getActivity());
        }else {

            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 6);
            manager = gridLayoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Full width is the default, so pager headers, footers, section header items
                    // and news video rows all span the whole row.
                    int spanSize = 6;

                    int itemCount = mHomeAdapter.getItemCount();

                    // HeaderRecyclerView places its headers before the adapter's items, so every
                    // position here is shifted by the header count.
                    if (position < mHeaderRecyclerView.getHeaderCount()) {
                        // header
                        spanSize = gridLayoutManager.getSpanCount();

                    } else if(position > itemCount && position < itemCount + mHeaderRecyclerView.getFooterCount() ){
                        // bottom.
                        spanSize = gridLayoutManager.getSpanCount();
                    } else{

                        // Example: with only the pager header attached, position 1 maps to adapter
                        // item 0. That is the games section header item, so it takes the full six
                        // spans.
                        int realPosition = position - mHeaderRecyclerView.getHeaderCount();
                        switch (mHomeAdapter.getItemViewType(realPosition)) {
                            case HomeItem.TYPE_GAME:
                            case HomeItem.TYPE_EVENT_GAME:
                                spanSize = 2;
                                break;
                            case HomeItem.TYPE_CHANNEL:
                                spanSize = 3;
                                break;
                            default:
                                break;
                        }
                    }
                    return spanSize;
                }
            });
        }
        return manager;
    }

    //===========================================
    // inner class
    //===========================================

    private class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> implements View.OnClickListener{

        /**
         * Holds the section lists passed in by the setters below. Item count and position lookup
         * are both delegated to it.
         */
        private HomeViews mHomeViews;
        private LayoutInflater mLayoutInflater;

        public HomeAdapter(){
            mHomeViews = new HomeViews();
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        public void setGames(List<HomeItem> games){
            mHomeViews.setGames(games);
        }

        public void setChannels(List<HomeItem> channels){
            mHomeViews.setChannels(channels);
        }

        public void setNewVideos(List<HomeItem> newVideos){
            mHomeViews.setNewsVideos(newVideos);
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HomeViewHolder holder;
            // TODO: viewType == 0 是一个脏数据
            if(viewType == HomeItem.TYPE_HEADER) {
                holder = new HomeViewHolder.HeaderHolder(getImageTaskContext(), mLayoutInflater.inflate(R.layout.comp_home_list_header, parent, false), this);

            }else if(viewType == HomeItem.TYPE_GAME){
                holder = new HomeViewHolder.GameHolder(getImageTaskContext(), mLayoutInflater.inflate(R.layout.comp_home_list_item_game, parent, false), this);

            }else if(viewType == HomeItem.TYPE_EVENT_GAME){
                holder = new HomeViewHolder.EventHolder(getImageTaskContext(), mLayoutInflater.inflate(R.layout.comp_home_list_item_event_game, parent, false), this);

            }else if(viewType == HomeItem.TYPE_CHANNEL){
                holder = new HomeViewHolder.ChannelHolder(getImageTaskContext(), mLayoutInflater.inflate(R.layout.comp_home_list_item_channel, parent, false), this);

            }else if(viewType == HomeItem.TYPE_NEW_VIDEO){
                holder = new HomeViewHolder.NewVideosHolder(getImageTaskContext(), mLayoutInflater.inflate(R.layout.comp_home_list_item_new_video, parent, false), this);

            }else{
                throw new IllegalArgumentException("can not match viewType:" + viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(HomeViewHolder holder, int position) {
            // The score display setting is read at every bind. The notify in refreshUI after a
            // score broadcast therefore rebinds rows using the current setting.
            holder.reset(getItem(position), SettingsUtil.isDisplayScores(getActivity()));
        }

        @Override
        public int getItemCount() {
            return mHomeViews != null ? mHomeViews.getSize() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions at or beyond the item count, such as footer rows reached from the span
            // lookup, report TYPE_INVALID and so fall to the full-row span.
            HomeItem item = position < getItemCount() ? getItem(position) : null;
            return item != null ? item.getType() : HomeItem.TYPE_INVALID;
        }

        public HomeItem getItem(int position){
            // A null HomeViews yields null, and getItemViewType maps that to TYPE_INVALID.
            return mHomeViews != null ? mHomeViews.getItem(position) : null;
        }

        @Override
        public void onClick(View v) {
            // The clicked view's tag decides the action. A game opens details, a news video starts
            // playback, a channel opens the channel tab with its external id as the action, and a
            // header opens its section's page. Other tags are ignored.
            Object tag = v.getTag();
            if(tag != null){

                if(tag instanceof Game){
                    mCallback.showDetails((Game) tag);

                }else if(tag instanceof NewsVideos.NewsVideo){
                    mCallback.watchVideos((NewsVideos.NewsVideo) tag);

                }else if(tag instanceof Channels.Channel){
                    mCallback.linkToTab(C.CNTVPage.CHANNEL, ((Channels.Channel)tag).getExtId());

                }else if(tag instanceof HomeItem.HeaderObject){
                    HomeItem.HeaderObject headerObject = (HomeItem.HeaderObject) tag;
                    String page = headerObject.page;
                    // The latest games header opens the schedules tab rather than a page of its
                    // own.
                    if(C.CNTVPage.LATEST_GAME.equals(page)){
                        mCallback.linkToTab(C.CNTVPage.SCHEDULES);

                    }else {
                        mCallback.linkToTab(page);
                    }

                }
            }
        }
    }

    /**
     * Created as a field initializer, so it exists before onViewCreated registers it and is the
     * same instance onDestroyView unregisters.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    //===========================================
    // inner class
    //===========================================
    public interface Callback extends HomeDLViewPager.Callback {

        /**
         * This takes IDetails, and onClick passes a Game here.
         */
        void showDetails(IDetails value);

        void watchVideos(NewsVideos.NewsVideo value);

        /**
         * Channel clicks pass one action, the channel's external id, while header clicks pass
         * none.
         */
        void linkToTab(String page, String... action);

        /**
         * The purchase button in the account footer opens the purchase page through this method.
         */
        void showPage(String page);

    }
}
