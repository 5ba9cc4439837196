/*
 * Shows the live-TV programme guide as a scrolling grid: it inflates a layout holding an
 * NLScheduleView, gives it channels as rows and EPG entries as cells through ScheduleAdapter, and
 * paints the half-hour time header, channel logos, row highlight and programme text through
 * ScheduleDrawer. onViewCreated must run first, because it sets mConfig, mTimeWidth and
 * mTimeIndex, which both inner classes read. Changes reported by the base class (time, channels,
 * schedule, alerts) and finished logo downloads all end in refreshSchedule, which asks the view to
 * redraw. The selected channel is kept in the inherited mSelectedChannelId, which indicator clicks
 * set and the row and cell painting read.
 */
package com.garlavo.android.cntv.fragment.component.tvlive;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.application.config.TVLiveConfiguration;
import com.garlavo.android.cntv.bean.tvlive.Channels;
import com.garlavo.android.cntv.bean.tvlive.Schedule;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ChannelManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.ScheduleManager;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.TypefaceManager;
import com.garlavo.android.cntv.widget.NLScheduleView;
import com.garlavo.android.cntv.widget.ScheduleView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public class TVLiveEPGFragment_Tablet extends TVLiveEPGFragment_Base {

    private static final TypefaceManager mTypefaceManager = TypefaceManager.getInstance();

    private static final String STYLE_LIGHT = "HelveticaNeueLTStd_Lt";
    private static final String STYLE_NORMAL = "HelveticaNeueLTStd_Roman";

    /**
     * Shared buffer for header labels in HH:MM form; drawHeader overwrites the hour digits and the
     * minute tens digit for each slot before drawing it, so the content only holds for the slot
     * being drawn.
     */
    private static final char[] TIME = new char[] {'0', '0', ':', '0', '0'};

    private TVLiveConfiguration mConfig;
    private NLScheduleView mSchedule;
    /**
     * mTimeIndex is the number of the half-hour slot, counted from the start of the current day,
     * that holds the current time; mTimeWidth is the pixel width of one slot.
     */
    private int mTimeIndex, mTimeWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_live_epg_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getImageTaskContext().create();
        mConfig = TVLiveConfiguration.getInstance();

        // The time bar spans one day of 48 half-hour slots, so each slot gets 1/48 of its width,
        // e.g. a 4800-pixel bar gives 100-pixel slots; integer division drops any remainder.
        mTimeWidth = mConfig.dimen.schedule_time_bar_width / 48;

        mSchedule = (NLScheduleView) view.findViewById(R.id.schedule_epg_view);
        mSchedule.setOnScrollChangedListener(mScrollChanged);

        // detect scroll position first.
        Bundle bundle = getArguments();
        // Saved scroll offset: a missing key yields 0 and keeps the view at the left edge, while a
        // negative value makes the view jump to the current time below.
        int scrollToX = bundle.getInt(Extras.key(K.SCHEDULE.POSITION));

        // detect current time position.
        updateTime();

        initComponent();

        // scroll to position
        if (mTimeIndex >= 0) {
            // A negative saved offset falls back to the current slot, so with mTimeIndex 19 and
            // 100-pixel slots the view scrolls to x = 1900; a negative mTimeIndex (now before the
            // day's start) skips scrolling entirely.
            mSchedule.scrollTo(scrollToX < 0 ? mTimeIndex * mTimeWidth : scrollToX, 0);
        }
    }

    /**
     * Must run after mConfig is set, since the ScheduleDrawer constructor and the divider and
     * indicator sizes read it immediately.
     */
    private void initComponent() {
        mSchedule.setOnCellClickListener(mOnCellClickListener);
        mSchedule.setOnIndicatorClickListener(mOnIndicatorClickListener);

        mSchedule.setAdapter(new ScheduleAdapter());
        mSchedule.setDrawer(new ScheduleDrawer());

        mSchedule.setHeaderHeight(mConfig.dimen.schedule_header_height);
        mSchedule.setIndicatorWidth(mConfig.dimen.schedule_indicator_width);
        mSchedule.setDividerWidth(mConfig.dimen.schedule_divider_width);
        mSchedule.setDividerHeight(mConfig.dimen.schedule_divider_height);
        mSchedule.setDividerColor(mConfig.color.schedule_divider);
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference turns refreshSchedule into a no-op, so base-class notifications
        // or logo downloads that finish after the view is gone do nothing.
        mSchedule = null;
        super.onDestroyView();
    }

    @Override
    protected void onTimeChanged() {
        // The current slot is recomputed before the redraw so the header highlight follows the
        // clock.
        updateTime();
        // need to update cells time position.
        refreshSchedule();
    }

    @Override
    protected void onChannelsChanged() {
        refreshSchedule();
    }

    @Override
    protected void onScheduleChanged() {
        refreshSchedule();
    }

    @Override
    protected void onAlertChanged() {
        refreshSchedule();
    }

    private void refreshSchedule() {
        if (mSchedule != null) {
            mSchedule.notifyDataSetChanged();
        }
    }

    private void updateTime() {
        long time = getCurrentTime();
        int index = ScheduleManager.getInstance().getCurrentDay();
        long startTime = ScheduleManager.getInstance().convertTime(index);
        // Counts whole half-hours (1,800,000 ms) since the start of the current day; the long
        // division truncates before Math.floor sees it. Example: 9:45 after the day start is
        // 35,100,000 ms, giving slot 19 (09:30).
        mTimeIndex = (int) Math.floor((time - startTime) / (30 * 60 * 1000));
    }

    private static Paint newPaint() {
        return new Paint();
    }

    private static Paint newTextPaint() {
        return newTextPaint(STYLE_NORMAL);
    }

    private static Paint newTextPaint(String style) {
        // Anti-aliased paint; if the manager has no typeface for the style, the default typeface
        // stays.
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface typeface = mTypefaceManager.getTypeface(style);
        if (typeface != null) {
            pt.setTypeface(typeface);
        }

        return pt;
    }

    private static int getBaseline(int baseline, int height, Paint pt) // setup baseline
    {
        Paint.FontMetrics fontMetrics = pt.getFontMetrics();
        // Centres text vertically in a band of the given height: FontMetrics.top is negative and
        // bottom positive, so with height 40, top -30 and bottom 8 the result is baseline +
        // round((40 - 8 + 30) / 2) = baseline + 31.
        return baseline + Math.round((height - fontMetrics.bottom - fontMetrics.top) / 2);
    }

    private static Rect getBounds_RB(int width, int height, int right, int bottom) {
        // Builds a rectangle measured back from an origin at the bottom-right corner, so all its
        // coordinates are negative; drawIcon later shifts it by the cell size. Example: 20x20 with
        // margins 5 and 5 gives left -25, top -25, right -5, bottom -5.
        Rect rect = new Rect();
        rect.right = -right;
        rect.bottom = -bottom;
        rect.left = rect.right - width;
        rect.top = rect.bottom - height;
        return rect;
    }

    @SuppressLint("UseSparseArrays")
    private Map<Integer, ChannelLogoDrawer> channelsLogo = new HashMap<Integer, ChannelLogoDrawer>();

    /**
     * Holds one channel's scaled logo and the latest drawing context for it. drawIndicator calls
     * init and then refreshLogo on every draw; until onFetchingCompleted stores a scaled bitmap,
     * refreshLogo returns false and drawIndicator starts a download with this object as the
     * callback.
     */
    class ChannelLogoDrawer implements ImageFetchingCallback {

        private Bitmap scaledBitmap = null;

        private Canvas canvas;
        private Paint mLogoPT;
        private int width;
        private int marginX;
        private int marginY;

        @Override
        public void onFetchingStarted(ImageTask task) {

        }

        @Override
        public void onFetchingFailed(ImageTask task, int errorCode) {

        }

        @Override
        public void onFetchingCanceled(ImageTask task) {

        }

        @Override
        public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
            // A null bitmap is ignored, leaving the logo unset so a later draw requests it again.
            if (null != bitmap) {
                // The logo is scaled to the indicator width minus both horizontal margins, then a
                // redraw is requested so the next drawIndicator call paints it.
                int sacle = width - 2 * marginX;
                scaledBitmap = zoomDrawable(bitmap, sacle);
                refreshSchedule();
            }

        }

        public void init(Canvas canvas, Paint mLogoPT, int width, int height, int marginX,
                int marginY) {
            // Canvas, paint and sizes are replaced on every draw, because refreshLogo paints onto
            // whichever canvas the current drawIndicator call received.
            this.canvas = canvas;
            this.mLogoPT = mLogoPT;
            this.width = width;
            this.marginX = marginX;
            this.marginY = marginY;

        }

        private Bitmap zoomDrawable(Bitmap drawable, int w) {
            int width = drawable.getWidth();
            int height = drawable.getHeight();
            Matrix matrix = new Matrix();
            // One factor, taken from the width, is applied to both axes to keep the aspect ratio:
            // a 120x60 logo scaled to 80 uses 0.667 and comes out about 80x40; filtering is on for
            // smoother scaling.
            float scaleWidht = ((float) w / width);
            matrix.postScale(scaleWidht, scaleWidht);
            return Bitmap.createBitmap(drawable, 0, 0, width, height, matrix, true);
        }

        public boolean refreshLogo() {
            if (null != scaledBitmap) {
                // Draws at the configured margins, relative to the canvas the indicator is being
                // painted on.
                canvas.drawBitmap(scaledBitmap, marginX, marginY, mLogoPT);
                refreshSchedule();
                return true;
            } else {
                return false;
            }
        }

    }

    private NLScheduleView.OnScrollChanged mScrollChanged = new NLScheduleView.OnScrollChanged() {
        @Override
        public void onScrollChanged(int left, int top) {
            // Passes the horizontal offset on to the base class; the vertical offset is not used.
            notifyTimePositionChanged(left);
        }
    };

    private ScheduleView.OnIndicatorClickListener mOnIndicatorClickListener = new ScheduleView.OnIndicatorClickListener() {
        @Override
        public void onIndicatorClick(ScheduleView view, ScheduleView.Row row) {
            Channels.Channel channel = (Channels.Channel) row;
            if (channel != null) {
                // Selection is stored before the redraw so drawRowBackground and drawCell
                // highlight the new row; selectChannel then acts on the channel.
                mSelectedChannelId = channel.getId();
                refreshSchedule();
                selectChannel(channel);
            }
        }
    };

    private ScheduleView.OnCellClickListener mOnCellClickListener = new ScheduleView.OnCellClickListener() {
        @Override
        public void onCellClick(ScheduleView view, ScheduleView.Cell cell) {
            Schedule.EPG epg = (Schedule.EPG) cell;
            Channels.Channel channel =
                    ChannelManager.getInstance().getChannel(epg.computedChannelId);
            if (channel != null) {
                selectChannel(channel);
            }
        }
    };

    /**
     * Exposes the grid to the view: one row per channel, every row the same configured height,
     * each row's cells being the EPG entries the base class returns for that channel, and a total
     * width equal to the whole day's time bar.
     */
    private class ScheduleAdapter extends ScheduleView.ScheduleAdapter {

        @Override
        public int getWidth() {
            return mConfig.dimen.schedule_time_bar_width;
        }

        @Override
        public int getRowsCount() {
            return getChannelsCount();
        }

        @Override
        public int getRowHeight(int row) {
            return mConfig.dimen.schedule_row_height;
        }

        @Override
        public Channels.Channel getRow(int row) {
            return getChannel(row);
        }

        @Override
        public Schedule.EPG[] getCells(int row) {
            return getEPGs(getChannel(row));
        }
    }

    /**
     * Paints each part of the grid with paints set up once in the constructor; selected and
     * unselected variants of the time and EPG text differ only in colour, so a draw picks one
     * paint instead of recolouring.
     */
    private class ScheduleDrawer extends ScheduleView.ScheduleDrawer {
        private final Paint mDividerPT = newPaint();
        private final Paint mTimeDividerPT = newPaint();

        private final Paint mTimeBorderPT = newPaint();
        private final Paint mTimePT = newTextPaint(STYLE_NORMAL);
        private final Paint mTimeSelPT = newTextPaint(STYLE_NORMAL);
        private final Paint mCellBackgroundSelPT = newTextPaint(STYLE_NORMAL);

        private final Paint mRowPT = newTextPaint();
        private final Paint mRowDisPT = newTextPaint();

        private final Paint mLogoPT = newPaint();
        private final Paint mEPGPT = newTextPaint(STYLE_LIGHT);
        private final Paint mEPGSelectedPT = newTextPaint(STYLE_LIGHT);

        private final int mTimeBaseLine;

        private final Drawable mEPGAlertDrawable;
        private final Rect mEPGAlertRect;

        ScheduleDrawer() {
            Resources res = getResources();
            mDividerPT.setColor(mConfig.color.schedule_divider);
            mTimeDividerPT.setColor(mConfig.color.schedule_time_divider);
            mTimeBorderPT.setColor(mConfig.color.schedule_time_divider);
            // The border paint outlines the whole time bar with a 10-pixel stroke.
            mTimeBorderPT.setStrokeWidth(10f);
            mTimeBorderPT.setStyle(Paint.Style.STROKE);

            mTimePT.setFakeBoldText(true);
            mTimePT.setTextSize(mConfig.dimen.schedule_time_text_size);
            mTimePT.setColor(mConfig.color.schedule_time_text);

            mTimeSelPT.setFakeBoldText(true);
            mTimeSelPT.setTextSize(mConfig.dimen.schedule_time_text_size);
            mTimeSelPT.setColor(mConfig.color.tv_live_epg_time_selected_text);

            mCellBackgroundSelPT.setColor(mConfig.color.tv_live_epg_selected_background);
            mCellBackgroundSelPT.setStyle(Paint.Style.FILL);

            // Every header label shares one baseline, centred in the header height by getBaseline.
            mTimeBaseLine = getBaseline(0, mConfig.dimen.schedule_header_height, mTimePT);

            TypefaceManager typefaceManager = TypefaceManager.getInstance();
            mRowPT.setTypeface(typefaceManager.getUniversBold());
            mRowPT.setTextSize(mConfig.dimen.schedule_channel_text_size);
            mRowPT.setColor(mConfig.color.schedule_channel_text);

            mRowDisPT.setTypeface(typefaceManager.getUniversBold());
            mRowDisPT.setTextSize(mConfig.dimen.schedule_channel_text_size);
            mRowDisPT.setColor(mConfig.color.schedule_channel_text_disabled);

            mEPGPT.setTextSize(mConfig.dimen.schedule_epg_text_size);
            mEPGPT.setColor(mConfig.color.schedule_epg_text);
            mEPGSelectedPT.setTextSize(mConfig.dimen.schedule_epg_text_size);
            mEPGSelectedPT.setColor(mConfig.color.schedule_epg_text_selected);

            mEPGAlertDrawable = res.getDrawable(R.drawable.schedule_epg_alerted);
            // Alert icon bounds stay relative to the bottom-right corner; drawIcon shifts them
            // into place for each cell.
            mEPGAlertRect = getBounds_RB(mConfig.dimen.schedule_epg_alert_width,
                    mConfig.dimen.schedule_epg_alert_height,
                    mConfig.dimen.schedule_epg_alert_margin_right,
                    mConfig.dimen.schedule_epg_alert_margin_bottom);
        }

        @Override
        protected void drawTitle(Canvas canvas, int width, int height, boolean flag) {
        }

        @Override
        protected void drawIndicator(Canvas canvas, ScheduleView.Row row, boolean selected) {
            Channels.Channel channel = (Channels.Channel) row;
            // Drawers are keyed by the numeric channel id; one is created the first time a channel
            // is painted.
            Integer cid = Integer.valueOf(channel.getId());
            ChannelLogoDrawer drawer = channelsLogo.get(cid);
            if (null == drawer) {
                drawer = new ChannelLogoDrawer();
                channelsLogo.put(cid, drawer);
            }

            // The logo location comes from the channelLogoUrl configuration value, with the
            // channel id passed under the name channelId.
            String url = ConfigManager.getValue("channelLogoUrl",
                    null,
                    new String[][] {{"channelId"
                            , channel.getId()}});

            drawer.init(canvas, mLogoPT, mConfig.dimen.schedule_indicator_width,
                    mConfig.dimen.schedule_row_height, mConfig.dimen.schedule_channel_logo_margin_x,
                    mConfig.dimen.schedule_channel_logo_margin_y);
            // With no scaled logo cached yet, a download starts through the temporary fetcher with
            // the drawer as callback; its completion triggers the redraw that paints the logo, and
            // every draw before then starts another request.
            if (!drawer.refreshLogo()) {
                ImageTask task = obtainImageTask();
                task.uri = url;
                task.callback = drawer;
                ImageFetcher fetcher = ImageFetcher.getTemporaryFetcher();
                fetcher.execute(task);
            }
        }

        @Override
        protected void drawHeader(Canvas canvas, int scrollX, int width) {
            int devider = mConfig.dimen.schedule_divider_width;
            int timeWidth = mTimeWidth;

            // Draws only slots from one before the first visible slot (not below 0) through
            // ceil(width / timeWidth), capped at the last slot 47. Example: scrollX 250, width
            // 1000 and 100-pixel slots give slots 1 to 10.
            int timeStart = Math.max((int) Math.floor(scrollX / (float) timeWidth) - 1, 0);
            int timeEnd = Math.min((int) Math.ceil(width / (float) timeWidth), 48 - 1);
            int timeX = timeStart * timeWidth;
            int timeTextY = mTimeBaseLine;
            int height = this.height, timeIndex = mTimeIndex;
            Paint timePT = mTimePT, timeDividerPT = mTimeDividerPT, timeBorderPT = mTimeBorderPT;
            char[] time = TIME;
            int timeLength = time.length;
            // x1 is the left edge of the divider before slot timeStart; it and timeTextX advance
            // by one slot per iteration.
            int x1 = timeX - devider;
            int timeTextX = timeX + mConfig.dimen.schedule_time_text_margin_left;
            int h;
            for (int i = timeStart; i <= timeEnd; i++, x1 += timeWidth, timeTextX += timeWidth) {
                // Two slots per hour: slot i shows hour (i % 48) / 2, with minute :00 for even i
                // and :30 for odd i. Example: i = 19 gives ' 9:30' (a leading zero becomes a
                // space), and i = 27 gives '13:30'.
                h = (i % 48) / 2;
                h = (h % 24) != 24 ? h % 24 : 0;
                time[0] = (char) ('0' + h / 10);
                if (time[0] == '0') {
                    time[0] = ' ';
                }
                time[1] = (char) ('0' + (h % 10));
                time[3] = (i % 2 == 0) ? '0' : '3';
                // The slot that holds the current time gets the selected background and the
                // selected text paint.
                if (i == timeIndex) {
                    canvas.drawRect(x1 + 1, 0.0F, x1 + timeWidth, height, mCellBackgroundSelPT);
                    canvas.drawText(time, 0, timeLength, timeTextX, timeTextY, mTimeSelPT);
                } else {
                    canvas.drawText(time, 0, timeLength, timeTextX, timeTextY, timePT);
                }
                // A divider follows every slot except the last one, 47, where the border closes
                // the bar.
                if (i != 47) {
                    canvas.drawRect(x1 + timeWidth, 0.0F, x1 + timeWidth + devider, height,
                            timeDividerPT);
                }
            }
            // Outline of the whole 48-slot bar, drawn last so it lies over the slots.
            canvas.drawRect(0.0F, 0.0F, timeWidth * 48, height, timeBorderPT);
        }

        @Override
        protected void drawForeground(Canvas canvas, int width, int height) {

        }

        @Override
        protected void drawRowBackground(Canvas canvas, ScheduleView.Row row) {
            Channels.Channel channel = (Channels.Channel) row;
            if (isChannelSelected(channel)) {
                canvas.drawRect(0.0F, 0.0F, width, mConfig.dimen.schedule_row_height,
                        mCellBackgroundSelPT);
            }
        }

        private boolean isChannelSelected(Channels.Channel channel) {
            // Compares the row's channel id with the selection held by the base class.
            return channel.getId().equals(mSelectedChannelId);
        }

        @Override
        protected void drawCell(Canvas canvas, ScheduleView.Cell cell, ScheduleView.Row row,
                boolean selected) {
            Schedule.EPG epg = (Schedule.EPG) cell;

            EPGState state = getEPGState(epg);

            Channels.Channel channel = (Channels.Channel) row;
            // The highlighted paint applies to every cell of the selected channel, not just the
            // clicked cell.
            Paint pt = isChannelSelected(channel) ? mEPGSelectedPT : mEPGPT;

            int x = mConfig.dimen.schedule_epg_text_margin_left;
            // The text layout is created lazily and stored on the EPG entry; build is then called
            // on each draw with the current width and paint.
            if (epg.layout == null) {
                epg.layout = new Schedule.EPG.EPGLayout();
            }
            // Text width keeps the left margin plus half of it on the right, with a floor of 20
            // pixels: width 200 and margin 16 give 200 - 16 - 8 = 176.
            int w = width - x - x / 2;
            if (w < 20) {
                w = 20;
            }
            epg.layout.build(epg, w, pt);
            StaticLayout staticLayout = epg.layout.staticLayout;
            if (staticLayout != null) {
                // Centres the text block vertically; the translation is undone right after so
                // later drawing on this canvas is not shifted.
                int offset = (height - staticLayout.getHeight()) / 2;
                canvas.translate(x, offset);
                staticLayout.draw(canvas);
                canvas.translate(-x, -offset);
            }

            // alerted programme: draw the alert icon in the bottom-right corner
            if (state.type == EPGState.TYPE_ALERTED) {
                drawIcon(canvas, mEPGAlertDrawable, mEPGAlertRect);
            }
        }

        private void drawIcon(Canvas canvas, Drawable drawable, Rect rect) {
            int x = width;
            int y = height;
            // Shifting by the drawer's width and height moves the bottom-right-relative rectangle
            // into place, e.g. (-25, -25, -5, -5) in a 200x80 cell becomes (175, 55, 195, 75); the
            // shift is undone afterwards because the same Rect serves every alerted cell.
            rect.offset(x, y);
            drawable.setBounds(rect);
            drawable.draw(canvas);
            rect.offset(-x, -y);
        }

    }
}
