/*
 * Presents a Rhino NativeObject as a java.util.Map so Java code can read and write script object
 * properties. Values are stored unwrapped: any JSWrapper passed in is reduced to its raw object.
 * Every value read back through get, values() or entrySet() is passed through JS.convert, so what
 * comes out is not always the stored object. The nested builder fills one lazily created instance.
 * The private inner classes wrap the raw value and entry views so that the same conversion happens
 * during iteration.
 */
package com.garlavo.android.nltracking.js;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.NativeObject;

/**
 * {@link Object} in JavaScript.
 */
public class JSObject extends JSWrapper implements Map<Object, Object> {

    /**
     * The wrapped script object; every Map operation delegates to it, and equals and hashCode
     * depend on it alone.
     */
    private final NativeObject mObject;

    public JSObject() {
        // Starts from an empty NativeObject; no prototype or parent scope is set here.
        this(new NativeObject());
    }

    /**
     * Package-private: keeps the given object itself, so changes made through this map are seen by
     * every other holder of the same NativeObject.
     */
    JSObject(NativeObject object) {
        mObject = object;
    }

    @Override
    public NativeObject raw() {
        return mObject;
    }

    @Override
    public int size() {
        return mObject.size();
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mObject.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // put stores raw values, so a wrapper argument has to be unwrapped before the comparison
        // or it could never match.
        if (value instanceof JSWrapper) {
            value = ((JSWrapper) value).raw();
        }
        return mObject.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        // The raw property value goes through JS.convert before it is returned, so callers receive
        // what that method makes of it rather than the stored object.
        return JS.convert(mObject.get(key));
    }

    @Override
    public Object put(Object key, Object value) {
        // Wrappers are stored as their raw object, so script code sees the native value.
        if (value instanceof JSWrapper) {
            value = ((JSWrapper) value).raw();
        }
        Object prev;
        // String and Integer keys go through the script property setters, with this object as the
        // start scope. The previous value is read first through get, so it comes back converted.
        // Other keys use the raw object's Map put, and its return value is passed back without
        // conversion.
        if (key instanceof String) {
            prev = get(key);
            mObject.put((String) key, mObject, value);
        } else if (key instanceof Integer) {
            prev = get(key);
            mObject.put((int) key, mObject, value);
        } else {
            prev = mObject.put(key, value);
        }
        return prev;
    }

    @Override
    public Object remove(Object key) {
        Object prev;
        // Mirrors put: named and indexed properties have their converted value captured first and
        // are then deleted through the script API. Any other key falls through to the raw Map
        // remove.
        if (key instanceof String) {
            prev = get(key);
            mObject.delete((String) key);
        } else if (key instanceof Integer) {
            prev = get(key);
            mObject.delete((int) key);
        } else {
            prev = mObject.remove(key);
        }
        return prev;
    }

