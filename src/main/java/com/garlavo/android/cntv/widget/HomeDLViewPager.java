/*
 * Builds one banner page per entry of a HomeDL. setData installs a fresh adapter that reads the
 * shared mDls array, so every page is rebuilt from the new data. The image context and callback
 * are read only when a page is built or tapped, so the image context must be set before setData
 * for images to load. onMeasure derives the height from the width whenever the parent leaves the
 * height open.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.bean.home.HomeDL;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

/**
 * The home page's banner: one page per carousel entry, its image with its text over the bottom.
 * A tap on a page is reported to the callback. Unless the layout fixes its height, it is 9/16 of
 * the width.
 */
public class HomeDLViewPager extends ViewPager {

    private ImageTaskContext mImageTaskContext;
    private Callback mCallback;
    private HomeDL.Dl[] mDls;

    public HomeDLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageTaskContext(ImageTaskContext imageTaskContext) {
        mImageTaskContext = imageTaskContext;
    }

    public void setCallbackListener(Callback callback) {
        mCallback = callback;
    }

    public void setData(HomeDL data) {
        // A null HomeDL leaves no entries, so the adapter reports zero pages.
        mDls = data != null ? data.getDls() : null;
        setAdapter(new DLAdapter());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Multiplying before dividing keeps precision: a width of 1080 gives 9720 / 16 = 607
            // after integer division.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class DLAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDls != null ? mDls.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // dl is final so the click listener below reports this page's entry.
            final HomeDL.Dl dl = mDls[position];
            final Context context = getContext();
            FrameLayout page = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView text = new TextView(context);
            text.setText(dl.getText());
            text.setTextColor(Color.WHITE);
            // Half-transparent black behind the text keeps it readable over any image.
            text.setBackgroundColor(0x80000000);
            text.setPadding(16, 8, 16, 8);
            page.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) mCallback.onDLItemClick(dl);
                }
            });
            // Without an image context the page shows only its text, and the image is not
            // requested later even if a context is set afterwards.
            if (mImageTaskContext != null) {
                ImageFetcher.getThemedFetcher().execute(ImageTask.obtain(mImageTaskContext, dl.getImage(), image));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: a page removed here is built again on return, which requests
            // its image again.
            container.removeView((View) object);
        }
    }

    public interface Callback {
        void onDLItemClick(HomeDL.Dl dl);
    }
}
