package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.android.cntv.R;

/**
 * A FrameLayout whose height follows its width (or its width its height) at a fixed ratio, 16:9
 * unless the layout gives another one ("4:3") in the FixedRatioLayout attribute.
 */
public class NLFixedRatioLayout extends FrameLayout {

    private float mWidthRatio = 16.0f;
    private float mHeightRatio = 9.0f;

    public NLFixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);
            String ratio = ta.getString(R.styleable.FixedRatioLayout_ratio);
            ta.recycle();
            if (ratio != null && ratio.contains(":")) {
                String[] values = ratio.split(":");
                mWidthRatio = Float.parseFloat(values[0].trim());
                mHeightRatio = Float.parseFloat(values[1].trim());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a side left open by the parent follows the other; two fixed sides are kept.
        final boolean widthExact = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        final boolean heightExact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        if (mWidthRatio > 0 && mHeightRatio > 0) {
            if (widthExact && !heightExact) {
                int h = (int) (MeasureSpec.getSize(widthMeasureSpec) * mHeightRatio / mWidthRatio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            } else if (heightExact && !widthExact) {
                int w = (int) (MeasureSpec.getSize(heightMeasureSpec) * mWidthRatio / mHeightRatio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
