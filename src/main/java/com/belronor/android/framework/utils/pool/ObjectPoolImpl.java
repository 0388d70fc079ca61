/*
 * Holds reusable instances made by an InstanceFactory. getInstance takes a queued free instance or
 * creates a new one and records it as in use. freeInstance resets a recorded instance and queues
 * it again. Every public method locks the pool, and after release getInstance returns null and
 * freeInstance does nothing.
 */
package com.belronor.android.framework.utils.pool;

import com.belronor.android.framework.map.settings.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class ObjectPoolImpl<T> implements ObjectPool<T> {
    
    private final String poolName;
    
    private final Queue<T> freeInstances = new LinkedList<>();
    
    /**
     * Matched with == rather than equals, so only the exact object that was handed out counts as
     * returned. Each free scans this list linearly.
     */
    private final List<T> inUseInstances = new ArrayList<>();
    
    private InstanceFactory<T> factory;
    
    private boolean released;
    
    public ObjectPoolImpl(final int poolRootSize, final InstanceFactory<T> provider) {
        super();
        factory = provider;
        poolName = factory.getPoolName();
        
        // A zero or negative size gives an empty pool, and every instance is then created on
        // demand.
        if (poolRootSize > 0) {
            for (int i = 0; i < poolRootSize; i++) {
                freeInstances.add(factory.createInstance());
            }
        }
        DebugLog.debug(poolName, "InstancesPool :: created instances pool; size = " + freeInstances.size());
    }

    @Override
    public synchronized final T getInstance() throws IllegalStateException {
        if (released) {
            return null;
        }
        // poll returns null when the queue is empty, which falls through to the factory. The pool
        // therefore has no upper size limit.
        T instance = freeInstances.poll();

        if (instance == null) {
            DebugLog.debug(poolName, "getInstance :: no free instances avialble, increasing pool size to "
                    + (inUseInstances.size() + 1));
            instance = factory.createInstance();
        }

        inUseInstances.add(instance);
        return instance;
    }

    @Override
    public synchronized final void freeInstance(final T instance) throws IllegalStateException {
        if (released) {
            return;
        }
        if (instance == null) {
            return;
        }
        boolean removed = false;
        for (final Iterator<T> iterator = inUseInstances.iterator(); iterator.hasNext();) {
            if (iterator.next() == instance) {
                iterator.remove();
                removed = true;
                break;
            }
        }
        if (removed) {
            factory.reset(instance);
            freeInstances.add(instance);
        }else{
            // A second free of the same object, or an object the pool never handed out, is only
            // logged, so no instance is queued twice.
            DebugLog.error(poolName, "freeInstance :: cannot free istance; instance = " + instance
                        + " is not in use at the moment");
        }
    }

    @Override
    public synchronized final boolean isReleased() {
        return released;
    }

    @Override
    public synchronized final void release() {
        DebugLog.debug(poolName, "release :: releasing instances pool; instances not in use count ["
                    + freeInstances.size() + "], instances in use count [" + inUseInstances.size()
                    + "]");
        released = true;
        inUseInstances.clear();
        freeInstances.clear();
        // Nothing can call the factory after this, because the released flag returns early from
        // getInstance and freeInstance.
        this.factory = null;
    }
}
