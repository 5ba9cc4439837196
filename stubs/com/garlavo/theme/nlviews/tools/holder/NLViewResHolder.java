// Stand-in for the maker's theme SDK: the skin resources recorded for one view.
package com.garlavo.theme.nlviews.tools.holder;

import android.graphics.drawable.Drawable;

public class NLViewResHolder {
    public int backgroundResId;
    public Drawable backgroundDrawable;
}
