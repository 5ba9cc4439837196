/*
 * Extends the common video controller with extra player UI: a seek bar that draws edit marks with
 * popups, an error text, a loading view, a close button and a popup list for choosing a decoder.
 * onFinishInflate finds these views, connects the seek bar to the marks adapter, and loads the
 * saved decoder choice from SharedPreferences into a static field that every instance shares.
 * onRefreshComponents keeps the adapter's duration and enabled state up to date. A finished
 * seek-bar drag seeks the video in proportion to the bar. Picking a decoder in the popup saves it,
 * updates the label and notifies the provider-changed listener.
 */
package com.garlavo.android.cntv.widget.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.anim.HisenseLoadingView;
import com.garlavo.android.cntv.bean.Edls;
import com.garlavo.android.cntv.util.EdlHelper;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.widget.MarkableSeekBar;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.impl.CommonVideoController;

import java.util.ArrayList;
import java.util.List;

public class HisenseVideoController extends CommonVideoController implements SeekBar.OnSeekBarChangeListener {

    /**
     * Decoder value used when nothing has been saved yet; it matches the decoder of the switch
     * item titled as the default player.
     */
    private static int DECODER_DEFAULT = 2;
    /**
     * Seek bar range; each step is 1/2000 of the duration, so the bar's resolution does not depend
     * on how long the video is.
     */
    private static final int SEEK_BAR_MAX = 2000;
    public static final int DECODER_NONE = -1;
    private TextView mErrorTextView;
    private SparseIntArray mIcons;
    private SparseArray<Drawable> mDrawables;
    private HisenseVideoMarksAdapter mVideoMarksAdapter;
    private HisenseSeekBar mSeekBar;
    private View mClosed;
    private ImageTaskContext mImageTaskContext;
    private LayoutInflater mLayoutInflater;
    private OnVideoClosedListener mOnClosedListener;
    private OnVideoProviderchanged mOnVideoProviderchanged;
    private View mDefaultLogo;
    private HisenseLoadingView mLoadingView;
    private PlayerCallback mPlayerCallback;
    private TextView mSwitchPlayer;
    private SwitchPlayerPopupWindowHolder mSPlayerPopupWindowHolder;
    /**
     * Static, so every controller instance shares it; onFinishInflate reloads it from preferences
     * and a decoder pick in the popup overwrites it.
     */
    private static int mUserSelectedProvider = DECODER_DEFAULT;
    private List<SwitchItem> mSwitchItems;
    /**
     * The close button's visibility outside fullscreen, applied by setFullScreen(false).
     */
    private int mClosedBtnVisibility = View.VISIBLE;

