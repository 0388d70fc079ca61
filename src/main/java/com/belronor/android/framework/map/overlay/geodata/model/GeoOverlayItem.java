package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.MapOverlay;
import com.belronor.android.framework.map.overlay.OverlayRenderContext;
import com.belronor.android.framework.map.settings.MapSettings;

/**
 * How one geo object shows on the map: drawn by its drawer, hit by its region matcher, and told
 * about in the callout.
 */
public abstract class GeoOverlayItem implements Parcelable {

    private final GeoObject geoObject;

    protected GeoOverlayItem(Parcel in) {
        geoObject = in.readParcelable(GeoOverlayItem.class.getClassLoader());
    }

    protected GeoOverlayItem(GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public GeoObject getDefinition() {
        return geoObject;
    }

    protected abstract GeoOverlayItemDrawer getDrawer();

    /**
     * Null when a hit on the object's point is all that counts.
     */
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        return null;
    }

    public Drawable getIcon(Context context) {
        return null;
    }

    public String getText() {
        return null;
    }

    /**
     * Null when the item adds no text to the callout.
     */
    public String getCalloutText(MapSettings mapSettings, Context context) {
        return null;
    }

    public void draw(Canvas canvas, OverlayRenderContext renderContext, MapOverlay overlay, double scale, MapSettings settings, Context context) {
        getDrawer().draw(this, canvas, renderContext, overlay, scale, settings, context);
    }

    public boolean isInRegion(LatLngBounds bounds, OverlayRenderContext renderContext, Context context) {
        final GeoOverlayItemRegionMatcher matcher = getRegionMatcher();
        return matcher != null ? matcher.matches(this, bounds, renderContext, context) : bounds.contains(geoObject.getPosition());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(geoObject, flags);
    }
}
