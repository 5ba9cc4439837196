/*
 * Presents a Rhino NativeArray as a Java Map from Integer index to element, so Java code can read
 * and change a script array through the standard map interface. Reads and writes go straight to
 * the wrapped array. The key set, value collection and entry set are new views built on each call.
 * Their iterators copy the array's index ids when created and look each value up as they go, and
 * removing through an iterator deletes that element from the array itself.
 */
package com.garlavo.android.nltracking.js;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.mozilla.javascript.NativeArray;

public class JSArray extends JSWrapper implements Map<Integer, Object> {
    /**
     * Read-only pair handed out by the entry-set iterator; it keeps the value read at the time
     * next was called, so later writes to the array do not show in it.
     */
    private static class InnerEntry implements Map.Entry<Integer, Object> {
        final Integer mKey;
        final Object mValue;

        InnerEntry(Integer key, Object value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public Integer getKey() {
            return mKey;
        }


        @Override
        public Object getValue() {
            return mValue;
        }

        /**
         * Entries cannot be changed in place; an element has to be replaced through put on the map
         * instead.
         */
        @Override
        public Object setValue(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object o) {
            return entryEquals(this, o);
        }

        @Override
        public int hashCode() {
            return entryHashCode(mKey, mValue);
        }

        @Override
        public String toString() {
            return mKey + " = " + mValue;
        }
    }

    /**
     * Shared iterator state: mIds is the index list taken at construction, mIndex is the next
     * position in it, and mKey is the last key returned, which remove needs in order to know what
     * to delete.
     */
    private abstract class InnerIterator<T> implements Iterator<T> {
        private final Integer[] mIds;
        private int mIndex;
        private Integer mKey;

        protected InnerIterator() {
            mIds = mObject.getIndexIds();
        }

        @Override
        public boolean hasNext() {
            return mIndex < mIds.length;
        }

        @Override
        public void remove() {
            // mKey is null before the first next, after a remove, and after running past the end,
            // so remove is only allowed directly after a successful next.
            if (mKey == null) {
                throw new IllegalStateException();
            }
            JSArray.this.remove(mKey);
            mKey = null;
        }

        protected final Integer nextKey() {
            try {
                // Reading past the end of mIds is turned into NoSuchElementException and clears
                // mKey; for example, with ids [0, 2] the third call throws.
                return mKey = mIds[mIndex++];
            } catch (ArrayIndexOutOfBoundsException e) {
                mKey = null;
                throw new NoSuchElementException();
            }
        }
    }

    private class InnerEntrySet extends AbstractSet<Map.Entry<Integer, Object>> {
        @Override
        public Iterator<Map.Entry<Integer, Object>> iterator() {
            return new InnerIterator<Map.Entry<Integer, Object>>() {
                @Override
                public Map.Entry<Integer, Object> next() {
                    Integer key = nextKey();
                    return new InnerEntry(key, get(key));
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }
    }

    private class InnerKeySet extends AbstractSet<Integer> {
        @Override
        public boolean contains(Object object) {
            return containsKey(object);
        }

        @Override
        public Iterator<Integer> iterator() {
            return new InnerIterator<Integer>() {
                @Override
                public Integer next() {
                    return nextKey();
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }
    }

    private class InnerValueCollection extends AbstractCollection<Object> {
        @Override
        public Iterator<Object> iterator() {
            return new InnerIterator<Object>() {
                @Override
                public Object next() {
                    return get(nextKey());
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }
    }

    private final NativeArray mObject;

    public JSArray(long length) {
        this(new NativeArray(length));
    }

    public JSArray(Object[] objects) {
        this(new NativeArray(objects));
    }

    JSArray(NativeArray array) {
        mObject = array;
    }

    @Override
    public NativeArray raw() {
        return mObject;
    }

    @Override
    public int size() {
        // Counts the index ids the array reports rather than reading its length property.
        return mObject.getIndexIds().length;
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        // Only Integer keys can match; any other key type, including Long or String, returns false
        // without touching the array.
        return key instanceof Integer && mObject.has((Integer) key, mObject);
    }

    @Override
    public boolean containsValue(Object value) {
        return mObject.contains(value);
    }

    @Override
    public Object get(Object key) {
        return mObject.get(key);
    }

    @Override
    public Object put(Integer key, Object value) {
        // The old value is read before the write so it can be returned, as Map.put requires.
        Object last = get(key);
        mObject.put(key, mObject, value);
        return last;
    }

    @Override
    public Object remove(Object key) {
        // Keys that are not Integer are ignored: nothing is deleted and null is returned.
        Object last = key instanceof Integer ? get(key) : null;
        if (key instanceof Integer) {
            mObject.delete((Integer) key);
        }
        return last;
    }

    @Override
    public void putAll(Map<? extends Integer, ? extends Object> map) {
        // A null map is treated as empty instead of throwing.
        if (map != null) {
            for (Entry<? extends Integer, ?> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        mObject.clear();
    }

    @Override
    public Set<Integer> keySet() {
        return new InnerKeySet();
    }

    @Override
    public Collection<Object> values() {
        return new InnerValueCollection();
    }

    @Override
    public Set<Entry<Integer, Object>> entrySet() {
        return new InnerEntrySet();
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their arrays are equal by the array's own equals, and
        // hashCode delegates to the same object so the two stay consistent.
        return this == o || o instanceof JSArray && mObject.equals(((JSArray) o).mObject);
    }

    @Override
    public int hashCode() {
        return mObject.hashCode();
    }

    @Override
    public String toString() {
        return toString(this);
    }
}
