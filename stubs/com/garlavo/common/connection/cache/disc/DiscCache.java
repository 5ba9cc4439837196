// Stand-in for the maker's SDK: com.garlavo.common.connection.cache.disc.DiscCache (a type only; no disc cache is kept).
package com.garlavo.common.connection.cache.disc;

public interface DiscCache {
}
