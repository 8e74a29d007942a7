/*
 * Stand-in for the host framework's cache: values are held weakly, so one the program no longer
 * uses can be collected, and a later lookup builds it again.
 */
package com.hp.asi.core.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class WeakCache<K, V, R> {
    private final Map<K, WeakReference<V>> values = new HashMap<K, WeakReference<V>>();

    /** Builds the value for a key that holds none; the recipe carries what is needed. */
    protected abstract V createObject(K key, R recipe);

    public synchronized V getObject(K key) {
        WeakReference<V> reference = values.get(key);
        return reference == null ? null : reference.get();
    }

    /**
     * Returns the live value for the key, or creates, stores and returns a new one. A null from
     * createObject is returned and not stored.
     */
    public synchronized V addObject(K key, R recipe) {
        V value = getObject(key);
        if (value == null) {
            value = createObject(key, recipe);
            if (value != null) {
                values.put(key, new WeakReference<V>(value));
            }
        }
        return value;
    }

    public synchronized List<V> getCachedObjects() {
        List<V> live = new ArrayList<V>();
        for (Iterator<WeakReference<V>> it = values.values().iterator(); it.hasNext();) {
            V value = it.next().get();
            if (value == null) {
                it.remove();
            } else {
                live.add(value);
            }
        }
        return live;
    }
}
