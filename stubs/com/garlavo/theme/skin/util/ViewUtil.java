// Stand-in for the maker's theme SDK: records a view's background and re-applies it on refresh.
package com.garlavo.theme.skin.util;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;

public final class ViewUtil {
    private ViewUtil() {
    }

    /** Reads android:background from the attributes into a new holder. */
    public static NLViewResHolder skinResetRes(View view, AttributeSet attrs) {
        NLViewResHolder holder = new NLViewResHolder();
        if (attrs != null) {
            holder.backgroundResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
        }
        holder.backgroundDrawable = view.getBackground();
        return holder;
    }

    public static void methodSetBackgroundResource(NLViewResHolder holder, int resId) {
        if (holder != null) {
            holder.backgroundResId = resId;
            holder.backgroundDrawable = null;
        }
    }

    /** The holder may be null while the view is still being constructed. */
    public static void methodSetBackgroundDrawable(NLViewResHolder holder, Drawable drawable) {
        if (holder != null) {
            holder.backgroundResId = 0;
            holder.backgroundDrawable = drawable;
        }
    }

    public static void refreshViewRes(View view, NLViewResHolder holder) {
        if (holder == null) return;
        if (holder.backgroundResId != 0) {
            view.setBackgroundResource(holder.backgroundResId);
        } else if (holder.backgroundDrawable != null) {
            view.setBackgroundDrawable(holder.backgroundDrawable);
        }
    }
}
