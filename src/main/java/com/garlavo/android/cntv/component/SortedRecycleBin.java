/*
 * Reuses per-index objects across passes over a rising index sequence. Each pass calls next with
 * strictly rising indices and ends with recycle, which makes that pass's list the cache for the
 * next pass. A later next for an index still in the cache returns the same object without calling
 * create. Cache nodes that get skipped have their data cleared and move to a free list, where they
 * are reused for new indices.
 */
package com.garlavo.android.cntv.component;

public abstract class SortedRecycleBin<T> {
    protected abstract T create(int i);

    /**
     * Example: pass one calls next(0), next(1), next(2), then recycle. In pass two, next(1) drops
     * node 0 into the bin and returns the old object for index 1. Then next(3) drops node 2 and
     * fills a bin node with create(3).
     */
    public final T next(int i) {
        Node<T> node = null;
        if (mCache != null) {
            if (mCache.index < i) {
                Node<T> cache = mCache;
                mCache = mCache.next;
                cache.next = mRecycleBin;
                cache.data = null;
                mRecycleBin = cache;
                return next(i);
            }
            if (mCache.index == i) {
                Node<T> cache = mCache;
                mCache = mCache.next;
                cache.next = null;
                node = cache;
            }
        }
        if (node == null) {
            if (mRecycleBin != null) {
                node = mRecycleBin;
                mRecycleBin = mRecycleBin.next;
                node.next = null;
            } else {
                node = new Node<T>();
            }
            node.index = i;
            node.data = create(i);
        }
        // The first node becomes mStart and later nodes are appended after mCurrent. An index not
        // greater than the last one throws IllegalStateException.
        if (mCurrent != null) {
            if (i <= mCurrent.index) {
                throwException(i, mCurrent.index);
            }
            mCurrent.next = node;
            mCurrent = node;
        } else if (mStart != null) {
            if (i <= mStart.index) {
                throwException(i, mStart.index);
            }
            mStart.next = node;
            mCurrent = node;
        } else{
            mStart = node;
        }
        return node.data;
    }

    /**
     * Any cache nodes the pass did not reach are cleared and moved to the bin. The finished list
     * then becomes the cache, and the next call to next starts a new list.
     */
    public final void recycle() {
        if (mCache != null) {
            Node<T> node = mCache;
            do {
                node.data = null;
                if (node.next == null) {
                    node.next = mRecycleBin;
                    mRecycleBin = mCache;
                    break;
                }
                node = node.next;
            } while (true);
        }
        mCache = mStart;
        mCurrent = null;
        mStart = null;
    }

    private void throwException(int i, int j) {
        StringBuffer stringbuffer = new StringBuffer(50);
        stringbuffer.append("Index can not be reduced: input = ").append(i).append(", ").append("current = ").append(j);
        throw new IllegalStateException(stringbuffer.toString());
    }

    private Node<T> mCache;
    private Node<T> mCurrent;
    private Node<T> mRecycleBin;
    private Node<T> mStart;

    private static class Node<T> {
        T   data;
        int index;
        Node<T> next;
        Node(){

        }
    }
}
