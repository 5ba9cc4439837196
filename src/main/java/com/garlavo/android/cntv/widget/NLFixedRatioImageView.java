package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.cntv.R;

/**
 * A customized ImageView that provides properties to fixing the ratio of width
 * and height for the view.
 */
public class NLFixedRatioImageView extends ImageView {

	private static final float DEFAULT_WIDTH_RATIO = 16.0f;

	private static final float DEFAULT_HEIGHT_RATIO = 9.0f;

	private float mWidthRatio;

	private float mHeightRatio;

	public NLFixedRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initStyleable(context, attrs);
	}

	private void initStyleable(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.FixedRatioLayout, 0, 0);
			// The ratio string goes through the same parsing as setRatio(String).
			if (ta.hasValue(R.styleable.FixedRatioLayout_ratio)) {
				setRatio(ta.getString(R.styleable.FixedRatioLayout_ratio));
			}
			ta.recycle();
		}
	}

	/**
	 * Sets the width/height ratio of the view. The width and height values in
	 * the format string are separated by a colon, eg., "16:9" means a
	 * width/height ratio of 16/9 will be apply to the view.
	 * 
	 * @param format
	 *            the ratio format string.
	 * @throws IllegalArgumentException
	 *             if the given format string is not in the right format.
	 */
	public void setRatio(String format) throws IllegalArgumentException {
		float wRatio = DEFAULT_WIDTH_RATIO;
		float hRatio = DEFAULT_HEIGHT_RATIO;

		if (format != null) {
			format = format.trim();
			if (format.length() != 0) {
				// Needs exactly one colon. "16:9:1" and "16" throw, while "16 : 9" is accepted
				// because each part is trimmed.
				String[] values = format.split(":");
				if (values.length != 2) {
					throw new IllegalArgumentException(
							"Illegal ratio string: " + format);
				}
				try {
					wRatio = Float.parseFloat(values[0].trim());
					hRatio = Float.parseFloat(values[1].trim());
					setRatio(wRatio, hRatio);
					return;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"Illegal ratio string: " + format, e);
				}
			}
		}
		// A null or blank format disables ratio fixing instead of throwing.
		setRatio(0, 0);
	}

	/**
	 * Sets the width/height ratio of the view. If one or more values is an
	 * negative float or 0, the ratio fixing will take no effect.
	 * 
	 * @param wRatio
	 *            the width ratio.
	 * @param hRatio
	 *            the height ratio.
	 */
	public void setRatio(float wRatio, float hRatio) {
		// Negative ratios clamp to 0, which disables fixing.
		wRatio = Math.max(wRatio, 0);
		hRatio = Math.max(hRatio, 0);
		if (mWidthRatio != wRatio || mHeightRatio != hRatio) {
			// Fields change only if the old or new ratio enables fixing. Moving between two
			// disabled ratios such as 0:5 and 3:0 skips the update and the layout pass, since both
			// measure the same.
			if (isFixingEnabled(wRatio, hRatio)
					|| isFixingEnabled(mWidthRatio, mHeightRatio)) {
				mWidthRatio = wRatio;
				mHeightRatio = hRatio;
				requestLayout();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final float wRatio = mWidthRatio;
		final float hRatio = mHeightRatio;

		if (isFixingEnabled(wRatio, hRatio)) {
			final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int resultSpecMode;

			// Adjusts a spec only when exactly one side is EXACTLY. If both or neither are, the
			// incoming specs pass through unchanged.
			if (wSpecMode == MeasureSpec.EXACTLY
					&& hSpecMode != MeasureSpec.EXACTLY) {
				// A width of 320 at 16:9 gives 320 * 9 / 16 = 180. The cast truncates any
				// fraction.
				int h = (int) (MeasureSpec.getSize(widthMeasureSpec) * hRatio / wRatio);

				// Use the minimum value between result height and specified max
				// height (AT_MOST value).
				if (hSpecMode == MeasureSpec.AT_MOST) {
					// An AT_MOST cap wins over the ratio, so the result may be shorter than the
					// ratio asks for.
					h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
				}
				resultSpecMode = MeasureSpec.EXACTLY;
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(h,
						resultSpecMode);
			} else if (hSpecMode == MeasureSpec.EXACTLY
					&& wSpecMode != MeasureSpec.EXACTLY) {
				// A height of 180 at 16:9 gives 180 * 16 / 9 = 320.
				int w = (int) (MeasureSpec.getSize(heightMeasureSpec) * wRatio / hRatio);

				// Use the minimum value between result width and specified max
				// width (AT_MOST value).
				if (wSpecMode == MeasureSpec.AT_MOST) {
					w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
				}
				resultSpecMode = MeasureSpec.EXACTLY;
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
						resultSpecMode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private static boolean isFixingEnabled(float wRatio, float hRatio) {
		return wRatio > 0 && hRatio > 0;
	}
}
