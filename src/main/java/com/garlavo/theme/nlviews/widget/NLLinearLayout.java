/*
 * A LinearLayout that records its background in a skin resource holder, so refresh() can reapply
 * it through ViewUtil.refreshViewRes. Instances inflated from XML get their holder from
 * ViewUtil.skinResetRes with their attributes, while one built in code starts with an empty
 * holder. Both background setters report what they set to ViewUtil, which keeps the holder in step
 * with the view.
 */
package com.garlavo.theme.nlviews.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLLinearLayout extends LinearLayout implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    @TargetApi(11)
    public NLLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLLinearLayout(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is ignored, so unlike the platform method it does not clear the background.
        if (resid != 0) {
            // Calling super.setBackgroundDrawable bypasses this class's override, so the holder
            // records only the resource id, not the drawable.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, drawable);
    }
}