    /**
     * Builds the four popup rows in display order, each taking its position from the list size (0
     * to 3). The title and cancel rows get DECODER_NONE, so only the two middle rows count as
     * players.
     */
    public HisenseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
        mVideoMarksAdapter = new HisenseVideoMarksAdapter();
        mSwitchItems  = new ArrayList<SwitchItem>();
        mSwitchItems.add(new SwitchItem(mSwitchItems.size(), R.string.VIDEO_SWITCH_PLAYER));
        mSwitchItems.add(new SwitchItem(mSwitchItems.size(), R.string.VIDEO_DEFAULT_PLAYER, 2));
        mSwitchItems.add(new SwitchItem(mSwitchItems.size(), R.string.VIDEO_SOFTWARE_PLAYER, 3));
        mSwitchItems.add(new SwitchItem(mSwitchItems.size(), R.string.VIDEO_SWITCH_CANCLE));
    }

    @Override
    protected void onRefreshComponents() {
        // A live stream gets duration -1, which makes the adapter's getPosition return -1 for
        // every mark.
        super.onRefreshComponents();
        //update the durarion of video marks adapter.
        mVideoMarksAdapter.mDuration = isLive() ? -1 : getDuration();
        //update the enabled state of video marks adapter,
        //that will be enabled only while playing a non-live video in fullscreen.
        boolean b = isInPlaybackState() && !isLive() && isFullScreen();
        // The seek bar is redrawn only when the enabled flag actually flips; if there is no seek
        // bar, the flag is left unchanged.
        if (mVideoMarksAdapter.mIsEnable != b && mSeekBar != null) {
            mVideoMarksAdapter.mIsEnable = b;
            mSeekBar.notifyDataSetChanged();
        }
    }

    @Override
    protected void onControllerStateChanged(int stateRefreshUi) {
        // For state codes 2, 8 and 1 the loading view refreshes itself, and the callback hears of
        // loading each time one of these codes arrives.
        super.onControllerStateChanged(stateRefreshUi);
        //for loading view
        if (stateRefreshUi == 2
                || stateRefreshUi == 8
                || stateRefreshUi == 1) {
            mLoadingView.updateLoadingView();
            //callback
            if(mPlayerCallback != null) {
                mPlayerCallback.onVideoLoading();
            }
        }
    }

    /**
     * Looks up and sets up this class's views before calling super, which comes last. The
     * switch-player label is used without a null check, so the layout must contain it, and also
     * the logo view.
     */
    @Override
    protected void onFinishInflate() {
        //for closed.
        mClosed = findViewById(R.id.closedBtn);
        //for seek bar
        mSeekBar = ((HisenseSeekBar) findViewById(R.id.hisense_markable_seek_bar));
        //for error message text
        mErrorTextView = (TextView) findViewById(R.id.m_message_text);
        if (mErrorTextView != null) {
            mErrorTextView.setVisibility(View.GONE);
        }
        //for closed caption.
        View v = findViewById(R.id.m_closed_caption_collapsed);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        if (mSeekBar != null) {
            // Attaching the adapter lets the bar ask it for mark count, icons, positions and popup
            // content; this controller also listens for the end of drags.
            mSeekBar.setAdapter(mVideoMarksAdapter);
            mSeekBar.setOnSeekBarChangeListener(this);
            mSeekBar.setMax(SEEK_BAR_MAX);
            mSeekBar.resetThumbOffset();
        }
        //for switch player
        mSwitchPlayer = (TextView) findViewById(R.id.switch_player);
        
        //set switcher player text.
        SharedPreferences prefs = getContext().getSharedPreferences("user_selected_provider", Context.MODE_PRIVATE);
        // The preference key comes from Extras.key, and the onClick handler below saves with the
        // same key, so a choice made there is read back here.
        mUserSelectedProvider = prefs.getInt(Extras.key(K.PLAYER.USER_SELECTED_PROVIDER), DECODER_DEFAULT);
        
        //for default logo.
        mDefaultLogo = findViewById(R.id.overlay_logo);
        mDefaultLogo.setVisibility(View.GONE);
        //for loading view
        mLoadingView = (HisenseLoadingView) findViewById(R.id.waiting_view);

        // getPlayerString gives the label for the saved decoder, for example decoder 3 maps to the
        // software-player string.
        mSwitchPlayer.setText(getPlayerString(mUserSelectedProvider));

        if(mClosed != null)
	        mClosed.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mOnClosedListener != null) mOnClosedListener.onVideoClosed();
				}
	        	
	        });
        
        //the switch player popup is only offered from API 14 on.
        if ((mSwitchPlayer != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            mSwitchPlayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup holder is created on the first click, with the list position of
                    // the saved decoder. Later clicks reuse it and only rebind the rows so the
                    // checked row follows the current choice.
                    if (mSPlayerPopupWindowHolder == null) {
                        mSPlayerPopupWindowHolder = new SwitchPlayerPopupWindowHolder(getSwitchItemPosition(mUserSelectedProvider));
                    }
                    mSPlayerPopupWindowHolder.getAdapter().notifyDataSetChanged();
                    mSPlayerPopupWindowHolder.togglePopupWindow(v);
                }
            });
        }
        
        super.onFinishInflate();
    }

    /**
     * Maps a decoder value to its row index, for example 3 gives 2. An unknown decoder gives 0,
     * the title row.
     */
    private int getSwitchItemPosition(int userSelectedProvider) {
        for (SwitchItem item : mSwitchItems) {
            if (userSelectedProvider == item.decoder) {
                return item.position;
            }
        }
        return 0;
    }

    /**
     * Maps a decoder value to its label string id by scanning the switch items; an unknown decoder
     * gives 0.
     */
    private int getPlayerString(int userSelectedProvider) {
        for (SwitchItem item : mSwitchItems) {
            if (userSelectedProvider == item.decoder) {
                return item.title;
            }
        }
        return 0;
    }
    
    @Override
    public void showMessage(CharSequence messageText) {
    	if (mErrorTextView != null) {
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(messageText);
        }
    }

    /**
     * Icon table used by getMarkResource through EdlHelper to pick a drawable id for each mark
     * type.
     */
    public void setIcons(SparseIntArray icons) {
        mIcons = icons;
    }

    public void setLoadingViewSize(int width, int height) {
        if (mLoadingView != null) {
            mLoadingView.resetViewSize(width, height);
        }
    }

    /**
     * Destroys the image context; the next loadImage call creates a fresh one.
     */
    public void destroyImageDownloadManager() {
        if (mImageTaskContext != null) {
            mImageTaskContext.destroy();
            mImageTaskContext = null;
        }
    }

    @Override
    protected void onError(final CharSequence errorMessage) {
        super.onError(errorMessage);
        // Shows the overlay logo when an error occurs; onFinishInflate hides it at start.
        mDefaultLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Returns without doing anything for a null view or an empty URL. Otherwise it creates the
     * shared image context on first use, attaches an optional stub image and hands the task to the
     * persistent fetcher.
     */
    public void loadImage(final String url, final View view, final Integer defaultImage) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (mImageTaskContext == null) {
            mImageTaskContext = new ImageTaskContext(true).resume();
        }
        final ImageTask imageTask = ImageTask.obtain(mImageTaskContext, url, view);
        if (defaultImage != null) {
            imageTask.stubImage = defaultImage;
        }

        ImageFetcher.getPersistentFetcher().execute(imageTask);
    }

    public void setClosedVideoListener(OnVideoClosedListener l){
    	mOnClosedListener = l;
    }
    
    public void setOnVideoProviderChanged(OnVideoProviderchanged onVideoProviderchanged){
        mOnVideoProviderchanged = onVideoProviderchanged;
    }
    
    @Override
    public void showControlBar() {
        super.showControlBar();
        // The switch-player label appears with the control bar only on API 14+, the same versions
        // that get its click listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            mSwitchPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideControlBar() {
        // Hiding the control bar also dismisses the decoder popup, so the popup never stays on
        // screen without its anchor.
        mSwitchPlayer.setVisibility(View.GONE);
        if (mSPlayerPopupWindowHolder != null) {
            mSPlayerPopupWindowHolder.getmPopupWindow().dismiss();
        }
        super.hideControlBar();
    }

    public int getUserSelectedProvider() {
        return mUserSelectedProvider;
    }

    /**
     * In fullscreen the close button is always hidden. Leaving fullscreen restores the visibility
     * stored by setClosedButtonVisibility.
     */
    @Override
    public void setFullScreen(final boolean value) {
        super.setFullScreen(value);
        if (mClosed != null) {
            if(value){
                mClosed.setVisibility(View.GONE);
            }else{
                mClosed.setVisibility(mClosedBtnVisibility);
            }
        }
    }

    public int getMarkResource(final int type) {
        return EdlHelper.getIcon(mIcons, type);
    }

    /**
     * Builds or reuses the popup for one mark. It sets the popup's side, shifts it by 56 and -3
     * density-scaled units, fills in the players' images and the description, and applies a
     * background that matches the side.
     */
    protected View getMarkPopupContent(final View current,
                                       final Edls.IMark mark,
                                       final MarkableSeekBar.PopupLocation location){
    	final int iDynamicBackgroundId;
        // The side has to be settled first because the background drawable depends on it; LEFT
        // gets the left-pointing background and any other gravity gets the right one.
        location.adjustHorizontally();
        if (location.getHorizontalGravity() == Gravity.LEFT) {
            iDynamicBackgroundId = R.drawable.comp_video_time_mark_popup_background_left;
        } else {
            iDynamicBackgroundId = R.drawable.comp_video_time_mark_popup_background_right;
        }
        float density = getResources().getDisplayMetrics().density;
        // Offsets scale with density; at density 2.0 they become 112 and -6 pixels.
        location.applyOffset(56 * density,  -3.0f * density);

        View ret = current;
        // The first call inflates the layout and stores a PopupHolder in its tag; later calls get
        // the recycled view and read the holder back.
        if (ret == null) {
            ret = mLayoutInflater.inflate(R.layout.comp_video_time_mark_popup, this, false);
            final PopupHolder holder = new PopupHolder(ret);
            ret.setTag(holder);
        }
        final PopupHolder holder = (PopupHolder) ret.getTag();
        // The container is cleared on every bind because a reused view still holds the image views
        // of the mark shown before.
        holder.playersContainer.removeAllViews();
        
        final Edls.IMark.IPlayer[] players = mark.getPlayers();
        if (players != null && players.length > 0) {
            holder.playersContainer.setVisibility(View.VISIBLE);
            for (final Edls.IMark.IPlayer player : mark.getPlayers()) {
                final ImageView imageView = (ImageView) mLayoutInflater.inflate(R.layout.item_video_time_mark_popup_player, holder.playersContainer, false);
                // Each player's image URL comes from ConfigManager's "playerImageUrl" value, with
                // the player's image path passed under the name "path"; the drawable is the stub
                // while the image loads.
                loadImage(ConfigManager.getValue("playerImageUrl", null, new String[][]{{"path", player.getImagePath()}}),
                        	imageView, 
                        	R.drawable.comp_video_time_mark_player_default_image);
                holder.playersContainer.addView(imageView);
            }
        } else {
            holder.playersContainer.setVisibility(View.GONE);
        }
        holder.description.setText(mark.getDescription());
        ret.setBackgroundResource(iDynamicBackgroundId);
        return ret;
    }

    /**
     * Only stores the value; it takes effect the next time setFullScreen(false) runs.
     */
    public void setClosedButtonVisibility(final int iVisibility) {
        mClosedBtnVisibility = iVisibility;
    }

    /**
     * Applies the visibility at once, unlike setClosedButtonVisibility, and a later setFullScreen
     * call can override it.
     */
    public void setClosedVideoButtonVisibility(final int iVisibility){
    	if(mClosed != null) mClosed.setVisibility(iVisibility);
    }
    
    @Override
    public void onCompletion() {
        super.onCompletion();
        if (mPlayerCallback != null) {
            mPlayerCallback.onVideoCompletion();
        }
    }

    public void setPlayerCallback(final PlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    /**
     * Replaces the marks and redraws the seek bar if there is one; null leaves the adapter with
     * zero marks.
     */
    public void setMarks(final Edls.Edl[] edls) {
        mVideoMarksAdapter.mMarks = edls;
        if (mSeekBar != null) {
            mSeekBar.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the drag ends, in proportion to the bar. Example: progress 500 of 2000 on a
     * 120000 duration seeks to 30000. The double arithmetic keeps duration times progress from
     * overflowing int.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mVideoView != null) {
            double totalTime = mVideoView.getDuration();
            int cuPosition = (int) (totalTime * seekBar.getProgress() / seekBar.getMax());
            mVideoView.seekTo(cuPosition);
        }
    }
    
    /**
     * Caches the popup's description and players container views so a recycled popup does not look
     * them up again.
     */
    private class PopupHolder {
        public final TextView description;
        public final ViewGroup playersContainer;

        public PopupHolder(final View view) {
            this.description = (TextView) view.findViewById(R.id.description);
            this.playersContainer = (ViewGroup) view.findViewById(R.id.players_container);
        }
    }

    /**
     * Supplies the seek bar's marks: their icons by type, their pixel positions from mark time
     * over duration, a density-scaled offset and popup content. The controller sets its fields
     * directly.
     */
    private class HisenseVideoMarksAdapter implements MarkableSeekBar.IMarksAdapter {

        /**
         * Offset in density-independent units, turned into pixels on first use.
         */
        private static final int OFFSET = 15;

        private Edls.IMark[] mMarks;

        private int mDuration;

        private int mOffset;

        private boolean mIsEnable;

        @Override
        public boolean isEnabled() {
            return mIsEnable;
        }

        @Override
        public int getCount() {
            // With no marks set the count is zero, so the bar never calls the position-based
            // methods.
            return mMarks != null ? mMarks.length : 0;
        }

        /**
         * Drawables are cached per mark type in the controller's mDrawables, which is created on
         * first use. A type with no resource id (0 or less) returns null and is looked up again
         * the next time.
         */
        @Override
        public Drawable getMark(int position) {
            final int type = mMarks[position].getType();
            Drawable ret = null;
            if (mDrawables == null) {
                mDrawables = new SparseArray<Drawable>();
            } else {
                ret = mDrawables.get(type);
            }
            if (ret == null) {
                final int resId = getMarkResource(type);
                if (resId > 0) {
                    ret = getResources().getDrawable(resId);
                    mDrawables.put(type, ret);
                }
            }
            return ret;
        }

        @Override
        public int getPosition(int position, int availableWidth) {
            int ret = -1;
            if (mDuration > 0) {
                final float time = mMarks[position].getTime();
                if (time >= 0) {
                    ret = (int) (time / mDuration * availableWidth);
                }
            }
            return ret;
        }

        @Override
        public int getOffset(int availableWidth) {
            // Computed once and cached; at density 1.5 this gives 22 px. The width argument is not
            // used.
            if (mOffset <= 0) {
                mOffset = (int) (OFFSET * getResources().getDisplayMetrics().density);
            }
            return mOffset;
        }

        @Override
        public View getPopupContent(View current, int position, MarkableSeekBar.PopupLocation location) {
            return getMarkPopupContent(current, mMarks[position], location);
        }
    }

    public interface OnVideoClosedListener{
    	public void onVideoClosed();
    }
    
    public interface OnVideoProviderchanged{
        public void onVideoProviderChanged(int decoder);
    }

    public interface PlayerCallback {
        public void onVideoCompletion();
        public void onVideoLoading();
    }

    /**
     * Owns the decoder popup window and its list adapter; it is created once and toggled from the
     * switch-player label.
     */
    public class SwitchPlayerPopupWindowHolder {
        private PopupWindow mPopupWindow;
        private PopupWindowsAdapter mAdapter;
        private int mBackgroundResource;

        public SwitchPlayerPopupWindowHolder(final int currentMediaPorvider) {
            initPopupWindwos(currentMediaPorvider);
        }

        public void togglePopupWindow(final View parent) {
        	
            // Clicking the label a second time closes an open popup. Otherwise the popup opens
            // just below the label, shifted left from it by a dimension resource, using window
            // coordinates.
            if(mPopupWindow.isShowing()){
            	dismissPopupWindow();
            }else{
            	int[] loc = new int[2];
            	parent.getLocationInWindow(loc);
            	mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 
            			(int)(loc[0] - getResources().getDimension(R.dimen.comp_video_switch_player_popup_offy)), 
            			loc[1] + parent.getHeight());
            }
        }

        public boolean isShowing() {
            return mPopupWindow.isShowing();
        }

        /**
         * Builds a focusable popup of fixed size whose content is a ListView backed by the
         * adapter. The position argument tells the adapter which row is checked at the start.
         */
        private void initPopupWindwos(final int currentMediaPorvider) {
            Resources res = getResources();
            // PopupWindow
            mPopupWindow = new PopupWindow(getContext());
            // content layout
            final ListView listView = new ListView(getContext());
            mAdapter = new PopupWindowsAdapter(currentMediaPorvider);
            listView.setAdapter(mAdapter);
            // A cache color hint of zero stops the list from drawing a solid background while it
            // scrolls over the popup's drawable.
            listView.setCacheColorHint(0);
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            // Layout side parameters
            mPopupWindow.setWidth(res.getDimensionPixelSize(R.dimen.switch_player_popup_window_width));
            mPopupWindow.setHeight(res.getDimensionPixelSize(R.dimen.switch_player_popup_window_height));
            mPopupWindow.setFocusable(true);
            mBackgroundResource = R.drawable.comp_video_switch_player_popup_bg_m;
            mPopupWindow.setBackgroundDrawable(res.getDrawable(mBackgroundResource));

            mPopupWindow.setContentView(listView);

        }

        public void dismissPopupWindow() {
            mPopupWindow.dismiss();
        }

        public PopupWindowsAdapter getAdapter() {
            return mAdapter;
        }

        public PopupWindow getmPopupWindow() {
            return mPopupWindow;
        }

        /**
         * Shows every switch item and acts on clicks itself: player rows change the decoder, the
         * cancel row only closes the popup, and the title row does nothing.
         */
        private class PopupWindowsAdapter extends BaseAdapter implements View.OnClickListener {
            private final String[] iMediaProvidernames;
            private LayoutInflater iInflater;
            private int iCurrentSwitchItemPosition;

            /**
             * Row labels are read from resources once here, in switch-item order, so getItem(i)
             * matches mSwitchItems.get(i).
             */
            public PopupWindowsAdapter(int currentSwitchItemPosition) {
                iMediaProvidernames = new String[mSwitchItems.size()];
                for (int i = 0; i < mSwitchItems.size(); i++) {
                    iMediaProvidernames[i] = getResources().getString(mSwitchItems.get(i).title);
                }
                iInflater = LayoutInflater.from(getContext());
                iCurrentSwitchItemPosition = currentSwitchItemPosition;
            }
            
            @Override
            public int getCount() {
                return iMediaProvidernames == null ? 0 : iMediaProvidernames.length;
            }

            @Override
            public Object getItem(int position) {
                return iMediaProvidernames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AdapterHolder holder = null;
                SwitchItem switchItem = null;
                if (convertView == null) {
                    holder = new AdapterHolder();
                    convertView = iInflater.inflate(R.layout.comp_video_popup_window_switch_player, parent, false);
                    holder.mediaProviderName = (TextView) convertView.findViewById(R.id.switch_popup_window_name);
                    holder.box = (RadioButton) convertView.findViewById(R.id.switch_popup_window_checked);
                    holder.titleSeperator = convertView.findViewById(R.id.switch_popup_window_seperator_sel);
                    holder.defaultTextSize = holder.mediaProviderName.getTextSize();
                    holder.defaultGravity = holder.mediaProviderName.getGravity();
                    holder.switchItem = mSwitchItems.get(position);
                    convertView.setTag(holder);
                } else {
                    holder = (AdapterHolder) convertView.getTag();
                }
                Resources res = getResources();
                holder.mediaProviderName.setTextColor(res.getColorStateList(R.drawable.comp_video_popup_window_color_state));

                holder.box.setChecked(false);
                holder.titleSeperator.setVisibility(View.GONE);
                holder.box.setVisibility(View.VISIBLE);
                // The reset uses pixel units because the default size was read in pixels; the 20
                // and 14 below use the default scaled units.
                holder.mediaProviderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
                holder.mediaProviderName.setGravity(holder.defaultGravity);

                holder.mediaProviderName.setText(iMediaProvidernames[position]);

                switchItem = mSwitchItems.get(position);
                // a recycled view may have been bound to another position
                holder.switchItem = switchItem;
                if (switchItem.isSwitchTitle()) {
                    holder.box.setVisibility(View.GONE);
                    holder.mediaProviderName.setTextSize(20);
                    holder.titleSeperator.setVisibility(View.VISIBLE);
                }
                if (switchItem.isCancel()) {
                    holder.box.setVisibility(View.GONE);
                    holder.mediaProviderName.setGravity(Gravity.CENTER);
                    holder.mediaProviderName.setTextSize(14);
                }

                // The row at the current position gets the focus text color and a checked radio
                // button.
                if (iCurrentSwitchItemPosition == holder.switchItem.position) {
                    holder.mediaProviderName.setTextColor(res.getColorStateList(R.color.comp_video_switch_provider_text_foucs));

                    holder.box.setChecked(true);
                }
                convertView.setOnClickListener(this);
                return convertView;
            }
            
            @Override
            public void onClick(View v) {
                // Every row carries its holder in its tag, so the clicked item is read from the
                // view itself.
                final AdapterHolder holder = (AdapterHolder) v.getTag();
                //dismiss unless the title was clicked
                if (!holder.switchItem.isSwitchTitle() && (mSPlayerPopupWindowHolder != null)) {
                     mSPlayerPopupWindowHolder.dismissPopupWindow();
                }
                // for player
                if (holder.switchItem.isPlayer()) {
                    if (iCurrentSwitchItemPosition != holder.switchItem.position) {
                        iCurrentSwitchItemPosition = holder.switchItem.position;
                        changeMediaProvider(holder.switchItem.decoder);
                        
                    }
                    mSwitchPlayer.setText(holder.switchItem.title);
                    mUserSelectedProvider = holder.switchItem.decoder;
                    SharedPreferences prefs = getContext().getSharedPreferences("user_selected_provider", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the choice is saved before onFinishInflate
                    // next reads it.
                    prefs.edit().putInt(Extras.key(K.PLAYER.USER_SELECTED_PROVIDER), holder.switchItem.decoder).commit();
                }
            }

            private void changeMediaProvider(int currentMediaProvider) {
                if(mOnVideoProviderchanged != null){
                    mOnVideoProviderchanged.onVideoProviderChanged(currentMediaProvider);
                }
            }

            /**
             * Caches a row's views together with its default text size and gravity, which every
             * rebind restores.
             */
            private class AdapterHolder {
                public TextView mediaProviderName;
                public RadioButton box;
                public View titleSeperator;
                public SwitchItem switchItem;
                public float defaultTextSize;
                public int defaultGravity;
            }
        }

    }

    /**
     * One popup row: a list position, a title string id and a decoder value. The title and cancel
     * rows are told apart by their string ids, and player rows by having a decoder other than
     * DECODER_NONE.
     */
    private static class SwitchItem {
        public int decoder;
        public int title;
        public int position;

        public SwitchItem(int position, int title) {
            this(position, title, DECODER_NONE);
        }

        public SwitchItem(int position, int title, int decoder) {
            this.position = position;
            this.title = title;
            this.decoder = decoder;
        }

        public boolean isSwitchTitle() {
            return title == R.string.VIDEO_SWITCH_PLAYER;
        }

        public boolean isCancel() {
            return title == R.string.VIDEO_SWITCH_CANCLE;
        }

        public boolean isPlayer() {
            return decoder != DECODER_NONE;
        }
    }
}
