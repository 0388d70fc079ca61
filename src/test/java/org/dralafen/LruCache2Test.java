/*
 * Checks LruCache2 with capacity 2: after a and b are stored, a is read and c is stored, a must be
 * gone while b stays, so reading an entry does not keep it from eviction.
 */
package org.dralafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruCache2Test {

    @Test
    public void evictsTheOldestInsertedEntryPastCapacity() {
        Cache<String> cache = new LruCache2<>(2);
        cache.store("a", "1");
        cache.store("b", "2");
        cache.fetch("a");
        cache.store("c", "3");

        assertFalse(cache.contains("a"));
        assertTrue(cache.contains("b"));
        assertEquals("3", cache.fetch("c"));
    }
}
