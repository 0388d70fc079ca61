/*
 * Four static pools, of Paint, Path, PointF and RectF, each built by ObjectPools from a factory.
 * The factory names the pool and says how to create and reset an instance. Callers acquire an
 * instance, use it and release it in a finally, as the pressure centre drawer does. The pools are
 * class-wide statics, so every caller in the package shares them.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belronor.android.framework.utils.pool.InstanceFactory;
import com.belronor.android.framework.utils.pool.ObjectPool;
import com.belronor.android.framework.utils.pool.ObjectPools;

/**
 * Shared pools of the drawing objects the drawers and region matchers borrow; what is released is
 * reset before it is handed out again.
 */
final class DrawingPools {

    static final Pool<Paint> paints = new Pool<>(new Factory<Paint>("paints") {
        @Override public Paint createInstance() {return new Paint();}
        @Override public void reset(Paint paint) {paint.reset();}
    });

    static final Pool<Path> paths = new Pool<>(new Factory<Path>("paths") {
        @Override public Path createInstance() {return new Path();}
        @Override public void reset(Path path) {path.reset();}
    });

    static final Pool<PointF> points = new Pool<>(new Factory<PointF>("points") {
        @Override public PointF createInstance() {return new PointF();}
        // Zeroes the point so the next borrower starts at the origin.
        @Override public void reset(PointF point) {point.set(0, 0);}
    });

    static final Pool<RectF> rects = new Pool<>(new Factory<RectF>("rects") {
        @Override public RectF createInstance() {return new RectF();}
        @Override public void reset(RectF rect) {rect.setEmpty();}
    });

    static final class Pool<T> {
        private final ObjectPool<T> pool;

        Pool(InstanceFactory<T> factory) {
            // 4 is handed to ObjectPools.create together with the factory; what it bounds is
            // decided by ObjectPools.
            pool = ObjectPools.create(4, factory);
        }

        T acquire() {
            return pool.getInstance();
        }

        /**
         * The instance must not be used after release, since it is reset and may be given to
         * another borrower.
         */
        void release(T instance) {
            pool.freeInstance(instance);
        }
    }

    private abstract static class Factory<T> implements InstanceFactory<T> {
        private final String name;

        Factory(String name) {
            this.name = name;
        }

        @Override
        public String getPoolName() {
            // A pool name reads, for example, DrawingPools.paints.
            return "DrawingPools." + name;
        }
    }

    /**
     * Private because the class only holds the static pools.
     */
    private DrawingPools() {
    }
}
