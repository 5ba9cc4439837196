// Stand-in for the maker's SDK: com.garlavo.common.application.extra.ExtraKey (marker for enum keys).
package com.garlavo.common.application.extra;

public interface ExtraKey {
}
