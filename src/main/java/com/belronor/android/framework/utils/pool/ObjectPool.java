package com.belronor.android.framework.utils.pool;

/**
 * Pool of reusable instances. After release, getInstance returns null and freeInstance does
 * nothing. Only instances lent by this pool are taken back.
 */
public interface ObjectPool<T> {
    
    /**
     * Borrows an instance from pool or creates new one.
     * 
     * @return instance, or null if pool was already released
     */
    T getInstance() throws IllegalStateException;

    /**
     * Free's the given instance returning it to the pool.
     * Instace that was not created by current pool or already freed will be ignored,
     * as will be any instance passed after the pool was released.
     * 
     * @param instance Instance to be freed
     */
    void freeInstance(T instance) throws IllegalStateException;
    
    /**
     * Checks if the object pool was released eg. not available for usage.
     * 
     * @return boolean result
     */
    boolean isReleased();

    /**
     * Release the pool and its resources. Shouldn't be used anymore after release
     */
    void release();
}
