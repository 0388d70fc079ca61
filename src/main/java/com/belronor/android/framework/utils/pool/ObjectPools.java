package com.belronor.android.framework.utils.pool;

public class ObjectPools {
    
    /**
     * Creates a new object pool.
     * 
     * @param poolRootSize Initial pool size (amount of instances that will be created immediatelly). 
     * @param factory Instance factory
     * @return Object pool
     */
    public static <T> ObjectPool<T> create(final int poolRootSize, final InstanceFactory<T> factory) {
        // A size of zero or less creates nothing up front; the pool still grows on demand.
        return new ObjectPoolImpl<>(poolRootSize, factory);
    }
}
