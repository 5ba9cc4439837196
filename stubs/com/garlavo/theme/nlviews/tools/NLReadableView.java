// Stand-in for the maker's theme SDK: a view whose skin resources can be re-applied.
package com.garlavo.theme.nlviews.tools;

import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;

public interface NLReadableView {
    void refresh();

    NLViewResHolder getResHolder();
}
