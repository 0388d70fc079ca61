/*
 * Adapts ConcurrentHashMap to the Cache interface by delegating each operation to a map method;
 * isEmpty is inherited from the map.
 */
package org.dralafen;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache implementation that tries to reduce contention.
 */
public class ConcurrentCache<T> extends ConcurrentHashMap<Object, T> implements Cache<T> {

	@Override
	public void store(Object key, T value) {
		// ConcurrentHashMap rejects null keys and values with NullPointerException.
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
}
