/*
 * Bounds a cache on an insertion-ordered LinkedHashMap, which calls removeEldestEntry after each
 * put to drop the oldest entry once size passes capacity.
 */
package org.dralafen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size-bounded cache that evicts the oldest inserted entry once the capacity is exceeded.
 */
public class LruCache2<T> extends LinkedHashMap<Object, T> implements Cache<T> {

    private final int capacity;

    public LruCache2() {
        this(50000);
    }

    public LruCache2(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void store(Object key, T value) {
        put(key, value);
    }

    @Override
    public T fetch(Object key) {
        return get(key);
    }

	@Override
	public boolean contains(Object key) {
		return containsKey(key);
	}

	@Override
    protected boolean removeEldestEntry(Map.Entry<Object, T> eldest) {
        // With capacity 2, storing a third key gives size 3, evicting the first-inserted key;
        // fetch never reorders entries.
        return size() > capacity;
    }
}
