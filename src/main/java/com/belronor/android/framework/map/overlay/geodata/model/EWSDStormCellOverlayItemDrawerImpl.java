/*
 * Picks a storm cell's drawing colour from its category. One shared instance is used, and
 * unparcelling returns that same instance without reading anything from the Parcel.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

class EWSDStormCellOverlayItemDrawerImpl extends AbstractStormCellBaseOverlayItemDrawerImpl {

    private static class DrawerCreator implements Parcelable.Creator<GeoOverlayItemDrawer> {

        @Override
        public GeoOverlayItemDrawer createFromParcel(Parcel source) {return fromParcel(source);}

        @Override
        public GeoOverlayItemDrawer[] newArray(int size) {return newDrawerArray(size);}

        public GeoOverlayItemDrawer fromParcel(Parcel in) {return instance;}

        public GeoOverlayItemDrawer[] newDrawerArray(int size) {return new GeoOverlayItemDrawer[size];}

    }

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new DrawerCreator();

    static final GeoOverlayItemDrawer instance = new EWSDStormCellOverlayItemDrawerImpl();

    @Override
    protected int getColor(StormCellBase overlayItem) {

        // The item must be an EWSD storm cell. Category 0 is green, 1 and 2 are blue, 3 is yellow,
        // 4 and 5 are red, and any other value is transparent, so the cell is drawn invisibly.
        switch (overlayItem.asEWSDStormCell().getCategory()) {
            case 0:
                return Color.GREEN;

            case 1:
            case 2:
                return Color.BLUE;

            case 3:
                return Color.YELLOW;

            case 4:
            case 5:
                return Color.RED;

            default:
                return Color.TRANSPARENT;
        }

    }

}
