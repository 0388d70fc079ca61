package com.belronor.android.framework.utils.pool;

/**
 * reset runs when an instance is freed, before it rejoins the free queue. getPoolName is read
 * once, when the pool is built.
 */
public interface InstanceFactory<T> {
    
    /**
     * Creates a new instance to be pooled in pool
     * 
     * @return Instance
     */
    T createInstance();
    
    /**
     * Must reset mutable state of the instance to its initial state before reusing.
     * 
     * @param instance A reference to object that will be reused 
     */
    void reset(T instance);

    /**
     * Identifies the name of the pool that will be used for logging
     * 
     * @return String pool name
     */
    String getPoolName();
}