    @Override
    public void putAll(Map<? extends Object, ? extends Object> map) {
        // A null map is ignored rather than rejected. Each entry goes through put, so wrappers are
        // unwrapped and key types are routed the same way.
        if (map != null) {
            for (Entry<? extends Object, ? extends Object> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        mObject.clear();
    }

    @Override
    public Set<Object> keySet() {
        // Keys come from the raw object as they are, with no wrapping or conversion, unlike
        // values() and entrySet().
        return mObject.keySet();
    }

    @Override
    public Collection<Object> values() {
        // Wrapped so that values are converted one by one as they are iterated, the same way get
        // converts them.
        return new InnerValueCollection(mObject.values());
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return new InnerEntrySet(mObject.entrySet());
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal only when their raw objects are equal; a JSObject never equals a
        // Map of another class, even one with the same contents.
        return o == this || (o instanceof JSObject && mObject.equals(((JSObject) o).mObject));
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both use only the raw object.
        return mObject.hashCode();
    }

    @Override
    public String toString() {
        // Formats through entrySet, so the printed values are the converted ones.
        return toString(this);
    }

    /**
     * {@link JSObject} builder
     */
    public static class JSObjectBuilder {

        /**
         * Target of all puts; it stays null until the first put or build, when getObject creates
         * it.
         */
        private JSObject mObject;

        public JSObjectBuilder() {
            this(null);
        }

        /**
         * Passing null behaves like the no-argument constructor; a non-null object is filled in
         * place. initialize runs after the field is set.
         */
        public JSObjectBuilder(JSObject object) {
            mObject = object;
            initialize();
        }

        /**
         * Accepts only String pairs; the value goes through JSObject.put and so is stored as a
         * named property.
         */
        public JSObjectBuilder put(String key, String value) {
            this.getObject().put(key, value);
            return this;
        }

        /**
         * Drops the current object without clearing it, so an object already returned by build
         * keeps its contents; the next put or build starts a fresh one.
         */
        public JSObjectBuilder reset() {
            mObject = null;
            initialize();
            return this;
        }

        /**
         * Returns the same instance on every call until reset, so puts made after build change the
         * object already handed out.
         */
        public JSObject build() {
            return getObject();
        }

        /**
         * Empty hook for subclasses; it runs from the constructor and from reset.
         */
        protected void initialize() {
        }

        /**
         * Creates the target lazily, so a builder that is reset and never used again allocates
         * nothing.
         */
        private JSObject getObject() {
            if (mObject == null) {
                mObject = new JSObject();
            }
            return mObject;
        }
    }

    /**
     * Read-only view of one raw entry that converts the value each time getValue is called.
     */
    private static class InnerEntry<T> implements Entry<T, Object> {

        final Entry<T, Object> mEntry;

        InnerEntry(Entry<T, Object> entry) {
            mEntry = entry;
        }

        @Override
        public T getKey() {
            return mEntry.getKey();
        }

        @Override
        public Object getValue() {
            return JS.convert(mEntry.getValue());
        }

        @Override
        public Object setValue(Object object) {
            // Entries cannot be changed through this view; put on the map instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object o) {
            // When the other side is also an InnerEntry, raw entry is compared with raw entry;
            // otherwise the raw entry is compared with the given object under the rules of
            // entryEquals.
            return entryEquals(mEntry,
                    o instanceof InnerEntry ? ((InnerEntry<?>) o).mEntry : o);
        }

        @Override
        public int hashCode() {
            // Hash of the raw entry, matching the raw comparison in equals.
            return mEntry.hashCode();
        }

        @Override
        public String toString() {
            // Uses the converted value, the same one getValue returns.
            return this.getKey() + " = " + this.getValue();
        }
    }

    /**
     * Delegating iterator whose next passes each element through the subclass's convert; remove is
     * passed on to the underlying raw iterator.
     */
    private static abstract class InnerIterator<T> implements Iterator<T> {

        final Iterator<T> mIterator;

        InnerIterator(Iterator<T> iterator) {
            mIterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return mIterator.hasNext();
        }

        @Override
        public T next() {
            return convert(mIterator.next());
        }

        @Override
        public void remove() {
            mIterator.remove();
        }

        protected abstract T convert(T value);
    }

    private static class InnerEntrySet extends AbstractSet<Entry<Object, Object>> {

        private final Set<Entry<Object, Object>> mSet;

        InnerEntrySet(Set<Entry<Object, Object>> set) {
            mSet = set;
        }

        @Override
        public Iterator<Map.Entry<Object, Object>> iterator() {
            // Each raw entry is wrapped only when it is reached, so no copy of the set is built.
            return new InnerIterator<Entry<Object, Object>>(mSet.iterator()) {

                @Override
                protected Entry<Object, Object> convert(Entry<Object, Object> value) {
                    return new InnerEntry<Object>(value);
                }
            };
        }

        @Override
        public int size() {
            return mSet.size();
        }
    }

    private static class InnerValueCollection extends AbstractCollection<Object> {

        private final Collection<Object> mCollection;

        InnerValueCollection(Collection<Object> collection) {
            mCollection = collection;
        }

        @Override
        public Iterator<Object> iterator() {
            return new InnerIterator<Object>(mCollection.iterator()) {

                @Override
                protected Object convert(Object value) {
                    // Each value goes through JS.convert, matching get.
                    return JS.convert(value);
                }
            };
        }

        @Override
        public int size() {
            return mCollection.size();
        }
    }
}
