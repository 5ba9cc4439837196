// Stand-in for the maker's SDK: com.garlavo.framework.K, the framework's extra keys.
package com.garlavo.framework;

import com.garlavo.common.application.extra.ExtraKey;

public final class K {
    /** PAGE: the Bundle key under which a page fragment gets its Page. */
    public enum PARAMS implements ExtraKey {
        PAGE
    }
}
