package org.dralafen;

/**
 * Cache interface
 *
 */
public interface Cache <T> {

	/**
	 * Retrieve stored value with specified key
	 *
	 * @param key key of the value
	 * @return the stored value, or null if none is stored
	 */
    T fetch(Object key);

	/**
	 * Store given value with specified key
	 *
	 * @param key key of the value
	 * @param value value to store
	 */
	void store(Object key, T value);

	/**
	 * Check whether a value for specified key is stored in this Cache instance
	 *
	 * @param key key to look up
	 * @return true if a value is stored for the key
	 */
	boolean contains(Object key);

	/**
	 * Check whether this cache instance is empty
	 *
	 * @return true if nothing is stored
	 */
	boolean isEmpty();
}
