/*
 * Base type for Java wrappers around script values, with static helpers the wrappers share for
 * entry equality, entry hashing and map formatting. Subclasses return their underlying object from
 * raw, and code that stores values unwraps wrappers through it.
 */
package com.garlavo.android.nltracking.js;

import java.util.Iterator;
import java.util.Map;

/**
 * An abstract class represents a JavaScript type for Java.
 */
public abstract class JSWrapper {

    /**
     * Gets the raw object of this wrapper.
     *
     * @return A raw object.
     */
    public abstract Object raw();

    /**
     * Follows the Map.Entry equality contract: identical references are equal, any non-entry gives
     * false, and keys and then values are compared with equals, where two nulls match.
     */
    public static boolean entryEquals(Object obj1, Object obj2) {
        if (obj1 == obj2) return true;
        if (!(obj1 instanceof Map.Entry) || !(obj2 instanceof Map.Entry)) return false;
        Map.Entry e1 = (Map.Entry) obj1;
        Map.Entry e2 = (Map.Entry) obj2;
        Object k1 = e1.getKey();
        Object k2 = e2.getKey();
        if (k1 == null ? k2 == null : k1.equals(k2)) {
            Object v1 = e1.getValue();
            Object v2 = e2.getValue();
            if (v1 == null ? v2 == null : v1.equals(v2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Map.Entry hash rule: key hash XOR value hash, with null counting as 0; an entry whose key
     * and value have the same hash therefore gets 0.
     */
    public static int entryHashCode(Object key, Object value) {
        int keyHash = (key == null ? 0 : key.hashCode());
        int valueHash = (value == null ? 0 : value.hashCode());
        return keyHash ^ valueHash;
    }

    /**
     * Produces the AbstractMap.toString style, for example {a=1, b=2}, or {} when the map is
     * empty. A key or value that is the map itself prints as (this Map), which stops endless
     * recursion.
     */
    public static String toString(Map<?, ?> map) {
        Iterator<?> entries = map.entrySet().iterator();
        if (!entries.hasNext()) {
            return "{}";
        }
        StringBuilder os = new StringBuilder();
        os.append('{');
        for (; ; ) {
            Map.Entry e = (Map.Entry) entries.next();
            Object key = e.getKey();
            Object value = e.getValue();
            os.append((key == map ? "(this Map)" : key))
                    .append('=')
                    .append(value == map ? "(this Map)" : value);
            if (!entries.hasNext()) {
                return os.append('}').toString();
            }
            os.append(',').append(' ');
        }
    }
}
