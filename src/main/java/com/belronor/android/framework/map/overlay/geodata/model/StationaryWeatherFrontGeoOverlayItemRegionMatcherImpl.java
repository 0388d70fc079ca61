/*
 * Matches screen regions against stationary weather fronts. Per-use token processors are borrowed
 * from a shared object pool and returned to it afterwards. Each processor checks the closing
 * segment of the hull against one of the token's points, and which point it uses depends on the
 * token's parity. One shared matcher instance is used, and unparcelling returns that instance.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.utils.pool.InstanceFactory;
import com.belronor.android.framework.utils.pool.ObjectPool;
import com.belronor.android.framework.utils.pool.ObjectPools;

import java.util.List;

class StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl
        extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher {

    /**
     * Supplies the pool with new processors and resets each processor when it is freed, so reused
     * processors keep no state from an earlier match.
     */
    private static class PoolCallbacks implements InstanceFactory<PointTokenProcessor> {

        @Override
        public PointTokenProcessor createInstance() {return new PointTokenProcessor();}

        @Override
        public void reset(PointTokenProcessor o) {o.reset();}

        @Override
        public String getPoolName() {return "StationaryWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";}

    }

    private static class PointTokenProcessor extends FrontRegionMatcherItem {

        /**
         * For example, token 4 checks against p3 and token 5 checks against p2; the radius and p1
         * are not used here.
         */
        @Override
        protected void processToken(int token, List<PointF> hullPoints, PointF p1, PointF p2, PointF p3, float radius) {
            // Even tokens use the third point, odd tokens the second
            checkClosingSegment(hullPoints, token % 2 == 0 ? p3 : p2);
        }

    }

    private static class MatcherCreator implements Parcelable.Creator<GeoOverlayItemRegionMatcher> {

        /**
         * Nothing is read from the Parcel, so every unparcelled matcher is the same shared
         * instance.
         */
        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(Parcel source) {return instance;}

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(int size) {return new GeoOverlayItemRegionMatcher[size];}

    }

    static final GeoOverlayItemRegionMatcher instance = new StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl();

    private static final ObjectPool<PointTokenProcessor> pool = ObjectPools.create(
            0x18,
            new PoolCallbacks());

    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new MatcherCreator();

    /**
     * Each item taken here should be handed back through releaseItem, or the pool does not get it
     * back.
     */
    @Override
    protected FrontRegionMatcherItem createItem() {return pool.getInstance();}

    /**
     * The cast assumes the item came from createItem; an item of another class would throw
     * ClassCastException.
     */
    @Override
    protected void releaseItem(AbstractTokenizedPolylineGeoOverlayItemRegionMatcher.PolylineRegionMatcherItem item) {pool.freeInstance((PointTokenProcessor) item);}

}
