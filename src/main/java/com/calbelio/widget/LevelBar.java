/*
 * Vertical level control showing a value between a minimum and maximum as 1 to 10 lit segments,
 * with add and subtract buttons and a tip label naming the segment count. A tap on a segment, add
 * or subtract goes through updateLevel, which turns the segment count back into a level, notifies
 * the listener and redraws through setLevel. Holding add or subtract starts a handler loop that
 * steps one segment every 100 ms until the finger lifts or an end is reached.
 */
package com.calbelio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbelio.R;
import com.zaltatia.playercontroller.PlayTools;

public class LevelBar extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private static final String TAG = "LevelBar";
    /**
     * Message codes for the repeating long-press loop; END only clears any pending step.
     */
    private static final int MSG_LONG_PRESS_INC = 1001;
    private static final int MSG_LONG_PRESS_DEC = 1002;
    private static final int MSG_LONG_PRESS_END = 1003;

    private ImageView[] mLevelList;
    private RelativeLayout mLevelTipContainer;
    private ImageView mAdd;
    private TextView mLevelTipText;
    /**
     * Current segment count, kept between 1 and 10 by setLevel and updateLevel; the tip text and
     * the add/subtract steps both use it.
     */
    private int mLevelIn10;
    private int mLevel;
    private int mMaxLevel;
    private int mMinLevel;
    private Context mContext;
    private UIHandler mHandler;
    private LevelBarChangeListener mLevelBarChangeListener;
    /**
     * Set by a long press on add or subtract and cleared on finger up, cancel or reaching either
     * end; the handler loop repeats only while it is true.
     */
    private boolean isLongPress = false;

    public LevelBar(Context context) {
        super(context);
        init(context);
    }

    public LevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public boolean isLongPress(){
        return isLongPress;
    }

    public void init(Context context) {
        mContext = context;
        mHandler = new UIHandler(this);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_level_bar, this);
        mLevelTipContainer = (RelativeLayout) findViewById(R.id.level_tip_container);
        mLevelTipText = (TextView) findViewById(R.id.tv_level_tip);
        mAdd = (ImageView) findViewById(R.id.add);
        ImageView sub = (ImageView) findViewById(R.id.sub);
        mAdd.setOnClickListener(this);
        mAdd.setOnTouchListener(this);
        mAdd.setOnLongClickListener(this);
        sub.setOnClickListener(this);
        sub.setOnTouchListener(this);
        sub.setOnLongClickListener(this);

        mLevelList = new ImageView[10];
        mLevelList[0] = (ImageView) findViewById(R.id.level_1);
        mLevelList[1] = (ImageView) findViewById(R.id.level_2);
        mLevelList[2] = (ImageView) findViewById(R.id.level_3);
        mLevelList[3] = (ImageView) findViewById(R.id.level_4);
        mLevelList[4] = (ImageView) findViewById(R.id.level_5);
        mLevelList[5] = (ImageView) findViewById(R.id.level_6);
        mLevelList[6] = (ImageView) findViewById(R.id.level_7);
        mLevelList[7] = (ImageView) findViewById(R.id.level_8);
        mLevelList[8] = (ImageView) findViewById(R.id.level_9);
        mLevelList[9] = (ImageView) findViewById(R.id.level_10);

        // Segments are tagged 1 to 10 so a tap on one can read its segment count straight from the
        // tag.
        int i = 1;
        for (ImageView item : mLevelList) {
            item.setTag(i++);
            item.setOnClickListener(this);
        }

        // The tip's position uses measured heights, which are zero before layout, so it is placed
        // once in the first global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setLevelTip();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setMax(int max) {
        mMaxLevel = max;
    }

    public void setMin(int min) {
        mMinLevel = min;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;

        // Scales the level into segments and truncates: min 0, max 50, level 23 gives 23 / 50 * 10
        // = 4.6, so 4 segments.
        int levelIn10 = (int) (((float) (mLevel - mMinLevel) / (mMaxLevel - mMinLevel)) * 10);
        int l;
        if (levelIn10 >= 10) {
            l = 10;
        } else if (levelIn10 <= 0) {
            l = 1;
        } else {
            l = levelIn10;
        }

        Log.d(TAG, "levelIn10 =" + levelIn10 + ", l =" + l);

        mLevelIn10 = l;

        // The first l segments are green and the rest gray; l 4 lights indices 0 to 3.
        for (int i = 0; i < 10; i++) {
            if (i < l) {
                mLevelList[i].setImageResource(R.drawable.level_green);
            } else {
                mLevelList[i].setImageResource(R.drawable.level_gray);
            }
        }

        setLevelTip();
    }

    private void setLevelTip() {
        mLevelTipText.setText(String.valueOf(mLevelIn10));
        LayoutParams lp = (LayoutParams) mLevelTipContainer.getLayoutParams();
        int levelHeight = mLevelList[0].getMeasuredHeight();
        // Places the tip on the last lit segment: with add 40 px tall, segments 20 px, tip 30 px
        // and level 4, top = 40 + 6 * 20 - (30 - 20) / 2 = 155.
        int top = mAdd.getMeasuredHeight() + (10 - mLevelIn10) * levelHeight -
                (mLevelTipContainer.getMeasuredHeight() - levelHeight) / 2;
        // The negative right margin of 8 dp lets the tip stick out past the bar's right edge.
        lp.setMargins(0, top, -PlayTools.dp2px(mContext, 8), 0);
        mLevelTipContainer.setLayoutParams(lp);
    }

    public void setOnLevelBarChangeListener(LevelBarChangeListener listener) {
        mLevelBarChangeListener = listener;
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        int i = view.getId();
        if (i == R.id.add) {
            increaseLevel();

        } else if (i == R.id.sub) {
            decreaseLevel();

        } else {
            // Only the segment images carry tags, so a click on any other untagged view is
            // ignored.
            if (view.getTag() != null) {
                final int levelIn10 = (Integer) view.getTag();
                updateLevel(levelIn10);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d(TAG, "onLongClick");
        // Pending steps are dropped first so a new long press never runs two repeating loops at
        // once.
        mHandler.removeMessages(MSG_LONG_PRESS_INC);
        mHandler.removeMessages(MSG_LONG_PRESS_DEC);

        int i = view.getId();
        if (i == R.id.add) {
            isLongPress = true;
            mHandler.sendEmptyMessage(MSG_LONG_PRESS_INC);
        } else if (i == R.id.sub) {
            isLongPress = true;
            mHandler.sendEmptyMessage(MSG_LONG_PRESS_DEC);
        }

        // Returning true consumes the long click, so releasing the button does not also fire
        // onClick and step once more.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(TAG, "onTouch " + motionEvent.getAction());

        // Lifting or cancelling stops the long-press loop by clearing the flag and pending steps,
        // and END clears any step posted in between.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            isLongPress = false;
            mHandler.removeMessages(MSG_LONG_PRESS_INC);
            mHandler.removeMessages(MSG_LONG_PRESS_DEC);

            mHandler.sendEmptyMessage(MSG_LONG_PRESS_END);
        }

        // Returning false leaves the event to the button, so its click and long-click handling
        // still run.
        return false;
    }

    private void decreaseLevel() {
        updateLevel(mLevelIn10 - 1);
    }

    public void increaseLevel() {
        updateLevel(mLevelIn10 + 1);
    }

    private void updateLevel(int levelIn10) {
        // Clamps the requested count to 1..10, so subtract at 1 stays at 1 and add at 10 stays at
        // 10.
        mLevelIn10 = levelIn10 >= 10 ? 10 : levelIn10 <= 0 ? 1 : levelIn10;
        // Reaching either end clears the long-press flag, so the handler loop stops on its next
        // message.
        if (mLevelIn10 >= 10 || mLevelIn10 <= 1) {
            isLongPress = false;
        }
        // Converts segments back to a level, rounding the scaled part up: min 0, max 50 and 5
        // segments give (250 + 9) / 10 = 25.
        mLevel = (mLevelIn10 * (mMaxLevel - mMinLevel) + 9) / 10 + mMinLevel;
        Log.d(TAG, "levelIn10 =" + levelIn10 + ", level =" + mLevel);
        // The listener hears the new level before setLevel redraws the segments and tip.
        if (mLevelBarChangeListener != null) {
            mLevelBarChangeListener.onProgressChanged(LevelBar.this, mLevel);
        }
        setLevel(mLevel);
    }

    public interface LevelBarChangeListener {
        public void onProgressChanged(LevelBar bar, int level);
    }

    /**
     * Drives the long-press repeat: each INC or DEC message steps once and posts itself again
     * after 100 ms while the bar's long-press flag is set, otherwise it clears both step messages.
     */
    static class UIHandler extends Handler {
        private LevelBar mBar;

        public UIHandler(LevelBar bar) {
            mBar = bar;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS_INC:
                    if (mBar.isLongPress()) {
                        Log.d(TAG, "long press inc");

                        mBar.increaseLevel();
                        sendEmptyMessageDelayed(MSG_LONG_PRESS_INC, 100);
                    } else {
                        removeMessages(MSG_LONG_PRESS_INC);
                        removeMessages(MSG_LONG_PRESS_DEC);
                    }
                    break;
                case MSG_LONG_PRESS_DEC:
                    if (mBar.isLongPress()) {
                        Log.d(TAG, "long press dec");
                        mBar.decreaseLevel();
                        sendEmptyMessageDelayed(MSG_LONG_PRESS_DEC, 100);
                    } else {
                        removeMessages(MSG_LONG_PRESS_INC);
                        removeMessages(MSG_LONG_PRESS_DEC);
                    }
                    break;
                case MSG_LONG_PRESS_END:
                    removeMessages(MSG_LONG_PRESS_INC);
                    removeMessages(MSG_LONG_PRESS_DEC);
                    break;
            }
        }
    }
}
